/*
 * Checks the back key on the main screen: a first press shows a toast and keeps the activity, and
 * only a second press within two seconds finishes it.
 */
package com.x.xjr;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ExitTest extends AppTest {

    @Test
    public void backShowsPressAgainAndASecondBackWithinTwoSecondsExits() throws Exception {
        host.launch();
        host.press(KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(host.top().isFinishing());
        Thread.sleep(2100);   // the app times the presses by the wall clock
        // Past the two-second window this press counts as a new first press, so it only shows a
        // second toast.
        host.press(KeyEvent.KEYCODE_BACK);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(host.top().isFinishing());
        // This press follows the last one at once, inside the window, so the activity finishes.
        host.press(KeyEvent.KEYCODE_BACK);
        assertTrue(host.top().isFinishing());
    }
}
