/*
 * Checks the video grid. Pages are loaded as scrolling shows their last row, and a page shorter
 * than six items ends paging. OK on a grid item opens DetailActivity for the selected video.
 */
package com.x.xjr;

import android.view.KeyEvent;
import android.widget.GridView;

import com.x.xjr.activities.DetailActivity;
import com.x.xjr.dataitems.VideoItemInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VideoListTest extends AppTest {

    @Test
    public void pagesLoadWhileScrollingAndAShortPageEndsPaging() {
        host.launch();
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        GridView grid = view(R.id.video_grid);
        // the first page shows its last row at once, so the next page follows
        assertEquals(12, grid.getCount());
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Four rows down bring the second page's last row into view, which asks for the third
        // page.
        for (int i = 0; i < 4; i++) {
            host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertEquals(14, grid.getCount());   // 6 + 6 + 2: the short page was the last
        assertEquals("办公室操", ((VideoItemInfo) grid.getSelectedItem()).getName());
        host.waitSeconds(1);
        // At the end of the list rows lie above but none below, so only the up arrow shows.
        assertTrue(view(R.id.up_arrow).isShown());
        assertTrue(!view(R.id.down_arrow).isShown());
    }

    @Test
    public void okOpensTheDetailOfTheSelectedVideo() {
        host.launch();
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);   // category, first sub entry
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);   // running
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // OK on the focused grid item of the running category. The detail screen's first texts are
        // expected to belong to that video.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.top() instanceof DetailActivity);
        assertTrue(screenTexts().startsWith("间歇跑|提升心肺"));
    }
}
