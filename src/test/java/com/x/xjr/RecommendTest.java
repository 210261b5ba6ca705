/*
 * Checks the recommend page: its video autoplays at launch, OK goes full screen and pauses, back
 * returns to the small player, a spent quota brings up the over-quota dialog, and the message line
 * changes on a timer.
 */
package com.x.xjr;

import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.dialog.OverCdnDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RecommendTest extends AppTest {

    private String message() {
        return ((TextView) view(R.id.message)).getText().toString();
    }

    @Test
    public void videoAutoplaysAndOkGoesFullScreenPausesAndResumes() {
        host.launch();
        JZVideoPlayerStandard video = view(R.id.suggest_video);
        // The suggest video is already playing right after launch.
        assertEquals(JZVideoPlayer.CURRENT_STATE_PLAYING, video.currentState);

        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Right focuses the video and OK enlarges it; a second OK pauses the full-screen player.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(video.isFullScreenMode());
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(JZVideoPlayer.CURRENT_STATE_PAUSE, JZVideoPlayerManager.getCurrentJzvd().currentState);
        // Back returns to the small player, which keeps the paused state, and OK there resumes it.
        host.press(KeyEvent.KEYCODE_BACK);
        assertFalse(video.isFullScreenMode());
        assertEquals(JZVideoPlayer.CURRENT_STATE_PAUSE, video.currentState);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);   // paused: resumes
        assertEquals(JZVideoPlayer.CURRENT_STATE_PLAYING, video.currentState);
    }

    @Test
    public void okOnTheVideoWithTheQuotaUsedUpShowsOverCdnDialog() {
        host.launch();
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // 121 s of play is past the 120 s at which QuotaTest sees playback stop.
        host.waitSeconds(121);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);   // the player's own dialog closes
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The second OK on the stopped video shows the over-quota dialog rather than playing.
        assertTrue(host.dialogs().get(0) instanceof OverCdnDialog);
        assertEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, ((JZVideoPlayer) view(R.id.suggest_video)).currentState);
    }

    @Test
    public void messagesRotate() {
        host.launch();
        assertEquals("欢迎使用，今天也要动起来", message());
        // After 10 s the message line is empty, and 30 s later the next message shows.
        host.waitSeconds(10);
        assertEquals("", message());
        host.waitSeconds(30);
        assertEquals("新课程每周一更新", message());
    }
}
