/*
 * Drives the history page, whose rows group played videos under day headings, and checks paging as
 * focus moves row by row. Plays land on later days by moving the main looper's clock on, and
 * page() cuts the screen texts down to the grid's headings and titles.
 */
package com.x.xjr;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.x.xjr.fragment.HistoryImageFragment;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppTest {

    /**
     * Formats the date the given number of days from now in the heading format the page shows;
     * multiplying by 86400000L makes the product a long, so the millisecond offset does not
     * overflow int.
     */
    private String day(int daysLater) {
        return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis() + daysLater * 86400000L));
    }

    /**
     * Reports a one-second play of each video in the given order, so the last id is the newest.
     */
    private void play(int... ids) throws Exception {
        for (int id : ids) {
            watch(id, 1);
        }
    }

    private String page() {
        String texts = screenTexts();
        // Drops the six menu entries in front and whatever follows the last separator.
        return texts.substring("推荐|全部|分类|排行|历史|收藏|".length(), texts.lastIndexOf('|'));
    }

    @Test
    public void twoRowsGroupedByDayPagedARowAtATime() throws Exception {
        host.launch();   // the recommend video plays today
        for (int i = 0; i < 4; i++) {
            host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // One day on puts plays 1 to 4 on day(1), and another day puts 5 and 6 on day(2), while
        // the launch's autoplay stays on today.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        play(1, 2, 3, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        play(5, 6);
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.press(KeyEvent.KEYCODE_DPAD_UP);   // history again, loaded anew
        // The first page shows two rows: day 2's two videos, newest first, then day 1's first
        // three of four.
        assertEquals(day(2) + "|髋部打开|平衡练习|" + day(1) + "|睡前拉伸|核心力量|肩颈放松", page());

        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);   // to the second row
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);   // a row on: the second row goes on the same day
        // The page moves on a row and starts at day 1 again, now with all four of its videos.
        assertEquals(day(1) + "|睡前拉伸|核心力量|肩颈放松|晨间瑜伽", page());
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Another row on shows day 1's last video, then today's autoplayed video under its own
        // heading.
        assertEquals(day(1) + "|晨间瑜伽|" + day(0) + "|全身燃脂", page());
        host.press(KeyEvent.KEYCODE_DPAD_UP);
        host.press(KeyEvent.KEYCODE_DPAD_UP);     // a row back
        assertEquals(day(1) + "|睡前拉伸|核心力量|肩颈放松|晨间瑜伽", page());

        ((HistoryImageFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentById(R.id.content)).loadData(-5);
        host.settle();   // laid out again from the first page
        // After the reload the first page matches the one seen at the start.
        assertEquals(day(2) + "|髋部打开|平衡练习|" + day(1) + "|睡前拉伸|核心力量|肩颈放松", page());
    }
}
