/*
 * Plays a url on a SurfaceView through android.media.MediaPlayer and keeps the owner of playback
 * in JZVideoPlayerManager. startVideo releases the previous owner and prepares asynchronously.
 * onPrepared can seek to the position saved for the url, then starts playback and a once-a-second
 * quota countdown on the main looper. Pause and release save the position in shared preferences,
 * and completion removes it. Full screen is a second instance of the same class in the activity's
 * content view: the MediaPlayer and its listeners are handed to it and handed back when it closes.
 * Every state change goes through setState, so subclasses see it in onStateChanged.
 */
package cn.jzvd;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.jzvd.dialog.OverCdnDialog;

/**
 * Video player on android.media.MediaPlayer. One player plays at a time; its events go to the
 * single JZMediaListener, and the cdn quota counts down while it plays.
 */
public class JZVideoPlayer extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SurfaceHolder.Callback {

    public static final int SCREEN_WINDOW_NORMAL = 0;
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /**
     * Orientation requested when a player is shown full screen; NORMAL_ORIENTATION is requested
     * when full screen closes.
     */
    public static int FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    public static int NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    /**
     * Name of the preferences file that stores positions, one int per url key.
     */
    private static final String PROGRESS_SP = "JZVD_PROGRESS";
    /**
     * Milliseconds each left or right key moves in full screen, because MediaPlayer positions are
     * in milliseconds.
     */
    private static final int SEEK_STEP = 10 * 1000;

    private static JZMediaListener mJzMediaListener;
    /**
     * Seconds of quota left; -1 until a quota is set, and then playback is not limited.
     */
    private static long mCdnRemainTime = -1;
    /**
     * Bound to the main looper, so each tick runs on the UI thread, where onCdnOver can show its
     * dialog.
     */
    private static Handler mCdnHandler = new Handler(Looper.getMainLooper());
    /**
     * Each run takes one second off the quota while the current player plays, and it posts itself
     * again only while time remains. A pause, a stop or an unset quota therefore ends the chain
     * until startCdnCount posts it again. For example, a quota of 2 drops to 1 and reposts, then
     * drops to 0 and calls onCdnOver.
     */
    private static Runnable mCdnTick = new Runnable() {
        @Override
        public void run() {
            JZVideoPlayer player = JZVideoPlayerManager.getCurrentJzvd();
            // A negative quota means no limit, so the tick stops here without counting.
            if (player == null || player.currentState != CURRENT_STATE_PLAYING || mCdnRemainTime < 0) {
                return;
            }
            mCdnRemainTime--;
            if (mCdnRemainTime <= 0) {
                // A quota set to 0 gets past the check above and drops to -1 here, so it is
                // clamped back to 0 and ends playback on the first tick.
                mCdnRemainTime = 0;
                player.onCdnOver();
            } else {
                mCdnHandler.postDelayed(this, 1000);
            }
        }
    };

    public int currentState = CURRENT_STATE_NORMAL;
    public int currentScreen = SCREEN_WINDOW_NORMAL;
    private String mUrl;
    /**
     * When true, onPrepared starts from the position saved for this url instead of from 0.
     */
    private boolean mNeedSeek = false;
    /**
     * True from the start of playback until it ends, fails or is released.
     */
    private boolean mStarted = false;
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    /**
     * The normal player a full screen one took playback from; null for one made full screen.
     */
    private JZVideoPlayer mNormalPlayer;
    private OverCdnDialog mOverCdnDialog;

    public JZVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Called after every state change.
     */
    protected void onStateChanged() {
    }

    public static void setJzMediaListener(JZMediaListener listener) {
        mJzMediaListener = listener;
    }

    public static void setCdnRemainTime(long seconds) {
        mCdnRemainTime = seconds;
    }

    /**
     * Both extras are always 0, and nothing is sent while no listener is set.
     */
    private static void sendEvent(int what) {
        if (mJzMediaListener != null) {
            mJzMediaListener.onMediaEvent(what, 0, 0);
        }
    }

