/*
 * Shows day records as single text rows, each holding the day and its duration turned into text by
 * DateUtils.secondToTime. The selected row's text is sized from value_39 and every other row from
 * value_34. setItemSelect and clear take a refresh flag, so a caller can change state several
 * times and redraw once. setVideoList and addList always redraw.
 */
package com.x.xjr.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.x.xjr.R;
import com.x.xjr.dataitems.HomeRecordInfo;
import com.x.xjr.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeRecordAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * -1 selects no row; getView also requires position >= 0, so any negative value clears the
     * highlight.
     */
    private int itemSelect = -1;
    ArrayList<HomeRecordInfo> recordList = new ArrayList<>();

    public HomeRecordAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return recordList.size();
    }

    @Override
    public Object getItem(int position) {
        // Null for an empty list or an out-of-range position rather than an exception.
        return (recordList != null && recordList.size() > 0 && position >= 0 && position < recordList.size()) ? recordList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VideoViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.home_record_item, parent, false);
            viewHolder = new VideoViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_record);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VideoViewHolder) convertView.getTag();
        }

        // Size is set in both branches because a reused row may keep the larger size from its
        // previous bind.
        if (itemSelect == position && position >= 0) {
            // COMPLEX_UNIT_PX because getDimensionPixelSize already returns pixels; passing the
            // value as sp would scale it a second time.
            viewHolder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.value_39));
        } else {
            viewHolder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.value_34));
        }

        // Day and duration share one TextView, separated by a fixed run of spaces.
        viewHolder.tvTitle.setText(recordList.get(position).getDay() + "        " + DateUtils.secondToTime(recordList.get(position).getDuration(), mContext));

        return convertView;
    }

    class VideoViewHolder {
        public TextView tvTitle;
    }

    public void setVideoList(ArrayList<HomeRecordInfo> list) {
        recordList.clear();
        recordList.addAll(list);
        notifyDataSetChanged();
    }

    public void addList(List<HomeRecordInfo> list) {
        if (list != null && list.size() > 0) {
            recordList.addAll(list);
            notifyDataSetChanged();
        }
    }

    // set item select
    public void setItemSelect(int position, boolean refresh) {
        // With refresh false, the new selection shows only when some later call triggers a redraw.
        itemSelect = position;
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public void clear(boolean refresh) {
        // With refresh false the list view is not told, so it keeps the old row count until the
        // next notifyDataSetChanged.
        recordList.clear();
        if (refresh) {
            notifyDataSetChanged();
        }
    }

}
