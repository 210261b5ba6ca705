/*
 * Opens DetailActivity for a chosen video id over the launched main screen and checks its
 * favourite button and its play key against the stub back end. openDetail pushes the activity onto
 * the host's stack and settles, so the detail's requests are answered before the assertions run.
 */
package com.x.xjr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.x.xjr.activities.DetailActivity;
import com.x.xjr.constants.Constants;
import com.x.xjr.dataitems.VideoItemInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.dialog.OverCdnDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends AppTest {

    /**
     * Builds the intent the detail page reads: a video info with only its id, serialized under
     * "videoInfo".
     */
    private void openDetail(int id) {
        VideoItemInfo info = new VideoItemInfo();
        info.setId(id);
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoInfo", info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtras(bundle);
        // setup runs the activity through create, start and resume; the test then reaches it
        // through host.top().
        host.stack.add(Robolectric.buildActivity(DetailActivity.class, intent).setup());
        host.settle();
    }

    @Test
    public void favouriteTogglesOnTheServerAndARemovalReturnsOk() throws Exception {
        host.launch();
        // Video 4 is favourited through the API first, so the detail opens with its button in the
        // favourited state.
        api("POST", "fav", Map.of("video_id", "4"));
        openDetail(4);
        assertTrue(screenTexts().endsWith("已收藏"));
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Down moves focus to the favourite button and OK toggles it off; the server's favourite
        // list is then empty.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(screenTexts().endsWith("|收藏"));
        assertTrue(api("GET", "fav?start=0&limit=6", Map.of()).contains("\"data\":[]"));
        Activity detail = host.top();
        host.press(KeyEvent.KEYCODE_BACK);
        // After a removal, leaving the detail with back finishes it with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // Opening the detail again and pressing OK once more adds the favourite back, seen as id 4
        // in the server's list.
        openDetail(4);
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(api("GET", "fav?start=0&limit=6", Map.of()).contains("\"id\":4"));
    }

    @Test
    public void okPlaysFullScreenUnlessTheQuotaIsUsedUp() {
        host.launch();
        openDetail(8);
        // OK on the detail starts playback, and the player manager then holds the current player
        // in the playing state.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        JZVideoPlayer player = JZVideoPlayerManager.getCurrentJzvd();
        assertEquals(2, player.currentScreen);
        assertEquals(JZVideoPlayer.CURRENT_STATE_PLAYING, player.currentState);
        host.press(KeyEvent.KEYCODE_BACK);
        // Back from full screen releases the player, so no current player remains.
        assertTrue(JZVideoPlayerManager.getCurrentJzvd() == null);

        // A used count of 120 s spends the quota, the same point at which QuotaTest sees playback
        // stop.
        Constants.getConfigInfo().setUsed(120);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // OK now shows the over-quota dialog instead of starting a player.
        assertTrue(host.dialogs().get(0) instanceof OverCdnDialog);
        assertTrue(JZVideoPlayerManager.getCurrentJzvd() == null);
    }
}
