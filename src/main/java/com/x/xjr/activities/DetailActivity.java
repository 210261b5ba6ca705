/*
 * A detail screen for one video: it shows the poster, title and description, toggles the favorite
 * state, and starts fullscreen playback when the video area is clicked. Data first comes from the
 * Intent extras. A detail request then replaces mVideoInfo and sets the favorite button. The
 * activity registers itself as the player's media listener and turns player events into history
 * posts, paired through hasStart. Replies to end posts and quota events push the remaining quota
 * from config back to the player. isShowing limits the error dialog to the visible screen, and
 * isDel makes back return RESULT_OK after a removal.
 */
package com.x.xjr.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZMediaListener;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.dialog.OverCdnDialog;

import com.bumptech.glide.Glide;
import com.x.xjr.R;
import com.x.xjr.constants.CommonResultBean;
import com.x.xjr.constants.Constants;
import com.x.xjr.dataitems.PosterItemInfo;
import com.x.xjr.dataitems.TodayTotalInfo;
import com.x.xjr.dataitems.VideoItemInfo;
import com.x.xjr.dialog.PlayErrorDialog;
import com.x.xjr.network.BaseCallback;
import com.x.xjr.utils.ContextUtils;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

public class DetailActivity extends BaseActivity implements View.OnClickListener,JZMediaListener{