    /**
     * onStateChanged runs even when the new state equals the old one.
     */
    private void setState(int state) {
        currentState = state;
        onStateChanged();
    }

    /**
     * Only url and screen are kept. This resets the state without touching a MediaPlayer already
     * held.
     */
    public void setUp(String url, int screen, Object... title) {
        mUrl = url;
        currentScreen = screen;
        setState(CURRENT_STATE_NORMAL);
    }

    public void setNeedSeek(boolean needSeek) {
        mNeedSeek = needSeek;
    }

    public void startVideo() {
        // Releases the previous owner first, so its position is saved and it reports STOP.
        JZVideoPlayer current = JZVideoPlayerManager.getCurrentJzvd();
        if (current != null && current != this) {
            current.release();
        }
        // Releasing this player too means a replay always builds a fresh MediaPlayer.
        release();
        // Registered before preparing, so the static calls and the quota tick find this player.
        JZVideoPlayerManager.setCurrentJzvd(this);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        // The state is PREPARING before setDataSource, so a failure below moves it straight to
        // ERROR.
        setState(CURRENT_STATE_PREPARING);
        try {
            mMediaPlayer.setDataSource(mUrl);
            // The surface may not exist yet; in that case surfaceCreated attaches it later.
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("ZY", "player start failed " + mUrl, e);
            // Synchronous failures take the same path as asynchronous errors: the media is
            // released, the state becomes ERROR and the listener is told.
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The position is read only when mNeedSeek is set; a missing key gives 0, which means the
        // start.
        int position = mNeedSeek ? getSharedPreferences(getContext()).getInt(mUrl, 0) : 0;
        if (position > 0) {
            mp.seekTo(position);
        }
        mp.start();
        // mStarted becomes true only here, so a player released while still preparing saves no
        // position and reports no STOP.
        mStarted = true;
        setState(CURRENT_STATE_PLAYING);
        // The countdown restarts one second from now.
        startCdnCount();
        sendEvent(JZMediaListener.MEDIA_PREPARED);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A finished video drops its saved position, so the next play starts from the beginning.
        getSharedPreferences(getContext()).edit().remove(mUrl).apply();
        mStarted = false;
        releaseMedia();
        setState(CURRENT_STATE_AUTO_COMPLETE);
        sendEvent(JZMediaListener.MEDIA_COMPLETION);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("ZY", "player error " + what + ";" + extra);
        mStarted = false;
        releaseMedia();
        setState(CURRENT_STATE_ERROR);
        sendEvent(JZMediaListener.MEDIA_ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void pause() {
        // Pausing acts only from PLAYING, so repeated calls do nothing; the quota tick stops on
        // its next run because the state has changed.
        if (currentState == CURRENT_STATE_PLAYING) {
            mMediaPlayer.pause();
            // Saved after pausing, so the stored position is where playback stopped.
            saveProgress();
            setState(CURRENT_STATE_PAUSE);
            sendEvent(JZMediaListener.MEDIA_PAUSE);
        }
    }

    private void resume() {
        // Resuming acts only from PAUSE, the one state in which a paused MediaPlayer is still
        // held.
        if (currentState == CURRENT_STATE_PAUSE) {
            mMediaPlayer.start();
            setState(CURRENT_STATE_PLAYING);
            startCdnCount();
            sendEvent(JZMediaListener.MEDIA_RESUME);
        }
    }

    private static void startCdnCount() {
        // Removing before posting keeps a single pending tick, so a resume within the same second
        // does not count twice.
        mCdnHandler.removeCallbacks(mCdnTick);
        mCdnHandler.postDelayed(mCdnTick, 1000);
    }

    private void onCdnOver() {
        // Stops playback and saves the position before the dialog. The dialog is built once per
        // player and never shown twice at the same time.
        release();
        if (mOverCdnDialog == null) {
            mOverCdnDialog = new OverCdnDialog(getContext());
        }
        if (!mOverCdnDialog.isShowing()) {
            mOverCdnDialog.show();
        }
        sendEvent(JZMediaListener.MEDIA_OVER_CDN);
    }

    private void saveProgress() {
        // Only a started player saves, so the position of a player still preparing is never
        // overwritten with its current position.
        if (mMediaPlayer != null && mStarted) {
            getSharedPreferences(getContext()).edit().putInt(mUrl, mMediaPlayer.getCurrentPosition()).apply();
        }
    }

    private void releaseMedia() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Stops playback and keeps the view; a started player reports STOP.
     */
    private void release() {
        // Captured before mStarted is cleared, because STOP is reported only for a player that had
        // started.
        boolean wasStarted = mStarted;
        saveProgress();
        mStarted = false;
        releaseMedia();
        // Skipping an unchanged NORMAL state avoids another onStateChanged call.
        if (currentState != CURRENT_STATE_NORMAL) {
            setState(CURRENT_STATE_NORMAL);
        }
        if (wasStarted) {
            sendEvent(JZMediaListener.MEDIA_STOP);
        }
    }

    public boolean isFullScreenMode() {
        // Checks the current owner, not this instance.
        JZVideoPlayer current = JZVideoPlayerManager.getCurrentJzvd();
        return current != null && current.currentScreen == SCREEN_WINDOW_FULLSCREEN;
    }

    /**
     * The remote's keys, each acted on at its key up: OK on a playing normal player goes full
     * screen; in full screen OK pauses or resumes, left and right seek, and back leaves.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean fullScreen = currentScreen == SCREEN_WINDOW_FULLSCREEN;
        // In full screen every key counts as handled; otherwise only the OK keys do, so other keys
        // keep their usual meaning.
        boolean handled = fullScreen || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
        // Down and repeat events only report whether the key is handled; the action happens once,
        // on key up.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return handled;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (!fullScreen) {
                    if (currentState == CURRENT_STATE_PLAYING) {
                        enterFullScreen();
                    }
                } else if (currentState == CURRENT_STATE_PLAYING) {
                    pause();
                } else {
                    // In any state other than PLAYING this calls resume, which acts only from
                    // PAUSE.
                    resume();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (fullScreen && mMediaPlayer != null && mStarted) {
                    int step = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -SEEK_STEP : SEEK_STEP;
                    int position = mMediaPlayer.getCurrentPosition() + step;
                    // The target is clamped to the video. For example, left at 5000 ms gives
                    // -5000, which becomes 0; right near the end stops at the duration.
                    mMediaPlayer.seekTo(Math.max(0, Math.min(position, mMediaPlayer.getDuration())));
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                if (fullScreen) {
                    backPress();
                }
                break;
        }
        return handled;
    }

    private static Activity scanForActivity(Context context) {
        // Unwraps ContextWrappers until it reaches an Activity; a chain without an Activity ends
        // in a ClassCastException at the cast.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    private void showInWindow(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Added last to the activity's content view, filling it, so it covers the screen.
        content.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        currentScreen = SCREEN_WINDOW_FULLSCREEN;
        // Takes focus away from the normal player it covers.
        setFocusable(true);
        requestFocus();
        activity.setRequestedOrientation(FULLSCREEN_ORIENTATION);
    }

    /**
     * Moves playback, its state and the current player's place to another player.
     */
    private void handOver(JZVideoPlayer to) {
        // The MediaPlayer itself moves and is not prepared again, so playback carries on.
        to.mMediaPlayer = mMediaPlayer;
        to.mStarted = mStarted;
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(to);
            mMediaPlayer.setOnCompletionListener(to);
            mMediaPlayer.setOnErrorListener(to);
            // Callbacks and frames now reach the target. A new target may have no surface yet;
            // surfaceCreated attaches it when it has one.
            mMediaPlayer.setDisplay(to.mSurfaceHolder);
        }
        mMediaPlayer = null;
        mStarted = false;
        // The target takes the state before the source resets, and the source's onStateChanged
        // shows its idle look.
        to.setState(currentState);
        setState(CURRENT_STATE_NORMAL);
        JZVideoPlayerManager.setCurrentJzvd(to);
    }

    private void enterFullScreen() {
        Activity activity = scanForActivity(getContext());
        try {
            // Builds the same subclass through its public Context constructor; if that constructor
            // is missing, the error is logged and playback stays in the normal player.
            JZVideoPlayer player = getClass().getConstructor(Context.class).newInstance(activity);
            // Must come before handOver, because setUp resets the state to NORMAL and would
            // overwrite the state handed over.
            player.setUp(mUrl, SCREEN_WINDOW_FULLSCREEN);
            player.mNormalPlayer = this;
            handOver(player);
            player.showInWindow(activity);
        } catch (ReflectiveOperationException e) {
            Log.e("ZY", "enterFullScreen failed", e);
        }
    }

    private void quitFullScreen() {
        Activity activity = scanForActivity(getContext());
        ((ViewGroup) getParent()).removeView(this);
        activity.setRequestedOrientation(NORMAL_ORIENTATION);
        // A player opened by startFullscreen has no normal player, so its playback is stopped and
        // nobody owns playback afterwards.
        if (mNormalPlayer != null) {
            handOver(mNormalPlayer);
            // Focus returns to the normal player once the full screen view is gone.
            mNormalPlayer.requestFocus();
        } else {
            release();
            JZVideoPlayerManager.setCurrentJzvd(null);
        }
    }

    /**
     * Leaves full screen and returns true when a player is in it, else returns false.
     */
    public static boolean backPress() {
        JZVideoPlayer current = JZVideoPlayerManager.getCurrentJzvd();
        if (current != null && current.currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            current.quitFullScreen();
            return true;
        }
        return false;
    }

    public static void releaseAllVideos() {
        // leaving full screen hands playback back to the normal player, which is then the one to release
        backPress();
        // After backPress this is the normal player, or the only player when none was full screen.
        JZVideoPlayer current = JZVideoPlayerManager.getCurrentJzvd();
        if (current != null) {
            current.release();
            JZVideoPlayerManager.setCurrentJzvd(null);
        }
    }

    /**
     * A full screen player over the activity, playing at once.
     */
    public static void startFullscreen(Context context, Class cls, String url, Object... title) {
        Activity activity = scanForActivity(context);
        try {
            // cls must be a JZVideoPlayer subclass with a public Context constructor; any failure
            // is logged and nothing is shown.
            JZVideoPlayer player = (JZVideoPlayer) cls.getConstructor(Context.class).newInstance(activity);
            player.setUp(url, SCREEN_WINDOW_FULLSCREEN, title);
            // Added to the window before startVideo; its surface arrives later through
            // surfaceCreated.
            player.showInWindow(activity);
            player.startVideo();
        } catch (Exception e) {
            Log.e("ZY", "startFullscreen failed", e);
        }
    }

    /**
     * Pauses only a current player that is playing, and saves its position.
     */
    public static void goOnPlayOnPause() {
        JZVideoPlayer current = JZVideoPlayerManager.getCurrentJzvd();
        if (current != null) {
            current.pause();
        }
    }

    public static void goOnPlayOnResume() {
        JZVideoPlayer current = JZVideoPlayerManager.getCurrentJzvd();
        if (current != null) {
            current.resume();
        }
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PROGRESS_SP, Context.MODE_PRIVATE);
    }

    /**
     * Forgets where this url stopped; null forgets every url.
     */
    public static void clearSavedProgress(Context context, String url) {
        if (url == null) {
            getSharedPreferences(context).edit().clear().apply();
        } else {
            getSharedPreferences(context).edit().remove(url).apply();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept for later startVideo and handOver calls, and attached at once to a player that is
        // already running.
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the display; playback itself is not stopped here.
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }
}
