package com.x.xjr;

import android.view.KeyEvent;

import com.x.xjr.activities.DetailActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertTrue;

public class ChartsTest extends AppTest {

    @Test
    public void daysWithTheirTimeAndHotVideosMostPlayedFirst() throws Exception {
        host.launch();
        for (int i = 0; i < 2; i++) {
            api("POST", "history", Map.of("video_id", "9", "action", "0"));
            host.waitSeconds(15);
            api("POST", "history", Map.of("video_id", "9", "action", "1"));
        }
        for (int i = 0; i < 3; i++) {
            host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(screenTexts(), screenTexts().contains(today + "        30秒|间歇跑|全身燃脂|晨间瑜伽"));

        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.top() instanceof DetailActivity);
        assertTrue(screenTexts().startsWith("全身燃脂"));
    }
}
