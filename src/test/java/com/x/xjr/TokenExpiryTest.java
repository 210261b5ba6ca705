/*
 * Checks that a 401 from the back end makes the app drop its stored token and sign in again. It
 * then checks that a request with the new token succeeds. It also checks that no pooled connection
 * is left in use afterwards.
 */
package com.x.xjr;

import android.view.KeyEvent;

import com.x.xjr.host.Host;
import com.x.xjr.utils.ContextUtils;

import org.junit.Test;

import okhttp3.ConnectionPool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class TokenExpiryTest extends AppTest {

    @Test
    public void a401DropsTheTokenAndSignsInAgain() {
        host.launch();
        String expired = ContextUtils.getInstance().getSpString("token", null);
        // Clears the stub's token table, so the next authorised call is answered with 401.
        host.server.expireTokens();
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);   // the video list request is refused
        String token = ContextUtils.getInstance().getSpString("token", null);
        assertNotNull(token);
        assertNotEquals(expired, token);
        // Leaving the grid and coming back re-requests the video list, this time with the new
        // token.
        host.press(KeyEvent.KEYCODE_DPAD_UP);
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);   // the new token is accepted
        assertTrue(screenTexts().contains("晨间瑜伽"));

        // A response body left unclosed keeps its connection counted as in use. Equal counts show
        // that every connection, the 401's included, was released.
        ConnectionPool pool = Host.appClient().connectionPool();
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());   // the refused reply's too
    }
}
