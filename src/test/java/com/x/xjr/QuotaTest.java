/*
 * Checks the play quota: full-screen playback from the recommend page stops at 120 seconds on the
 * app's clock with the over-quota dialog, and the player itself sends a stop and then an
 * over-quota event when its remaining time runs out.
 */
package com.x.xjr;

import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;

import cn.jzvd.JZMediaListener;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.dialog.OverCdnDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class QuotaTest extends AppTest {

    @Test
    public void playbackStopsWhenTheQuotaRunsOutAndExitLeavesFullScreen() {
        host.launch();
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        JZVideoPlayer player = JZVideoPlayerManager.getCurrentJzvd();
        // At 119 s playback goes on; the 120th second ends it, matching the two minutes shown as
        // today's time.
        host.waitSeconds(119);
        assertEquals(JZVideoPlayer.CURRENT_STATE_PLAYING, player.currentState);
        host.waitSeconds(1);
        assertEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, player.currentState);
        assertTrue(host.dialogs().get(0) instanceof OverCdnDialog);
        assertEquals("2分", ((TextView) view(R.id.time_len)).getText().toString());
        // The dialog appears over full screen, and its exit button, chosen by OK, leaves full
        // screen as well.
        assertTrue(player.isFullScreenMode());
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);   // Exit
        assertTrue(host.dialogs().isEmpty());
        assertFalse(player.isFullScreenMode());
    }

    @Test
    public void thePlayerSendsOverCdnWhenTheQuotaIsUsedUp() {
        host.launch();
        final List<Integer> events = new ArrayList<>();
        // The listener records every media event the player sends, in order.
        JZVideoPlayer.setJzMediaListener(new JZMediaListener() {
            @Override
            public void onMediaEvent(int what, int arg1, int arg2) {
                events.add(what);
            }
        });
        // A remaining time of 3 s makes the events fire after three seconds on the app's clock:
        // stop first, then over-quota.
        JZVideoPlayer.setCdnRemainTime(3);
        host.waitSeconds(3);
        assertEquals(List.of(JZMediaListener.MEDIA_STOP, JZMediaListener.MEDIA_OVER_CDN), events);
    }
}
