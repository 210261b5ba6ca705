/*
 * Backs a list of history entries, each row showing a poster loaded by Glide, a play icon and a
 * title, with one row drawn as selected. Callers fill the entries with setVideoList or addList,
 * empty them with clear, and mark the highlighted row with setItemSelect. Each of these redraws
 * the list through notifyDataSetChanged. getView keeps each row's child views in a holder stored
 * in the view tag and resets scale and icon on every bind, so reused rows never keep an earlier
 * highlight.
 */
package com.x.xjr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.x.xjr.R;
import com.x.xjr.dataitems.HistoryItemInfo;
import com.x.xjr.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Position drawn as selected; -1 matches no row, since positions start at 0.
     */
    private int itemSelect = -1;
    ArrayList<HistoryItemInfo> videoList = new ArrayList<>();

    public HistoryListAdapter(Context context) {
        this.mContext = context;
    }

    public void setItemSelect(int pos) {
        itemSelect = pos;
        notifyDataSetChanged();
    }

    public void clear() {
        videoList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    @Override
    public HistoryItemInfo getItem(int position) {
        // Returns null instead of throwing when the list is empty or the position is outside
        // 0..size-1.
        return (videoList != null && videoList.size() > 0 && position >= 0 && position < videoList.size()) ? videoList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so after setVideoList the same id can name a different
        // entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VideoViewHolder viewHolder = null;

        // A null convertView means no reusable row exists, so one is inflated and its child views
        // are looked up once and kept in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.video_item, parent, false);
            viewHolder = new VideoViewHolder();
            viewHolder.ivPoster = (ImageView) convertView.findViewById(R.id.video_poster);
            viewHolder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_play);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.video_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VideoViewHolder) convertView.getTag();
        }

        // Glide shows the video_src drawable until the poster arrives, and a new load into the
        // same ImageView replaces the request left from the row's earlier entry.
        Glide.with(mContext).load(videoList.get(position).getPoster()).placeholder(R.drawable.video_src).into(viewHolder.ivPoster);
        viewHolder.tvTitle.setText(videoList.get(position).getName());

        // Both branches set scale and icon because a reused row may still carry the 1.04 scale and
        // focus icon from a selected entry.
        if (position == itemSelect) {
            ViewUtils.scaleTo(viewHolder.ivPoster, 1.04f);
            ViewUtils.scaleTo(viewHolder.tvTitle, 1.04f);
            viewHolder.ivPlay.setImageResource(R.drawable.playbtn_focus);
        } else {
            ViewUtils.scaleTo(viewHolder.ivPoster, 1.0f);
            ViewUtils.scaleTo(viewHolder.tvTitle, 1.0f);
            viewHolder.ivPlay.setImageResource(R.drawable.playbtn);
        }
        return convertView;
    }

    class VideoViewHolder {
        public ImageView ivPoster;
        public ImageView ivPlay;
        public TextView tvTitle;
    }

    public void setVideoList(ArrayList<HistoryItemInfo> list) {
        videoList.clear();
        // Old entries are dropped first; unlike addList, a null list is not checked here, so
        // addAll throws NullPointerException.
        videoList.addAll(list);
        notifyDataSetChanged();
    }

    public void addList(List<HistoryItemInfo> list) {
        // Null or empty input is ignored and causes no redraw.
        if (list != null && list.size() > 0) {
            videoList.addAll(list);
            notifyDataSetChanged();
        }
    }

}
