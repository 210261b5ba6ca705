/*
 * The start: runs the app on the Host and reads one remote command a line from standard input
 * (see the README). Options come as system properties: host.update (an update folder for the
 * stub server) and host.serverStopped (start with the back end away).
 */
package com.x.xjr.host;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteHost {

    private static final Map<String, Integer> KEYS = new HashMap<>();

    static {
        KEYS.put("up", KeyEvent.KEYCODE_DPAD_UP);
        KEYS.put("down", KeyEvent.KEYCODE_DPAD_DOWN);
        KEYS.put("left", KeyEvent.KEYCODE_DPAD_LEFT);
        KEYS.put("right", KeyEvent.KEYCODE_DPAD_RIGHT);
        KEYS.put("ok", KeyEvent.KEYCODE_DPAD_CENTER);
        KEYS.put("back", KeyEvent.KEYCODE_BACK);
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(RemoteHost.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String update = System.getProperty("host.update");
        Host host = new Host(update == null ? null : new File(update));
        if (Boolean.getBoolean("host.serverStopped")) {
            host.server.stop();
        }
        host.launch();
        System.out.println("started; server at " + host.server.getBaseUrl());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && host.top() != null) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (KEYS.containsKey(words[0])) {
                host.press(KEYS.get(words[0]));
            } else if (words[0].equals("wait") && words.length == 2) {
                host.waitSeconds(Integer.parseInt(words[1]));
            } else if (words[0].equals("screen")) {
                System.out.println(host.screen());
            } else if (words[0].equals("shot") && words.length == 2) {
                host.shot(new File(words[1]));
                System.out.println("wrote " + words[1]);
            } else if (line.trim().equals("server stop")) {
                host.server.stop();
            } else if (line.trim().equals("server start")) {
                host.server.start();
            } else if (line.trim().equals("server expire")) {
                host.server.expireTokens();
            } else {
                System.out.println("unknown command: " + line.trim());
            }
            if (host.top().isFinishing() && host.stack.size() == 1) {
                System.out.println("the app has exited");
                break;
            }
        }
        host.close();
        host.server.stop();
    }
}
