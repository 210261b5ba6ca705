/*
 * Backs a video list whose rows show a Glide-loaded poster, a play icon and a name. The selected
 * row is scaled to 1.04 with a focus icon. setVideoList replaces the entries, addList appends
 * non-empty input, clear empties them and setItemSelect moves the highlight. The last two redraw
 * only when their refresh flag is true. getView reuses rows through a holder kept in the view tag
 * and resets scale and icon on every bind.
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
import com.x.xjr.dataitems.VideoItemInfo;
import com.x.xjr.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * -1 matches no row, since positions start at 0.
     */
    private int itemSelect = -1;
    ArrayList<VideoItemInfo> videoList = new ArrayList<>();

    public VideoListAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    @Override
    public VideoItemInfo getItem(int position) {
        // Returns null rather than throwing for an empty list or an index outside 0..size-1.
        return (videoList != null && videoList.size() > 0 && position >= 0 && position < videoList.size()) ? videoList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VideoViewHolder viewHolder = null;

        // A null convertView means no reusable row exists, so one is inflated and its child views
        // are kept in the tag.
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

        // Until the poster loads, the video_src placeholder shows, and the new load replaces any
        // request left on this reused ImageView.
        Glide.with(mContext).load(videoList.get(position).getPoster()).placeholder(R.drawable.video_src).into(viewHolder.ivPoster);
        viewHolder.tvTitle.setText(videoList.get(position).getName());

        // Both branches set scale and icon so a reused row drops a 1.04 scale or focus icon from
        // its earlier entry.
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

    public void setVideoList(ArrayList<VideoItemInfo> list) {
        videoList.clear();
        // Replaces rather than appends; a null list is not checked, so addAll throws
        // NullPointerException.
        videoList.addAll(list);
        notifyDataSetChanged();
    }

    public void addList (List<VideoItemInfo> list) {
        // Null or empty input is ignored and causes no redraw.
        if (list != null && list.size() > 0) {
            videoList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clear(boolean refresh) {
        videoList.clear();
        // With refresh false the list view keeps its old count until the next
        // notifyDataSetChanged.
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    // set item select
    public void setItemSelect(int position, boolean refresh) {
        itemSelect = position;
        // Passing false lets a caller change selection and data, then redraw once.
        if (refresh) {
            notifyDataSetChanged();
        }
    }

}
