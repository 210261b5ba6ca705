/*
 * Runs the app with the stub back end stopped and checks the network error dialog: its refresh
 * button retries once the server is up again, both before and after sign-in, and its exit button
 * closes it.
 */
package com.x.xjr;

import android.view.KeyEvent;

import com.x.xjr.dialog.NetworkErrorDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NetworkErrorTest extends AppTest {

    @Test
    public void refreshRetriesOnceTheServerIsBack() throws Exception {
        host.server.stop();
        host.launch();
        // With the server down, the launch shows only that dialog and no screen texts.
        assertEquals(1, host.dialogs().size());
        assertTrue(host.dialogs().get(0) instanceof NetworkErrorDialog);
        assertEquals("", screenTexts());

        host.server.start();
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);   // Refresh has focus
        // After the retry the dialog is gone and the menu is on screen.
        assertTrue(host.dialogs().isEmpty());
        assertTrue(screenTexts().startsWith("推荐|全部"));
    }

    @Test
    public void menusFailingAfterSignInAreRetriedToo() throws Exception {
        host.launch();
        // The first launch signs in and saves a token; the server is stopped only after that.
        host.close();
        host.server.stop();
        host.launch();   // the saved token leads straight to the menus, which fail
        assertTrue(host.dialogs().get(0) instanceof NetworkErrorDialog);
        host.server.start();
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(screenTexts().startsWith("推荐|全部"));
    }

    @Test
    public void exitClosesTheDialog() {
        host.server.stop();
        host.launch();
        // Right moves focus from refresh to exit, and OK on it closes the dialog.
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.dialogs().isEmpty());
    }
}
