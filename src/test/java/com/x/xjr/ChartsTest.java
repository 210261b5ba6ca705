/*
 * Drives the charts page of the main menu through the host: plays are reported to the stub back
 * end with watch, the menu is walked with D-pad presses, and the screen texts or the list count
 * are checked. Both tests reach the charts with three downs from the recommend page after launch.
 */
package com.x.xjr;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.x.xjr.activities.DetailActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChartsTest extends AppTest {

    @Test
    public void daysWithTheirTimeAndHotVideosMostPlayedFirst() throws Exception {
        host.launch();
        for (int i = 0; i < 2; i++) {
            // Two plays of 15 s each on the app's clock add up to the 30 s shown beside today's
            // date.
            watch(9, 15);
        }
        for (int i = 0; i < 3; i++) {
            host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The row holds the date, the padded day total and the hot videos, most played first;
        // passing the texts as the message prints them all when the check fails.
        assertTrue(screenTexts(), screenTexts().contains(today + "        30秒|间歇跑|全身燃脂|晨间瑜伽"));

        // These presses move focus from the menu onto a chart video, and OK opens that video's
        // detail page, whose texts begin with its title.
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.top() instanceof DetailActivity);
        assertTrue(screenTexts().startsWith("全身燃脂"));
    }

    @Test
    public void dayRowsLoadPageByPageWithoutRepeats() throws Exception {
        host.launch();
        for (int i = 0; i < 3; i++) {
            host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        for (int day = 0; day < 7; day++) {   // with today's autoplay, eight days: six rows a page
            // Each idle moves the main looper's clock a day on, so each watch lands on a new day.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
            watch(9, 1);
        }
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.press(KeyEvent.KEYCODE_DPAD_UP);   // charts again, loaded anew
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        for (int i = 0; i < 7; i++) {
            // Seven downs walk past the first page of six rows so the next page loads; a count of
            // eight shows the pages are joined without repeats.
            host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertEquals(8, ((ListView) view(R.id.record_list)).getCount());
    }
}
