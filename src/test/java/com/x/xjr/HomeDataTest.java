/*
 * Checks what the main screen loads at launch: the recommend page as the first content and the
 * config, with cdn 2 and no whole-upgrade entry; then that a play reported to the server shows as
 * today's time after a relaunch.
 */
package com.x.xjr;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.x.xjr.constants.Constants;
import com.x.xjr.fragment.RecommendFragment;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeDataTest extends AppTest {

    @Test
    public void menusTodayAndConfigLoad() throws Exception {
        host.launch();
        assertTrue(((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentById(R.id.content) instanceof RecommendFragment);
        assertEquals(2, Constants.getConfigInfo().getCdn());
        assertNull(Constants.getConfigInfo().getWholeUpgrade());

        // a play of 65 s on the server shows as today's time on the next launch
        watch(1, 65);
        // Closing and launching again makes the app read today's time anew.
        host.close();
        host.launch();
        // 65 s shows as one minute and five seconds, and the config's used count becomes 65.
        assertEquals("1分5秒", ((TextView) view(R.id.time_len)).getText().toString());
        assertEquals(65, Constants.getConfigInfo().getUsed());
    }
}
