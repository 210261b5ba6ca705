/*
 * Builds a menu column in which each row is a Button whose text ends just left of an x coordinate
 * from a parallel point list, plus a marker ImageView shown on the selected row. Callers pass
 * names and points together through the two-argument setMenuItems and set the row height with
 * setItemHeight. They move the marker with setSelectItem, or hide it on every row with
 * setSelectionFlag(false). Clicking a row's button reports that entry's name and id to the
 * MenuSwitchListener with false as the third argument. Entry i of nameList pairs with point i of
 * pointList.
 */
package com.x.xjr.adapters;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.x.xjr.R;
import com.x.xjr.dataitems.MenuItemInfo;
import com.x.xjr.interfaces.MenuSwitchListener;
import com.x.xjr.utils.FontCache;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private Context mContext;
    private MenuSwitchListener mMenuSwitchListener;

    /**
     * -1 marks no row as selected.
     */
    private int mSelectPos = -1;
    /**
     * When false, no row shows the marker, but mSelectPos is kept for when the flag is set back.
     */
    private boolean mSelectFlag = true;
    ArrayList<MenuItemInfo> nameList = new ArrayList<MenuItemInfo>();
    ArrayList<PointF> pointList = new ArrayList<PointF>();
    /**
     * Row height in pixels written into each row's layout params on bind; 120 until setItemHeight
     * changes it.
     */
    private float mItemHeight = 120;


    public MenuAdapter(Context context) {
        this.mContext = context;
    }

    public void setMenuSwitchListener(MenuSwitchListener menuSwitchListener) {
        this.mMenuSwitchListener = menuSwitchListener;
    }

    @Override
    public int getCount() {
        return nameList.size();
    }

    @Override
    public Object getItem(int position) {
        return (nameList != null && nameList.size() > 0 && position >= 0 && position < nameList.size()) ? nameList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        MenuViewHolder viewHolder = null;

        // A null convertView means no reusable row, so one is inflated and its button and marker
        // are kept in a holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_item, parent, false);

            viewHolder = new MenuViewHolder();
            viewHolder.btnMenuText = (Button) convertView.findViewById(R.id.menu_item_btn);
            viewHolder.ivMenuPoint = (ImageView) convertView.findViewById(R.id.menu_item_point);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (MenuViewHolder) convertView.getTag();
        }
        // Set on every bind, so a recycled row switches to the entry it now shows.
        viewHolder.btnMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks do nothing.
                if (mMenuSwitchListener != null) {
                    // nameList is read at click time, so if setMenuItems replaced the list after
                    // this bind, the entry now at that position is reported.
                    mMenuSwitchListener.switchMenu(nameList.get(position).getName(), nameList.get(position).getId(), false);
                }
            }
        });

        // Rows inflated with the list as parent carry AbsListView.LayoutParams, which is what this
        // cast and the height change rely on.
        AbsListView.LayoutParams linearParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
        // The float height is truncated, e.g. 120.7 becomes 120.
        linearParams.height = (int) mItemHeight;
        Log.v("ZY", "converView " + convertView + ";height " + mItemHeight + ";src " + nameList.get(position));
        // Setting the params again makes the row request a new layout with the changed height.
        convertView.setLayoutParams(linearParams);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.btnMenuText.getLayoutParams();
        TextPaint textPaint = viewHolder.btnMenuText.getPaint();
        // Width in pixels of the name as drawn with the button's current paint.
        float textPaintWidth = textPaint.measureText(nameList.get(position).getName());
        // right-align the text so it ends just before the menu point
        params.leftMargin = (int) (pointList.get(position).x - textPaintWidth) - 10;
        viewHolder.btnMenuText.setLayoutParams(params);

        viewHolder.btnMenuText.setTypeface(FontCache.getTypeface("rzbgrxctj", mContext));

        // The marker shows only when this row is mSelectPos and the selection flag is on.
        if (mSelectPos == position && mSelectFlag) {
            viewHolder.ivMenuPoint.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivMenuPoint.setVisibility(View.GONE);
        }
        viewHolder.btnMenuText.setText(nameList.get(position).getName());

        return convertView;
    }

    class MenuViewHolder {
        public Button btnMenuText;
        public ImageView ivMenuPoint;
    }

    /**
     * Leaves pointList as it was, so points from an earlier two-argument call still pair with the
     * new names by index.
     */
    public void setMenuItems(ArrayList<MenuItemInfo> menuItemNames) {
        nameList.clear();
        nameList.addAll(menuItemNames);
        Log.v("ZY", "menuItem size " + menuItemNames.size());
        notifyDataSetChanged();
    }

    /**
     * Both lists are replaced before a single redraw, keeping names and points aligned by index.
     */
    public void setMenuItems(List<PointF> pList,ArrayList<MenuItemInfo> menuItemNames) {
        nameList.clear();
        nameList.addAll(menuItemNames);
        pointList.clear();
        pointList.addAll(pList);
        Log.v("ZY", "menuItem size " + menuItemNames.size() + ";pListSize " + pList.size());
        notifyDataSetChanged();
    }

    public void setSelectItem(int position) {
        mSelectPos = position;
        notifyDataSetChanged();
    }

    public void setSelectionFlag(boolean flag) {
        mSelectFlag = flag;
        notifyDataSetChanged();
    }

    /**
     * No notifyDataSetChanged here, so the new height applies only to rows bound after the next
     * redraw.
     */
    public void setItemHeight(float height) {
        mItemHeight = height;
    }

}
