/*
 * Lists hot videos by name, one TextView per row, with the selected row's text drawn larger than
 * the others. setVideoList replaces the entries, addList appends non-empty input, clear empties
 * them and setItemSelect moves the highlight. clear and setItemSelect redraw only when their flag
 * asks for it. getView keeps the TextView in a holder in the row tag and sets the text size on
 * every bind.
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
import com.x.xjr.dataitems.VideoItemInfo;

import java.util.ArrayList;
import java.util.List;

public class HotListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * -1 means no row is selected.
     */
    private int itemSelect = -1;
    ArrayList<VideoItemInfo> videoList = new ArrayList<>();

    public HotListAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    @Override
    public VideoItemInfo getItem(int position) {
        // Bounds-checked lookup that returns null instead of throwing.
        return (videoList != null && videoList.size() > 0 && position >= 0 && position < videoList.size()) ? videoList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VideoViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hot_video_item, parent, false);
            viewHolder = new VideoViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.hot_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VideoViewHolder) convertView.getTag();
        }

        // A row counts as selected only when it equals itemSelect and is non-negative; otherwise
        // it is reset to the smaller size so reused rows lose an old highlight.
        if (itemSelect == position && position >= 0) {
            // Pixel unit because getDimensionPixelSize has already converted the dimension to
            // pixels.
            viewHolder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.value_39));
        } else {
            viewHolder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.value_34));
        }

        viewHolder.tvTitle.setText(videoList.get(position).getName());

        return convertView;
    }

    class VideoViewHolder {
        public TextView tvTitle;
    }

    public void setVideoList(ArrayList<VideoItemInfo> list) {
        videoList.clear();
        // A null list is not checked here, so addAll throws NullPointerException.
        videoList.addAll(list);
        notifyDataSetChanged();
    }

    // set item select
    public void setItemSelect(int position, boolean refresh) {
        itemSelect = position;
        // Passing false lets a caller update selection and data, then redraw once.
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public void addList(List<VideoItemInfo> list) {
        // Null or empty input is ignored and causes no redraw.
        if (list != null && list.size() > 0) {
            videoList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clear(boolean refresh) {
        videoList.clear();
        // Without a refresh the list view still reports the old count until the next
        // notifyDataSetChanged.
        if (refresh) {
            notifyDataSetChanged();
        }
    }

}
