/*
 * Opens the full-screen image page from the recommend page and checks that OK and Enter toggle its
 * title, and that a shown title hides on its own five seconds later on the app's clock.
 */
package com.x.xjr;

import android.view.KeyEvent;

import com.x.xjr.activities.ImageFullScreenActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ImageFullScreenTest extends AppTest {

    @Test
    public void okTogglesTheTitleAndAShownTitleHidesAfterFiveSeconds() {
        host.launch();
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Two rights and OK open the image page, whose only text is its title.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.top() instanceof ImageFullScreenActivity);
        assertEquals("冬季挑战", screenTexts());
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(view(R.id.title).isShown());
        // Enter acts like OK and shows the title again.
        host.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(view(R.id.title).isShown());
        // At four seconds the title is still up; the fifth second hides it, so the timeout counts
        // from the press.
        host.waitSeconds(4);
        assertTrue(view(R.id.title).isShown());
        host.waitSeconds(1);
        assertFalse(view(R.id.title).isShown());
    }
}
