/*
 * Checks what the app reports to the back end as videos play: the launch's autoplay is already in
 * the server history, a pause after ten seconds on the app's clock sets today's time to 10 s on
 * screen and on the server, and a later play on the detail page adds to it. A player error at
 * launch shows a dialog and leaves the history empty.
 */
package com.x.xjr;

import android.view.KeyEvent;
import android.widget.TextView;

import com.x.xjr.constants.Constants;
import com.x.xjr.dialog.PlayErrorDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayReportingTest extends AppTest {

    @Test
    public void startAndPauseArePostedAndTheEndUpdatesTodaysTime() throws Exception {
        host.launch();
        // The launch's autoplay posts a start, so the video is already in the server history.
        assertTrue(api("GET", "history?start=0&limit=6", Map.of()).contains("全身燃脂"));
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        host.waitSeconds(10);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);   // pause in full screen
        // The ten seconds played before the pause show on the label as 10 s and on the server as
        // 10.
        assertEquals("10秒", ((TextView) view(R.id.time_len)).getText().toString());
        assertTrue(api("GET", "my/today", Map.of()).contains("\"data\":\"10\""));
    }

    @Test
    public void aStopReplyBeforeTheConfigArrivesStillUpdatesTodaysTime() throws Exception {
        host.launch();
        Constants.setConfigInfo(null);   // the config reply is not in yet
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        host.waitSeconds(10);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);   // pause on the recommend page
        assertEquals("10秒", ((TextView) view(R.id.time_len)).getText().toString());

        // Back leaves full screen, left returns to the menu, down opens the video list, and right
        // with OK opens the first video's detail.
        host.press(KeyEvent.KEYCODE_BACK);
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);   // the first video's detail
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Five more seconds played from the detail bring the total to 15 on the server and on the
        // main screen, read from the bottom of the host's stack.
        host.waitSeconds(5);
        host.press(KeyEvent.KEYCODE_BACK);          // stop on the detail page
        assertTrue(api("GET", "my/today", Map.of()).contains("\"data\":\"15\""));
        assertEquals("15秒", ((TextView) host.stack.get(0).get().findViewById(R.id.time_len)).getText().toString());
    }

    @Test
    public void aPlayerErrorShowsPlayErrorDialogAndPostsNoEndWithoutAStart() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);   // the source can't be played
        host.launch();
        assertTrue(host.dialogs().get(0) instanceof PlayErrorDialog);
        // With no start posted, no end is posted either, so the history stays empty.
        assertTrue(api("GET", "history?start=0&limit=6", Map.of()).contains("\"data\":[]"));
    }
}