    private FrameLayout videoContainer;
    private TextView videoTitle;
    private TextView videoDesc;
    private PosterItemInfo mPosterInfo;
    private VideoItemInfo mVideoInfo;
    private LinearLayout mFavBtn;
    private ImageView poster;
    /**
     * Set by a successful removal and cleared by a successful add; while true, back finishes with
     * RESULT_OK instead of the default handling.
     */
    private boolean isDel = false;
    private TextView mFavTv;
    private ImageView mFavIv;
    private PlayErrorDialog mPlayErrorDialog;
    private OverCdnDialog mOverCdnDialog;
    /**
     * True from onResume until onStop; a playback error opens PlayErrorDialog only while it is
     * true.
     */
    private boolean isShowing = false;
    /**
     * True once a start post (action 0) has been sent with no end post since. postHistory drops
     * end posts while it is false, so a run of end events sends at most one.
     */
    private boolean hasStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_detail);

        // Either extra may be missing. videoInfo wins over posterInfo for what is displayed, and
        // only videoInfo enables the detail request, playback and favorites.
        Bundle bundle = getIntent().getExtras();
        if (bundle!= null){
            mVideoInfo = (VideoItemInfo) bundle.getSerializable("videoInfo");
            mPosterInfo = (PosterItemInfo) bundle.getSerializable("posterInfo");
        }
        videoContainer = (FrameLayout)findViewById(R.id.video_big_container);
        // Set through a static call before any playback so this screen's player events reach
        // onMediaEvent; it is cleared again in onDestroy.
        JZVideoPlayer.setJzMediaListener(this);
        videoTitle = (TextView)findViewById(R.id.video_title);
        videoDesc = (TextView)findViewById(R.id.detail_desc);
        mFavBtn = (LinearLayout)findViewById(R.id.favorite_btn);
        poster = (ImageView)findViewById(R.id.poster);
        mFavTv = (TextView)findViewById(R.id.fav_tv);
        mFavIv = (ImageView)findViewById(R.id.fav_iv);

        videoContainer.setOnClickListener(this);

        if (mVideoInfo != null) {
            Glide.with(this).load(mVideoInfo.getPoster()).placeholder(R.drawable.video_src).into(poster);
            videoTitle.setText(mVideoInfo.getName());
            // A null or empty description falls back to the none string.
            if (mVideoInfo.getDesc() != null && mVideoInfo.getDesc().length() > 0) {
                videoDesc.setText(mVideoInfo.getDesc());
            }else{
                videoDesc.setText(R.string.none);
            }
        }else if (mPosterInfo != null){
            Glide.with(this).load(mPosterInfo.getBig()).placeholder(R.drawable.video_src).into(poster);
            videoTitle.setText(mPosterInfo.getName());
            videoDesc.setText(R.string.none);
        }

        mFavBtn.setOnClickListener(this);

        // The detail response replaces mVideoInfo entirely, so later clicks use the server's URL
        // and favorite flag. A failed request keeps the copy from the extras.
        if (mVideoInfo != null){

            mHttpClient.get(Constants.getVideoDetail(mVideoInfo.getId()), Constants.REQUEST_TYPE.REQUEST_GET_VIDEO_DETAIL, new BaseCallback<CommonResultBean<VideoItemInfo>>(){

                @Override
                public void onRequestBefore() {

                }

                @Override
                public void onFailure(Request request, Exception e, Constants.REQUEST_TYPE type) {

                }

                @Override
                public void onSuccess(Response response, CommonResultBean<VideoItemInfo> videoInfo, Constants.REQUEST_TYPE type) {
                    // A null result or null data leaves mVideoInfo and the button as they were.
                    if (videoInfo != null){
                        VideoItemInfo info = videoInfo.getData();
                        if (info != null){
                            mVideoInfo = info;
                            if (mVideoInfo.getIsFav()) {
                                mFavIv.setImageResource(R.drawable.collected_selector);
                                mFavTv.setText(R.string.collected);
                            }else{
                                mFavIv.setImageResource(R.drawable.favorite_selector);
                                mFavTv.setText(R.string.favorite);
                            }
                        }
                    }
                }

                @Override
                public void onError(Response response, int errorCode, String msg, Constants.REQUEST_TYPE type) {
                    super.onError(response, errorCode, msg, type);
                }
            });
        }
    }

    /**
     * Fullscreen means the manager has a current player and its currentScreen equals
     * SCREEN_WINDOW_FULLSCREEN.
     */
    private boolean isFullScreenMode(){
        return JZVideoPlayerManager.getCurrentJzvd() != null && JZVideoPlayerManager.getCurrentJzvd().currentScreen == JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret;
        if (isFullScreenMode()){
            JZVideoPlayerManager.getCurrentJzvd().onKey(null, event.getKeyCode(), event);
            ret = true;
        }else{
            if (videoContainer.isFocused()) {
                if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT){
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        onBackPressed();
                        ret = true;
                    }else{
                        ret = super.dispatchKeyEvent(event);
                    }

                }else {
                    ret = super.dispatchKeyEvent(event);
                }
            }else {
                ret = super.dispatchKeyEvent(event);
            }
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.video_big_container:
                if (mVideoInfo != null && mVideoInfo.getUrl() != null) {
                    // A config remain of 0 or less shows the quota dialog and skips playback. A
                    // positive remain, such as 120, is handed to the player before fullscreen
                    // starts. With no config, playback starts without setting a quota.
                    if (Constants.getConfigInfo() != null) {
                        long remainTime = Constants.getConfigInfo().getRemain();
                        if (remainTime <= 0) {
                            showCdnAlertDialog();
                            break;
                        } else {
                            JZVideoPlayer.setCdnRemainTime(remainTime);
                        }
                    }
                    JZVideoPlayerStandard.startFullscreen(this, JZVideoPlayerStandard.class, mVideoInfo.getUrl(), "");
                }
                break;
            case R.id.favorite_btn:
                if (mVideoInfo != null){
                    HashMap<String, String> params = new HashMap<>();
                    params.put(Constants.VIDEO_ID,""+mVideoInfo.getId());
                    // The cached flag chooses the request: not favorited posts a save with the id,
                    // favorited sends a delete. Flag, icon, text and isDel change only in
                    // onSuccess, so a failed request leaves the screen unchanged, and a second
                    // click before the reply repeats the same request.
                    if(!mVideoInfo.getIsFav()) {
                        mHttpClient.post(Constants.postFavUrl(), Constants.REQUEST_TYPE.REQUEST_POST_FAV_SAVE, params, new BaseCallback<CommonResultBean<VideoItemInfo>>() {
                            @Override
                            public void onRequestBefore() {

                            }

                            @Override
                            public void onFailure(Request request, Exception e, Constants.REQUEST_TYPE type) {

                            }

                            @Override
                            public void onSuccess(Response response, CommonResultBean<VideoItemInfo> videoInfo, Constants.REQUEST_TYPE type) {
                                    mVideoInfo.setIsFav(true);
                                    mFavIv.setImageResource(R.drawable.collected_selector);
                                    mFavTv.setText(R.string.collected);
                                    // An add after a removal cancels the RESULT_OK return.
                                    isDel = false;
                            }

                            @Override
                            public void onError(Response response, int errorCode, String msg, Constants.REQUEST_TYPE type) {
                                super.onError(response, errorCode, msg, type);
                            }
                        });
                    }else{
                        mHttpClient.delete(Constants.deleteFavUrl(mVideoInfo.getId()), Constants.REQUEST_TYPE.REQUEST_DELETE_FAV, null, new BaseCallback<CommonResultBean<VideoItemInfo>>() {
                            @Override
                            public void onRequestBefore() {

                            }

                            @Override
                            public void onFailure(Request request, Exception e, Constants.REQUEST_TYPE type) {

                            }

                            @Override
                            public void onSuccess(Response response, CommonResultBean<VideoItemInfo> videoInfo, Constants.REQUEST_TYPE type) {
                                    mVideoInfo.setIsFav(false);
                                mFavIv.setImageResource(R.drawable.favorite_selector);
                                mFavTv.setText(R.string.favorite);
                                // From here on, back finishes with RESULT_OK.
                                isDel = true;
                            }

                            @Override
                            public void onError(Response response, int errorCode, String msg, Constants.REQUEST_TYPE type) {
                                super.onError(response, errorCode, msg, type);
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback does not continue once the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // After a removal, the screen finishes itself with RESULT_OK. Otherwise default back
        // handling runs, and no result is set here.
        if (isDel){
            Log.v("ZY", "isFav Del");
            setResult(RESULT_OK);
            finish();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Lazily builds one OverCdnDialog with the layout's default text and reuses it; calling this
     * while the dialog is already showing does nothing.
     */
    public void showCdnAlertDialog() {
        if (mOverCdnDialog == null) {
            mOverCdnDialog = new OverCdnDialog(this);
        }
        if (mOverCdnDialog != null && !mOverCdnDialog.isShowing()) {
            mOverCdnDialog.show();
        }
    }

    @Override
    public void onMediaEvent(int what, int arg1, int arg2) {
        long remainTime;
        switch (what){
            // Example: a prepare sends 0 and sets hasStart, a following pause sends 1 and clears
            // it, and a stop right after sends nothing because no start is pending.
            case JZMediaListener.MEDIA_PREPARED:
                postHistory(mVideoInfo.getId(), 0);
                break;
            case JZMediaListener.MEDIA_PAUSE:
                postHistory(mVideoInfo.getId(), 1);
                break;
            case JZMediaListener.MEDIA_RESUME:
                postHistory(mVideoInfo.getId(), 0);
                break;
            case JZMediaListener.MEDIA_OVER_CDN:
                // Notifies MainActivity only if the global context is one. The player quota is
                // then reset from config, floored at 0; with no config it keeps its 0.
                Context app = ContextUtils.getInstance().getContext();
                if (app != null) {
                    if (app instanceof MainActivity) {
                        ((MainActivity) app).setCdnOver();
                    }
                    if (Constants.getConfigInfo() != null) {
                        remainTime = Constants.getConfigInfo().getRemain();
                        if (remainTime <= 0) {
                            remainTime = 0;
                        }
                        JZVideoPlayer.setCdnRemainTime(remainTime);
                    }
                }
                // The end post goes out even when there is no global context.
                postHistory(mVideoInfo.getId(), 1);
                break;
            case JZMediaListener.MEDIA_ERROR:
                // The shared error dialog is created and shown only while the screen is visible;
                // the history post runs either way.
                if (isShowing) {
                    if (mPlayErrorDialog == null) {
                        mPlayErrorDialog = new PlayErrorDialog(this);
                    }
                    if (!mPlayErrorDialog.isShowing()){
                        mPlayErrorDialog.show();
                    }
                }
                postHistory(mVideoInfo.getId(), 1);
                break;
            case JZMediaListener.MEDIA_COMPLETION:
                postHistory(mVideoInfo.getId(), 1);
                break;
            case JZMediaListener.MEDIA_STOP:
                postHistory(mVideoInfo.getId(), 1);
                break;
        }
    }

    // action 0 marks playback start, 1 marks its end; an end is only sent after a start
    private void postHistory(int videoId, final int action){
        if (action == 1 && !hasStart){
            return;
        }
        // Both values go out as strings; for example, video 42 ending sends VIDEO_ID=42 and
        // action=1.
        HashMap<String, String> params = new HashMap<>();
        params.put(Constants.VIDEO_ID,""+videoId);
        params.put("action",""+action);
        mHttpClient.post(Constants.postHistoryUrl(), Constants.REQUEST_TYPE.REQUEST_POST_HISTORY, params, new BaseCallback<CommonResultBean<TodayTotalInfo>>() {
            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onFailure(Request request, Exception e, Constants.REQUEST_TYPE type) {

            }

            @Override
            public void onSuccess(Response response, CommonResultBean<TodayTotalInfo> todayInfo, Constants.REQUEST_TYPE type) {
                if (todayInfo != null){
                    TodayTotalInfo info = todayInfo.getData();
                    if (info != null){
                        // Only a reply with no msg text is acted on, and only for end posts:
                        // today's seconds go to MainActivity when it is the global context, and
                        // the player quota is refreshed from config, floored at 0.
                        if (info.getMsg() == null || info.getMsg().length() <= 0) {
                            int todaySeconds = info.getToday();

                            long remainTime;
                            Context app = ContextUtils.getInstance().getContext();
                            if (app != null && action == 1) {
                                if (app instanceof MainActivity) {
                                    ((MainActivity) app).timeChange(todaySeconds);
                                }
                                // With no config yet the player's quota is left as it is.
                                if (Constants.getConfigInfo() != null) {
                                    remainTime = Constants.getConfigInfo().getRemain();
                                    if (remainTime <= 0) {
                                        remainTime = 0;
                                    }
                                    JZVideoPlayer.setCdnRemainTime(remainTime);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Response response, int errorCode, String msg, Constants.REQUEST_TYPE type) {
                super.onError(response, errorCode, msg, type);
            }
        });
        // hasStart changes as soon as the post is issued, not when the reply arrives, so a failed
        // start post still lets the next end post through.
        if (action == 0){
            hasStart = true;
        }else{
            hasStart = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The finished screen gets no more player events.
        JZVideoPlayer.setJzMediaListener(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here on, an error while hidden only posts history.
        isShowing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Errors may open the dialog again once the screen is visible.
        isShowing = true;
    }
}
