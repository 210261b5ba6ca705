/*
 * Shows a remote-driven recommendation screen: one video player and three poster images filled
 * from a recommend request, plus a text banner filled from a message request. The recommend reply
 * is stored in mRecommendInfo, and poster clicks, the play key and automatic playback all read it.
 * Player events reach onMediaEvent and become history posts, with 0 for a start and 1 for a stop.
 * A stop reply updates the listener's daily total and resets the player's remaining quota from the
 * Constants config. A Handler alternates SHOW_NEXT_MESSAGE and HIDE_MESSAGE to cycle the banner
 * until the view is destroyed, and playback is held back while the configured remaining time is
 * zero or below.
 */
package com.x.xjr.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZMediaListener;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.dialog.OverCdnDialog;

import com.bumptech.glide.Glide;
import com.x.xjr.R;
import com.x.xjr.activities.ImageFullScreenActivity;
import com.x.xjr.activities.MainActivity;
import com.x.xjr.constants.CommonResultBean;
import com.x.xjr.constants.CommonResultListBean;
import com.x.xjr.constants.Constants;
import com.x.xjr.dataitems.MessageItemInfo;
import com.x.xjr.dataitems.PosterItemInfo;
import com.x.xjr.dataitems.RecommedtItemInfo;
import com.x.xjr.dataitems.TodayTotalInfo;
import com.x.xjr.dataitems.VideoItemInfo;
import com.x.xjr.dialog.PlayErrorDialog;
import com.x.xjr.dialog.WaitProgressDialog;
import com.x.xjr.network.BaseCallback;
import com.x.xjr.network.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class RecommendFragment extends BaseFragment implements View.OnFocusChangeListener, View.OnClickListener, JZMediaListener {
    /**
     * Makes loadData run one request at a time; it is cleared in onFailure, onSuccess and onError
     * of that request.
     */
    private boolean isLoading = false;
    /**
     * Read from the arguments under Constants.DIM_ID and overwritten by each loadData call.
     */
    private int mDimId;
    private OkHttpUtils mHttpClient = OkHttpUtils.getInstance();

    private JZVideoPlayerStandard suggestVideo;
    private boolean mediaCompleted = false;
    /**
     * Set to true on the first MEDIA_PREPARED and never set back to false in this class, so after
     * that neither onResume nor a recommend reply starts playback on its own.
     */
    private boolean mediaStarted = false;
    private ImageView suggestImg1;
    private ImageView suggestImg2;
    private ImageView suggestImg3;

    private ImageView backgroundView;
    private WaitProgressDialog waitDialog;
    private RecommedtItemInfo mRecommendInfo;

    private TextView mMessage = null;

    private ArrayList<MessageItemInfo> mMessageList = new ArrayList<MessageItemInfo>();
    /**
     * Index of the banner message on screen; -1 means none yet, so the next SHOW_NEXT_MESSAGE
     * starts at 0.
     */
    private int mMessageShowing = -1;

    private static final int SHOW_NEXT_MESSAGE = 101;
    private static final int HIDE_MESSAGE = 102;
    /**
     * Blank gap between two banner messages, 30 s; SHOW_TIME is how long each one stays visible,
     * 10 s.
     */
    private static final int NEXT_TIME = 30*1000;
    private static final int SHOW_TIME = 10*1000;
    /**
     * Created without a Looper, so it runs on the looper of the thread that builds the fragment.
     * Example with three messages: showMessage shows index 0, 10 s later it is hidden, 30 s after
     * that index 1 is shown, then index 2, and then the index wraps back to 0.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_NEXT_MESSAGE:
                    // With an empty list nothing is shown and no HIDE_MESSAGE is queued, so the
                    // cycle ends here.
                    if (mMessageList.size() > 0) {
                        if (mMessageShowing < 0) {
                            mMessageShowing = 0;
                        } else {
                            // At the last index, for example 2 of a list of three, the index wraps
                            // to 0 instead of running past the end.
                            if (mMessageShowing >= mMessageList.size() -1) {
                                mMessageShowing = 0;
                            } else {
                                mMessageShowing ++;
                            }
                        }
                        mMessage.setText(mMessageList.get(mMessageShowing).getContent());

                        Message msgHide = Message.obtain();
                        msgHide.what = HIDE_MESSAGE;
                        // Each show queues one hide and each hide queues one show, so only one of
                        // the two is pending at a time; removeAllMessage breaks the chain.
                        mHandler.sendMessageDelayed(msgHide, SHOW_TIME);
                    }
                    break;
                case HIDE_MESSAGE:
                    mMessage.setText("");

                    Message msgShow = Message.obtain();
                    msgShow.what = SHOW_NEXT_MESSAGE;
                    mHandler.sendMessageDelayed(msgShow, NEXT_TIME);
                    break;
            }
        }
    };

    /**
     * Inflates the layout, wires focus and click listeners and registers for player events; the
     * data itself comes from the requests started in onCreate.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.sugguest_fragment, container, false);

        Bundle b = getArguments();
        if (b != null) {
            mDimId = b.getInt(Constants.DIM_ID);
        }

        // Until a recommend reply sets this again, the poster clicks and the play key do nothing.
        mRecommendInfo = null;

        suggestVideo = v.findViewById(R.id.suggest_video);
        // Registered through the player class, not through this view, so events from whichever
        // player is active arrive in onMediaEvent.
        JZVideoPlayer.setJzMediaListener(this);

        // Both orientations are landscape, so entering or leaving full screen does not rotate the
        // screen.
        JZVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        JZVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        suggestImg1 = v.findViewById(R.id.suggest_img1);
        suggestImg2 = v.findViewById(R.id.suggest_img2);
        suggestImg3 = v.findViewById(R.id.suggest_img3);

        backgroundView = v.findViewById(R.id.item_background);

        mMessage = v.findViewById(R.id.message);

        // Marquee scrolling only runs while the TextView is selected.
        mMessage.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mMessage.setSelected(true);


        suggestVideo.setOnFocusChangeListener(this);
        suggestImg1.setOnFocusChangeListener(this);
        suggestImg2.setOnFocusChangeListener(this);
        suggestImg3.setOnFocusChangeListener(this);

        suggestImg1.setOnClickListener(this);
        suggestImg2.setOnClickListener(this);
        suggestImg3.setOnClickListener(this);

        // Each of these views points to itself for down or up, so the d-pad does not move focus
        // past the edges of the layout.
        suggestVideo.setNextFocusDownId(R.id.suggest_video);
        suggestVideo.setNextFocusUpId(R.id.suggest_video);
        suggestImg3.setNextFocusDownId(R.id.suggest_img3);
        suggestImg1.setNextFocusUpId(R.id.suggest_img1);

        mBackHandledInterface.setFragmentFocusId(R.id.suggest_video);


        mMessage.setText("");
        isLoading = false;

        // Reset so the first banner cycle starts from index 0.
        mMessageShowing = -1;

        Log.v("ZY","onCreateView");
        return v;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            RelativeLayout.LayoutParams p =
                    (RelativeLayout.LayoutParams) v.getLayoutParams();
            float borderMargin = Constants.getBorderMargin(getContext());
            int bWidth = (int) (p.width + borderMargin * 2);
            int bHeight = (int) (p.height + borderMargin * 2);

            RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(bWidth, bHeight);
            bp.topMargin = (int) (v.getY() - borderMargin);
            bp.leftMargin = (int) (v.getX() - borderMargin);

            backgroundView.setLayoutParams(bp);
            backgroundView.bringToFront();

            v.bringToFront();

            backgroundView.setVisibility(View.VISIBLE);
        } else {
            // The frame is hidden only when none of the four views has focus; when focus moves
            // between them, the view that gains focus moves the frame.
            if (!suggestVideo.hasFocus() && !suggestImg1.hasFocus() && !suggestImg2.hasFocus() && !suggestImg3.hasFocus()) {
                backgroundView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ZY", "onResume......." + mediaCompleted);

        // Playback resumes here only when a video URL is known and the video has never been
        // prepared.
        if (mRecommendInfo != null && mRecommendInfo.getVideo() != null && mRecommendInfo.getVideo().getUrl() != null) {
            if (!mediaStarted) {

                if (Constants.getConfigInfo() != null) {
                    long remainTime = Constants.getConfigInfo().getRemain();
                    // A remaining time of zero or below stops playback from starting; with no
                    // config loaded, playback is not limited.
                    if (remainTime <= 0) {
                        return;
                    } else {
                        JZVideoPlayer.setCdnRemainTime(remainTime);
                    }
                }

                // A paused player is resumed rather than started from the beginning.
                if (suggestVideo.currentState == JZVideoPlayer.CURRENT_STATE_PAUSE) {
                    JZVideoPlayerStandard.goOnPlayOnResume();
                } else {
                    suggestVideo.startVideo();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("ZY","onPause before ");
        // Saved progress is cleared, and the player is paused only if it is actually playing.
        JZVideoPlayerStandard.clearSavedProgress(getContext(), null);
        Log.v("ZY","onPause 2 ");
        if (JZVideoPlayerManager.getCurrentJzvd() != null &&
                JZVideoPlayerManager.getCurrentJzvd().currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
            JZVideoPlayerStandard.goOnPlayOnPause();
        }
        Log.v("ZY","onPause after ");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v("ZY","onDestoryView");
        // Stops the banner cycle so no queued message runs against this view once it is gone.
        removeAllMessage();
        Log.v("ZY","onDestoryView before release");
        if (JZVideoPlayerManager.getCurrentJzvd() != null) {
            JZVideoPlayer.releaseAllVideos();
        }
        // The player's events stop coming here; onCreateView registers again.
        JZVideoPlayer.setJzMediaListener(null);
        Log.v("ZY","onDestoryView after release");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.suggest_img1:

                if (mRecommendInfo != null) {
                    startDetailActivity(mRecommendInfo.getPoster1());
                }

                break;

            case R.id.suggest_img2:

                if (mRecommendInfo != null) {
                    startDetailActivity(mRecommendInfo.getPoster2());
                }
                break;

            case R.id.suggest_img3:

                if (mRecommendInfo != null) {
                    startDetailActivity(mRecommendInfo.getPoster3());
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("ZY","onSuggest create");
        // Both requests go out once per fragment instance, not each time the view is rebuilt.
        loadData(mDimId);
        loadMessage();
    }

    @Override
    public boolean onBackPressed() {
        Log.d("ZY", "onBackPressed.......");
        // The player's answer decides whether the back press counts as handled.
        return JZVideoPlayer.backPress();
    }

    @Override
    public void onMediaEvent(int event, int param1, int param2) {
        switch (event) {
            case MEDIA_PREPARED:
                mediaCompleted = false;
                mediaStarted = true;
                if (mRecommendInfo != null && mRecommendInfo.getVideo() != null) {
                    postHistory(mRecommendInfo.getVideo().getId(), 0);
                }
                break;
            case MEDIA_ERROR:
                // The error dialog is shown only while the fragment is visible, and one instance
                // is reused. The stop report below is sent either way.
                if (isVisible()) {
                    if (mPlayErrorDialog == null) {
                        mPlayErrorDialog = new PlayErrorDialog(getContext());
                    }

                    if (!mPlayErrorDialog.isShowing()) {
                        mPlayErrorDialog.show();
                    }
                }

                if (mRecommendInfo != null && mRecommendInfo.getVideo() != null) {
                    postHistory(mRecommendInfo.getVideo().getId(), 1);

                }

                break;
            case MEDIA_COMPLETION:
                mediaCompleted = true;
                if (mRecommendInfo != null && mRecommendInfo.getVideo() != null) {
                    postHistory(mRecommendInfo.getVideo().getId(), 1);
                }

                break;
            case MEDIA_STOP:
                if (mRecommendInfo != null && mRecommendInfo.getVideo() != null) {
                    postHistory(mRecommendInfo.getVideo().getId(), 1);
                }
                break;
            case MEDIA_OVER_CDN:

                if (timeChangeListener != null) {
                    // The listener is told the quota ran out, and the player's remaining time is
                    // set again from the config, with values below zero counted as 0.
                    timeChangeListener.setCdnOver();
                    // With no config the player keeps the 0 it counted down to.
                    if (Constants.getConfigInfo() != null) {
                        long remainTime = Constants.getConfigInfo().getRemain();
                        if (remainTime <= 0) remainTime = 0;

                        JZVideoPlayer.setCdnRemainTime(remainTime);
                    }
                }

                if (mRecommendInfo != null && mRecommendInfo.getVideo() != null) {
                    postHistory(mRecommendInfo.getVideo().getId(), 1);
                }
                break;
            case MEDIA_PAUSE:
                if (mRecommendInfo != null && mRecommendInfo.getVideo() != null) {
                    postHistory(mRecommendInfo.getVideo().getId(), 1);
                }
                break;
            case MEDIA_RESUME:
                if (mRecommendInfo != null && mRecommendInfo.getVideo() != null) {
                    postHistory(mRecommendInfo.getVideo().getId(), 0);
                }
                break;

        }
    }

    @Override
    public void loadData(int dimId) {
        if (!isLoading) {
            isLoading = true;
        } else {
            return;
        }

        showWaitDialog();

        mDimId = dimId;

        mHttpClient.get(Constants.getReCommendUrl(), Constants.REQUEST_TYPE.REQUEST_GET_RECOMMEND,
                new BaseCallback<CommonResultBean<RecommedtItemInfo>>() {
                    @Override
                    public void onRequestBefore() {
                    }

                    @Override
                    public void onFailure(Request request, Exception e, Constants.REQUEST_TYPE type) {
                        isLoading = false;
                        hideWaitDialog();
                    }

                    @Override
                    public void onSuccess(Response response, CommonResultBean<RecommedtItemInfo> recommends, Constants.REQUEST_TYPE type) {
                        isLoading = false;

                        if (recommends != null) {
                            RecommedtItemInfo info = recommends.getData();
                            // A reply that comes after the fragment left its activity is dropped.
                            if (info != null && getContext() != null) {
                                mRecommendInfo = info;

                                PosterItemInfo poster1 = mRecommendInfo.getPoster1();
                                PosterItemInfo poster2 = mRecommendInfo.getPoster2();
                                PosterItemInfo poster3 = mRecommendInfo.getPoster3();
                                VideoItemInfo video = mRecommendInfo.getVideo();

                                if (poster1 != null) {
                                    // Posters show their small image, with video_src as the
                                    // placeholder until it loads.
                                    Glide.with(getContext()).load(poster1.getSmall()).placeholder(R.drawable.video_src).into(suggestImg1);
                                }

                                if (poster2 != null) {
                                    Glide.with(getContext()).load(poster2.getSmall()).placeholder(R.drawable.video_src).into(suggestImg2);
                                }

                                if (poster3 != null) {
                                    Glide.with(getContext()).load(poster3.getSmall()).placeholder(R.drawable.video_src).into(suggestImg3);
                                }


                                if (video != null) {
                                    suggestVideo.setUp(video.getUrl(),
                                            JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, "");
                                    Glide.with(getContext()).load(video.getPoster()).placeholder(R.drawable.video_src).into(suggestVideo.thumbImageView);
                                    // Starts at 1, so a missing config counts as time left. With a
                                    // config remain of 0 the quota is not set and playback does
                                    // not start; with 120 the quota is set to 120 and playback
                                    // starts if the video was never prepared.
                                    long remainTime = 1;
                                    if (Constants.getConfigInfo() != null) {
                                        remainTime = Constants.getConfigInfo().getRemain();
                                        if (remainTime > 0) {
                                            JZVideoPlayer.setCdnRemainTime(remainTime);
                                        }
                                    }

                                    if (!mediaStarted && (Constants.getConfigInfo() == null || remainTime > 0)) {
                                        // Automatic playback passes false here, while a start from
                                        // the play key passes true.
                                        suggestVideo.setNeedSeek(false);
                                        suggestVideo.startVideo();
                                    }
                                }
                            }
                        }
                        // The wait dialog is hidden on success even when the reply had no data or
                        // the fragment had left its activity.
                        hideWaitDialog();
                    }

                    @Override
                    public void onError(Response response, int errorCode, String msg, Constants.REQUEST_TYPE type) {
                        super.onError(response, errorCode, msg, type);
                        isLoading = false;
                        hideWaitDialog();
                    }
                });
    }

    /**
     * True when the last history post sent a start (0), and false after a stop (1).
     */
    private boolean hasStart = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (suggestVideo.isFullScreenMode()) {
            JZVideoPlayer player = JZVideoPlayerManager.getCurrentJzvd();
            if (player != null) {
                player.onKey(suggestVideo, event.getKeyCode(), event);
                return true;
            }
        } else {

            // Left key on the focused video moves focus to the side menu
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && suggestVideo.isFocused()) {
                ((MainActivity)getActivity()).menuFocus();
                return true;
            }

            // Handles only the release of center or enter on the focused video, and only when the
            // video has a non-empty URL.
            if (mRecommendInfo != null && mRecommendInfo.getVideo() != null &&
                    mRecommendInfo.getVideo().getUrl() != null && mRecommendInfo.getVideo().getUrl().length() > 0
                    && suggestVideo.isFocused() && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    && event.getAction() == KeyEvent.ACTION_UP) {

                // With no quota left, the over-quota dialog replaces playback and the key is
                // consumed.
                if (Constants.getConfigInfo() != null) {
                    long remainTime = Constants.getConfigInfo().getRemain();
                    if (remainTime <= 0) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            showCdnAlertDialog();
                        }
                        return true;
                    }
                }

                // A paused player resumes, a playing player gets the key itself, and any other
                // state starts the video from scratch.
                if (suggestVideo.currentState == JZVideoPlayer.CURRENT_STATE_PAUSE) {
                    JZVideoPlayerStandard.goOnPlayOnResume();
                } else if (suggestVideo.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
                    suggestVideo.onKey(suggestVideo, event.getKeyCode(), event);
                } else {

                    suggestVideo.setNeedSeek(true);
                    suggestVideo.startVideo();
                }
                return true;
            }
        }

        return false;
    }

    private PlayErrorDialog mPlayErrorDialog;

    /**
     * Needs a non-empty big image URL, otherwise nothing opens. The whole poster object is passed
     * serialized under "posterInfo".
     */
    private void startDetailActivity(PosterItemInfo posterItemInfo) {
        if (posterItemInfo == null
                || posterItemInfo.getBig() == null
                || posterItemInfo.getBig().isEmpty()) {
            return;
        }

        Intent toNextIntent = new Intent();
        toNextIntent.setClass(getActivity(), ImageFullScreenActivity.class);
        Bundle toNext = new Bundle();
        toNext.putSerializable("posterInfo", posterItemInfo);
        toNextIntent.putExtras(toNext);
        startActivity(toNextIntent);
    }

    /**
     * Posts the video id and action to the history URL. Example: prepare sends 0 and sets
     * hasStart, pause sends 1 and clears it, and a stop right after is dropped.
     */
    private void postHistory(int videoId, final int action) {

        // A stop (1) is only reported after a start (0)
        if (action == 1 && !hasStart) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(Constants.VIDEO_ID, "" + videoId);
        params.put("action", "" + action);

        Log.v("ZY", "post time is " + System.currentTimeMillis() + ";action " + action);

        mHttpClient.post(Constants.postHistoryUrl(), Constants.REQUEST_TYPE.REQUEST_POST_HISTORY, params,
                new BaseCallback<CommonResultBean<TodayTotalInfo>>() {
                    @Override
                    public void onRequestBefore() {

                    }

                    @Override
                    public void onFailure(Request request, Exception e, Constants.REQUEST_TYPE type) {
                    }

                    @Override
                    public void onSuccess(Response response, CommonResultBean<TodayTotalInfo> todayInfo, Constants.REQUEST_TYPE type) {
                        if (todayInfo != null) {
                            TodayTotalInfo info = todayInfo.getData();
                            // A reply with no data or with a non-empty msg is ignored.
                            if (info == null || (info.getMsg() != null && info.getMsg().length() > 0)) {
                                return;
                            }
                            int todaySeconds = info.getToday();
                            // Only stop reports update the listener's daily total and reset the
                            // player's remaining quota.
                            if (timeChangeListener != null && action == 1) {
                                Log.v("ZY", "today " + todaySeconds);
                                timeChangeListener.timeChange(todaySeconds);
                                // With no config yet the player's quota is left as it is.
                                if (Constants.getConfigInfo() != null) {
                                    long remainTime = Constants.getConfigInfo().getRemain();
                                    if (remainTime <= 0) remainTime = 0;

                                    JZVideoPlayer.setCdnRemainTime(remainTime);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response response, int errorCode, String msg, Constants.REQUEST_TYPE type) {
                        super.onError(response, errorCode, msg, type);
                    }
                });


        // hasStart changes as soon as the request is queued, not when the reply comes, so a failed
        // post still counts as sent.
        if (action == 0) {
            hasStart = true;
        } else {
            hasStart = false;
        }


    }

    private OverCdnDialog mOverCdnDialog;

    /**
     * Shows only when a listener exists and its update dialog is not showing; the dialog is
     * created once and reused.
     */
    public void showCdnAlertDialog() {

        if (timeChangeListener != null && !timeChangeListener.isUpdateDialogShow()) {
            if (mOverCdnDialog == null) {
                mOverCdnDialog = new OverCdnDialog(getContext());
            }

            if (mOverCdnDialog != null && !mOverCdnDialog.isShowing()) {
                mOverCdnDialog.show();
            }
        }
    }


    /**
     * Fetches the banner messages; a reply with data replaces the whole list and restarts the
     * banner, while a reply without data keeps the old list.
     */
    private void loadMessage() {
        mHttpClient.get(Constants.getMessage(), Constants.REQUEST_TYPE.REQUEST_GET_MESSAGE,
                new BaseCallback<CommonResultListBean<MessageItemInfo>>() {
                    @Override
                    public void onRequestBefore() {
                    }

                    @Override
                    public void onFailure(Request request, Exception e, Constants.REQUEST_TYPE type) {
                    }

                    @Override
                    public void onSuccess(Response response, CommonResultListBean<MessageItemInfo> messages, Constants.REQUEST_TYPE type) {

                        if (messages != null) {
                            List<MessageItemInfo> infos = messages.getData();
                            if (infos != null) {
                                mMessageList.clear();
                                mMessageList.addAll(infos);
                                showMessage();
                            }
                        }
                    }

                    @Override
                    public void onError(Response response, int errorCode, String msg, Constants.REQUEST_TYPE type) {
                        super.onError(response, errorCode, msg, type);
                    }
                });
    }

    /**
     * Clears any pending cycle first. A single message stays on screen with no timer, and two or
     * more start the cycle at index 0 with a hide after SHOW_TIME. An empty list leaves the banner
     * blank with nothing queued.
     */
    private void showMessage() {

        removeAllMessage();

        mMessage.setText("");

        if (mMessageList.size() == 1) {
            mMessage.setText(mMessageList.get(0).getContent());
        } else if (mMessageList.size() > 0) {
            mMessageShowing = 0;
            mMessage.setText(mMessageList.get(0).getContent());

            Message msg = Message.obtain();
            msg.what = HIDE_MESSAGE;
            mHandler.sendMessageDelayed(msg, SHOW_TIME);
        }
    }

    /**
     * Drops both kinds of pending banner message, which stops the show and hide chain.
     */
    private void removeAllMessage() {
        mHandler.removeMessages(SHOW_NEXT_MESSAGE);
        mHandler.removeMessages(HIDE_MESSAGE);
    }
}
