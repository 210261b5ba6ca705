/*
 * Checks that a video unfavourited on its detail page drops out of the favourites page when the
 * user returns. Two videos are favourited through the API after launch, the menu is walked down to
 * favourites, and the texts are compared before and after.
 */
package com.x.xjr;

import android.view.KeyEvent;

import com.x.xjr.activities.DetailActivity;
import com.x.xjr.activities.MainActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FavoritesTest extends AppTest {

    @Test
    public void unfavouritedInTheDetailIsGoneOnReturn() throws Exception {
        host.launch();
        api("POST", "fav", Map.of("video_id", "2"));
        api("POST", "fav", Map.of("video_id", "5"));
        for (int i = 0; i < 5; i++) {
            // Five downs from recommend reach favourites, the sixth menu entry.
            host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // Video 5, favourited last, is listed first.
        assertTrue(screenTexts().contains("收藏|平衡练习|肩颈放松|"));

        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.top() instanceof DetailActivity);
        assertEquals("平衡练习|单腿站立进阶|已收藏", screenTexts());
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Down and OK unfavourite the video on its detail; back returns to the main screen, whose
        // list no longer holds it.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        host.press(KeyEvent.KEYCODE_BACK);
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(screenTexts().contains("收藏|肩颈放松|"));
        assertTrue(!screenTexts().contains("平衡练习"));
    }
}
