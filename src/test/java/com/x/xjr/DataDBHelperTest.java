/*
 * Exercises the local database helper directly under Robolectric, without the host: menus written
 * by updateMenuInfo are read back by getAllMenuInfos, and plays written by videoPlay are read back
 * by position, listed and deleted.
 */
package com.x.xjr;

import com.x.xjr.database.DataDBHelper;
import com.x.xjr.dataitems.MenuItemInfo;
import com.x.xjr.dataitems.VideoItemInfo;
import com.x.xjr.dataitems.VideoPlayedInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataDBHelperTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own helper on
     * the test application.
     */
    private final DataDBHelper db = new DataDBHelper(RuntimeEnvironment.getApplication(), null);

    /**
     * Builds a video info with only its id and name set.
     */
    private static VideoItemInfo video(int id, String name) {
        VideoItemInfo info = new VideoItemInfo();
        info.setId(id);
        info.setName(name);
        return info;
    }

    @Test
    public void menusWithAndWithoutChildrenAreStoredAndReadBackInOrder() {
        MenuItemInfo category = new MenuItemInfo("分类", 100,
                Collections.singletonList(new MenuItemInfo("瑜伽", 101, null)));
        MenuItemInfo recommend = new MenuItemInfo("推荐", -1, null);
        // Recommend goes in first; reading back gives two entries in that order, so the category's
        // child is not listed at the top level when false is passed.
        db.updateMenuInfo(new ArrayList<>(Arrays.asList(recommend, category)));

        ArrayList<MenuItemInfo> menus = db.getAllMenuInfos(false);
        assertEquals(2, menus.size());
        assertEquals("推荐", menus.get(0).getName());
        assertEquals(-1, menus.get(0).getId());
        assertEquals("分类", menus.get(1).getName());
        assertEquals(100, menus.get(1).getId());
    }

    @Test
    public void playsKeepTheirPositionNewestFirstUntilDeleted() throws Exception {
        db.videoPlay(video(1, "a"), 30);
        // Without the pause both plays could fall in the same second and the newest-first order
        // would not be decided.
        Thread.sleep(1100);   // the play's date has whole seconds
        db.videoPlay(video(2, "b"), 45);
        db.videoPlay(video(1, "a"), 60);   // the same video again: one row, new position
        assertEquals(60, db.getVideoPosition(1));
        assertEquals(45, db.getVideoPosition(2));
        // A video that was never played has position -1.
        assertEquals(-1, db.getVideoPosition(3));

        ArrayList<VideoPlayedInfo> plays = db.getAllPlayedInfo();
        assertEquals(2, plays.size());
        // Video 1, played again last, comes first and carries its latest position of 60.
        assertEquals(1, plays.get(0).mPlayedInfo.getId());
        assertEquals(60, plays.get(0).played_seconds);

        // After its row is deleted, video 1 has position -1 again; deleteAll then leaves the list
        // empty.
        db.deletePlayedInfo(1);
        assertEquals(-1, db.getVideoPosition(1));
        db.deleteAll();
        assertTrue(db.getAllPlayedInfo().isEmpty());
    }
}
