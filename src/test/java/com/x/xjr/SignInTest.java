/*
 * Checks the app's sign-in against the stub back end. A first launch is expected to store a token
 * and a "vcode" of 1 in shared preferences and show the menu row. A relaunch reuses that token. A
 * stored "vcode" that differs makes the next launch sign in again for a new token. A login reply
 * carrying an empty token leaves a NetworkErrorDialog, whose refresh loads the menus once the app
 * points back at the stub back end.
 */
package com.x.xjr;

import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;
import com.x.xjr.constants.Constants;
import com.x.xjr.dialog.NetworkErrorDialog;
import com.x.xjr.stub.StubServer;
import com.x.xjr.utils.ContextUtils;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppTest {

    @Test
    public void firstLaunchSignsInAndLoadsMenus_secondReusesToken() {
        host.launch();
        String token = ContextUtils.getInstance().getSpString("token", null);
        assertNotNull(token);
        assertEquals(1, ContextUtils.getInstance().getSpInteger("vcode", 0));
        assertTrue(screenTexts().startsWith("推荐|全部|分类|排行|历史|收藏"));

        // close ends only the activities and leaves the back end running. The token issued on the
        // first launch therefore stays in the stub's table and is still accepted after the
        // relaunch.
        host.close();
        host.launch();
        assertEquals(token, ContextUtils.getInstance().getSpString("token", null));
        assertTrue(screenTexts().startsWith("推荐|全部"));
    }

    @Test
    public void tokenOfAnotherVersionIsDropped() {
        host.launch();
        String token = ContextUtils.getInstance().getSpString("token", null);
        // A version code other than the 1 written at sign-in stands for preferences left by
        // another build. The relaunch must replace the token and write 1 back.
        ContextUtils.getInstance().setSpInteger("vcode", 99);
        host.close();
        host.launch();
        assertNotEquals(token, ContextUtils.getInstance().getSpString("token", null));
        assertEquals(1, ContextUtils.getInstance().getSpInteger("vcode", 0));
    }

    @Test
    public void aReplyWithoutATokenOffersARetry() throws Exception {
        // Port 0 lets the system pick a free port. This server answers every path with code 0 and
        // an empty token.
        HttpServer noToken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noToken.createContext("/", ex -> {
            byte[] body = "{\"code\":0,\"msg\":\"\",\"data\":{\"token\":\"\"}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        noToken.start();
        // Only host and port change; keeping StubServer.BASE leaves the app's request paths as
        // they are.
        Constants.ServerUrl = "http://127.0.0.1:" + noToken.getAddress().getPort() + StubServer.BASE;
        host.launch();
        // Stopping here is safe because launch settles until no request is in flight, so the login
        // reply has already been handled.
        noToken.stop(0);
        assertEquals(1, host.dialogs().size());
        assertTrue(host.dialogs().get(0) instanceof NetworkErrorDialog);

        // The URL must point back at the stub back end before the refresh, or the retry would
        // again miss a token.
        Constants.ServerUrl = host.server.getBaseUrl();
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);   // Refresh
        assertTrue(screenTexts().startsWith("推荐|全部"));
    }
}
