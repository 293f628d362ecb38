package com.norravia.sdkcall;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import start.Host;

/** What the app sends Unity, waited for by the tests that play Unity's side through the Host. */
final class UnityMessages {

    private UnityMessages() {
    }

    /** Runs the lines, then lets the host run (10 s at most) until a new message with the text reaches Unity. */
    static String await(Host host, String text, String... lines) throws Exception {
        int from = UnityPlayer.messages.size();
        for (String line : lines) {
            host.run(line);
        }
        for (int i = 0; i < 100; i++) {
            synchronized (UnityPlayer.messages) {
                for (String m : UnityPlayer.messages.subList(from, UnityPlayer.messages.size())) {
                    if (m.contains(text)) {
                        return m;
                    }
                }
            }
            host.run("!wait 100");
        }
        throw new AssertionError("no " + text + " after " + String.join("; ", lines));
    }

    /** The first new message of this METHOD after the lines, as the JSON it carries. */
    static JSONObject answer(Host host, String method, String... lines) throws Exception {
        String m = await(host, "\"METHOD\":\"" + method + "\"", lines);
        return new JSONObject(m.substring(m.indexOf('(') + 1, m.lastIndexOf(')')));
    }
}
