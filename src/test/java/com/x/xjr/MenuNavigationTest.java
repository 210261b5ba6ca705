/*
 * Walks the main menu with the D-pad and checks which fragment fills the content area, the
 * content's left margin and where focus ends up. page() reads the fragment in R.id.content, and
 * contentMargin reads its left margin, which grows while a menu entry shows a sub column. The menu
 * runs recommend, all, category, charts, history, favourites.
 */
package com.x.xjr;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.x.xjr.fragment.ChartFragment;
import com.x.xjr.fragment.FavoriteFragment;
import com.x.xjr.fragment.HistoryImageFragment;
import com.x.xjr.fragment.VideoListFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MenuNavigationTest extends AppTest {

    private Fragment page() {
        return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private int contentMargin() {
        return ((FrameLayout.LayoutParams) view(R.id.content).getLayoutParams()).leftMargin;
    }

    @Test
    public void upDownSwitchPagesAndSubEntries() {
        host.launch();
        // Down from recommend opens the full video list.
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(page() instanceof VideoListFragment);
        assertTrue(screenTexts().contains("晨间瑜伽|肩颈放松"));

        host.press(KeyEvent.KEYCODE_DPAD_DOWN);   // the category: its sub column shows
        Fragment list = page();
        // The sub column widens the menu, so the content moves to a margin of 330 instead of the
        // 201 used without it.
        assertEquals(330, contentMargin());
        assertTrue(screenTexts().startsWith("推荐|全部|分类|排行|历史|收藏|瑜伽|跑步|晨间瑜伽"));

        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);  // into the sub column
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Moving within the sub column keeps the same fragment; only its videos change to those of
        // the second sub entry.
        assertSame(list, page());
        assertTrue(screenTexts().contains("跑步|跑前热身|间歇跑"));

        host.press(KeyEvent.KEYCODE_DPAD_LEFT);   // back to the main column
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Back in the main column, down to the charts drops the sub column and the margin returns
        // to 201.
        assertEquals(201, contentMargin());
        assertTrue(page() instanceof ChartFragment);
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(page() instanceof HistoryImageFragment);
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(page() instanceof FavoriteFragment);
    }

    @Test
    public void rightEntersThePageAndLeftFromItsFirstColumnReturns() {
        host.launch();
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Right from a menu entry moves focus into the page's grid.
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.video_grid, host.top().getWindow().getCurrentFocus().getId());
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);   // second column: left stays in the grid
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(R.id.video_grid, host.top().getWindow().getCurrentFocus().getId());
        // Left from the grid's first column returns focus to the menu entry it came from, which
        // host.screen() reports as the focused view.
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(host.screen().contains("focus: ListView [全部]"));
    }

    @Test
    public void rightStaysInTheMenuWhenThePageHasNothingToFocus() {
        host.launch();
        for (int i = 0; i < 5; i++) {
            host.press(KeyEvent.KEYCODE_DPAD_DOWN);   // favourites, none yet
        }
        // With no favourite to focus, right leaves focus on the menu entry.
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(host.screen().contains("focus: ListView [收藏]"));
    }
}
