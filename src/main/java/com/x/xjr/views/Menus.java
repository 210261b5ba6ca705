package com.x.xjr.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.x.xjr.R;
import com.x.xjr.adapters.MenuAdapter;
import com.x.xjr.constants.Constants;
import com.x.xjr.dataitems.MenuItemInfo;
import com.x.xjr.interfaces.MenuSwitchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Left menu of the home screen: a main column and, for an entry with children, a sub column.
 * Moving the selection in either column tells the MenuSwitchListener, which switches the page.
 */
public class Menus extends LinearLayout {

    private static final int NO_FOCUS = -10000;
    /**
     * Distance from a column's right edge to the x where a row's text ends and its dot stands.
     */
    private static final int POINT_MARGIN = 30;

    private ListView mMainList;
    private ListView mSubList;
    private MenuAdapter mMainAdapter;
    private MenuAdapter mSubAdapter;
    private MenuSwitchListener mMenuSwitchListener;
    private ArrayList<MenuItemInfo> mMenuItems = new ArrayList<>();
    private int mMainWidth;
    private int mSubWidth;
    /**
     * Index of the main entry whose page shows, and of its selected child; -1 means none.
     */
    private int mCurrentMain = -1;
    private int mCurrentSub = -1;

    public Menus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mMainWidth = getResources().getDimensionPixelOffset(R.dimen.value_201);
        mSubWidth = getResources().getDimensionPixelOffset(R.dimen.value_330) - mMainWidth;
        mMainAdapter = new MenuAdapter(context);
        mSubAdapter = new MenuAdapter(context);
        mMainList = createList(context, mMainAdapter, mMainWidth);
        mSubList = createList(context, mSubAdapter, mSubWidth);
        mSubList.setVisibility(GONE);

        mMainList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections made by switchMenu land on the current entry and are not reported.
                if (position != mCurrentMain && mMenuSwitchListener != null) {
                    MenuItemInfo info = mMenuItems.get(position);
                    mMenuSwitchListener.switchMenu(info.getName(), info.getId(), false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mSubList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MenuItemInfo current = getCurrentMenu();
                if (current != null && position != mCurrentSub && mMenuSwitchListener != null) {
                    MenuItemInfo child = current.getChildren(position);
                    mMenuSwitchListener.switchMenu(child.getName(), child.getId(), true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private ListView createList(Context context, MenuAdapter adapter, int width) {
        ListView list = new ListView(context);
        list.setId(View.generateViewId());
        list.setFocusable(true);
        list.setDivider(null);
        list.setSelector(R.drawable.btn_selector);
        list.setPadding(0, 120, 0, 0);
        list.setAdapter(adapter);
        addView(list, new LayoutParams(width, LayoutParams.MATCH_PARENT));
        return list;
    }

    private static List<PointF> getPoints(int count, int width) {
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            points.add(new PointF(width - POINT_MARGIN, 0));
        }
        return points;
    }

    private MenuItemInfo getCurrentMenu() {
        return mCurrentMain >= 0 && mCurrentMain < mMenuItems.size() ? mMenuItems.get(mCurrentMain) : null;
    }

    private int indexOfMain(int id) {
        for (int i = 0; i < mMenuItems.size(); i++) {
            if (mMenuItems.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private int indexOfSub(int id) {
        MenuItemInfo current = getCurrentMenu();
        if (current != null) {
            for (int i = 0; i < current.getChildCount(); i++) {
                if (current.getChildren(i).getId() == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setMenuSwitchListener(MenuSwitchListener listener) {
        mMenuSwitchListener = listener;
        mMainAdapter.setMenuSwitchListener(listener);
        mSubAdapter.setMenuSwitchListener(listener);
    }

    /**
     * Fills the main column and shows the first entry's page through the listener.
     */
    public void setMenuItemInfo(List<MenuItemInfo> infos) {
        mMenuItems.clear();
        if (infos != null) {
            mMenuItems.addAll(infos);
        }
        mCurrentMain = -1;
        mCurrentSub = -1;
        mMainAdapter.setMenuItems(getPoints(mMenuItems.size(), mMainWidth), mMenuItems);
        mMainList.requestFocus();
        if (mMenuItems.size() > 0 && mMenuSwitchListener != null) {
            mMenuSwitchListener.switchMenu(mMenuItems.get(0).getName(), mMenuItems.get(0).getId(), false);
        }
    }

    /**
     * Makes the main entry with this id current and returns true; a child id of the current entry
     * only selects that child. Anything else changes nothing and returns false.
     */
    public boolean switchMenu(String tag, int id) {
        int index = indexOfMain(id);
        if (index >= 0 && index != mCurrentMain) {
            mCurrentMain = index;
            mMainAdapter.setSelectItem(index);
            mMainList.setSelection(index);
            MenuItemInfo current = mMenuItems.get(index);
            if (current.getChildCount() > 0) {
                mCurrentSub = 0;
                mSubAdapter.setMenuItems(getPoints(current.getChildCount(), mSubWidth), current.getChildList());
                mSubAdapter.setSelectItem(0);
                mSubList.setSelection(0);
                mSubList.setVisibility(VISIBLE);
            } else {
                mCurrentSub = -1;
                mSubList.setVisibility(GONE);
            }
            return true;
        }
        if (indexOfSub(id) >= 0) {
            setSubMenuId(id);
        }
        return false;
    }

    public boolean hasSubMen(int id) {
        int index = indexOfMain(id);
        return index >= 0 && mMenuItems.get(index).getChildCount() > 0;
    }

    public void setSubMenuId(int id) {
        int index = indexOfSub(id);
        if (index >= 0) {
            mCurrentSub = index;
            mSubAdapter.setSelectItem(index);
            mSubList.setSelection(index);
        }
    }

    /**
     * The dimension the page shows: the selected child's id for an entry with children, else the
     * entry's own id.
     */
    public int getCurrentIndex() {
        MenuItemInfo current = getCurrentMenu();
        if (current == null) {
            return Constants.CHANNEL_NONE;
        }
        MenuItemInfo child = current.getChildren(mCurrentSub);
        return child != null ? child.getId() : current.getId();
    }

    public boolean menuItemFocused() {
        return mMainList.hasFocus() || mSubList.hasFocus();
    }

    public boolean isMainFocusedAndHasSub() {
        MenuItemInfo current = getCurrentMenu();
        return mMainList.hasFocus() && current != null && current.getChildCount() > 0;
    }

    public boolean subFocus() {
        return mSubList.getVisibility() == VISIBLE && mSubList.requestFocus();
    }

    public boolean isSubFocused() {
        return mSubList.hasFocus();
    }

    public void mainFocus() {
        mMainList.requestFocus();
    }

    /**
     * Back from the page: the sub column when it shows, else the main column.
     */
    public void focus() {
        if (!subFocus()) {
            mainFocus();
        }
    }

    /**
     * D-pad right from either column goes to the page's view with this id; NO_FOCUS keeps focus
     * in the menu.
     */
    public void setMainNextRightFocus(int id, boolean isRecommend) {
        mMainList.setNextFocusRightId(id == NO_FOCUS ? mMainList.getId() : id);
        mSubList.setNextFocusRightId(id == NO_FOCUS ? mSubList.getId() : id);
    }
}
