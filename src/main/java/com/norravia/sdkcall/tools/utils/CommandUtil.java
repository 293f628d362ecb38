package com.norravia.sdkcall.tools.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class CommandUtil {

	private CommandUtil() {

	}
	
	public static final CommandUtil getSingleInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    private static class SingletonHolder {
        private static final CommandUtil INSTANCE = new CommandUtil();
    }
    
    /**
     * android.os.SystemProperties is not public API, so it is reached by reflection. Any failure
     * yields null.
     */
    public String getProperty(String propName) {
    	String value = null;
		try {
			Class<?> classType = Class.forName("android.os.SystemProperties");
			Method getMethod = classType.getMethod("get", new Class<?>[]{ String.class });
			Object object = getMethod.invoke(classType, propName);
			value = (String) object;
		} catch (Throwable e) {
		}
		return value;
    }

	/**
	 * The command is written to the standard input of a single "sh" process. Closing that input
	 * ends the shell. Its standard output is read to the end before waitFor, so a long output
	 * cannot fill the pipe; standard error goes to /dev/null. Any exception returns null.
	 */
	public String exec(String command) {

		BufferedInputStream bInputStream = null;
		BufferedOutputStream bOutputStream = null;
		Process process = null;
		try {
			process = new ProcessBuilder("sh").redirectError(new File("/dev/null")).start();
			bOutputStream = new BufferedOutputStream(process.getOutputStream());
			bInputStream = new BufferedInputStream(process.getInputStream());
			bOutputStream.write(command.getBytes());
			bOutputStream.write('\n');
			bOutputStream.flush();
			bOutputStream.close();
			String ret = getStrFromBufferInputSteam(bInputStream);
			process.waitFor();
			return ret;
		} catch (Exception e) {
		} finally {
			try {
				if (bOutputStream != null) {
					bOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				if (bInputStream != null) {
					bInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (process != null) {
				process.destroy();
			}
		}

		return null;
	}

	private static String getStrFromBufferInputSteam(BufferedInputStream bufferedInputStream) {
		if (null == bufferedInputStream) {
			return "";
		}
		int BUFFER_SIZE = 512;
		byte[] buffer = new byte[BUFFER_SIZE];
		StringBuilder result = new StringBuilder();
		try {
			while (true) {
				int read = bufferedInputStream.read(buffer);
				if (read > 0) {
					result.append(new String(buffer, 0, read));
				}
				// Only -1 ends the output: a shorter read can come while the command still runs.
				if (read < 0) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}
}
