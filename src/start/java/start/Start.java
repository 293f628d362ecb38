package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs the app under Robolectric from its launcher activity, then plays the script
 * named by -Dscript (the line forms are listed in {@link Host}).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        String script = System.getProperty("script");
        if (script == null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(script))) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                host.run(line);
            }
        }
    }
}
