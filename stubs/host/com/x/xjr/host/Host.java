/*
 * Stand-in for the TV the app runs on: under Robolectric it starts the stub back end, launches
 * MainActivity, keeps the activity stack (launching what the app starts, handing results back),
 * presses remote keys with the focus moves a device's window makes, lets time pass, and reports
 * or draws the screen. The README's start and the tests both drive the app through it.
 */
package com.x.xjr.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.x.xjr.activities.MainActivity;
import com.x.xjr.constants.Constants;
import com.x.xjr.network.OkHttpUtils;
import com.x.xjr.stub.StubServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.jzvd.JZVideoPlayer;
import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    /**
     * Length the host's media player gives every video source.
     */
    public static final int VIDEO_LENGTH_MS = 300 * 1000;

    public final StubServer server;
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Intents the app sent to other apps, such as the package installer.
     */
    public final List<Intent> otherApps = new ArrayList<>();
    private int mToasts = 0;
    /**
     * Activities started for a result, which the one below gets when they finish.
     */
    private final List<Activity> mForResult = new ArrayList<>();

    /**
     * Starts the stub back end (serving updateDir when given) and points the app at it, as a new
     * process of the app would find things.
     */
    public Host(File updateDir) throws IOException {
        final long wallStart = System.currentTimeMillis() - SystemClock.uptimeMillis();
        server = new StubServer(() -> wallStart + SystemClock.uptimeMillis(), updateDir);
        server.start(0);
        Constants.ServerUrl = server.getBaseUrl();
        Constants.setConfigInfo(null);
        JZVideoPlayer.releaseAllVideos();
        JZVideoPlayer.setCdnRemainTime(-1);
        JZVideoPlayer.setJzMediaListener(null);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        int freeBlocks = (int) Math.min(Integer.MAX_VALUE, files.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(files, freeBlocks, freeBlocks, freeBlocks);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(VIDEO_LENGTH_MS, 0));
    }

    public MainActivity launch() {
        stack.add(Robolectric.buildActivity(MainActivity.class).setup());
        settle();
        return (MainActivity) top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Ends the app's activities, as when it exits; the back end stays.
     */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).pause().stop().destroy();
        }
        stack.clear();
    }

    /**
     * The dialogs on screen, the latest last.
     */
    public List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !shown.contains(dialog)) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /**
     * The app's own http client; null before its first request.
     */
    public static OkHttpClient appClient() {
        try {
            Field field = OkHttpUtils.class.getDeclaredField("mClientInstance");
            field.setAccessible(true);
            return (OkHttpClient) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean networkBusy() {
        OkHttpClient client = appClient();
        return client != null && client.dispatcher().runningCallsCount() > 0;
    }

    /**
     * Runs the main looper until nothing is due, no request is in flight, and other threads
     * (images, the update check) have had a moment to post their results.
     */
    public void settle() {
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            followActivities();
            if (networkBusy() || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = 0;
            } else {
                quiet++;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        if (top() != null) {
            draw();
        }
    }

    /**
     * Lets seconds pass on the app's clock: timers, playback and the quota move on.
     */
    public void waitSeconds(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
    }

    /**
     * Launches what the app started and, when the top activity finished, hands its result to the
     * one below.
     */
    private void followActivities() {
        Activity top = top();
        if (top == null) {
            return;
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
        if (started != null && started.getComponent() != null
                && started.getComponent().getPackageName().equals(top.getPackageName())) {
            stack.get(stack.size() - 1).pause();
            try {
                Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                stack.add(Robolectric.buildActivity(cls, started).setup());
                if (forResult != null && forResult.requestCode >= 0) {
                    mForResult.add(top());
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            stack.get(stack.size() - 2).stop();
        } else if (started != null) {
            otherApps.add(started);
            System.out.println("intent for another app: " + started + " data=" + started.getData() + " type=" + started.getType());
        }
        if (top.isFinishing() && stack.size() > 1) {
            ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
            finished.pause();
            Activity below = top();
            if (mForResult.remove(top)) {
                shadowOf(below).receiveResult(finished.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
            }
            stack.get(stack.size() - 1).restart().start().resume();
            finished.stop().destroy();
        }
    }

    /**
     * The window on top, whose callback (the dialog or activity) gets the keys: the latest
     * dialog's, else the top activity's.
     */
    private Window topWindow() {
        List<Dialog> dialogs = dialogs();
        return dialogs.isEmpty() ? top().getWindow() : dialogs.get(dialogs.size() - 1).getWindow();
    }

    /**
     * One press of a remote key to the window on top: the latest dialog, else the top activity.
     * An arrow whose key down nobody consumed moves focus as a device's window does. Then a
     * moment passes on the app's clock, as between two presses of a remote.
     */
    public void press(int keyCode) {
        Window window = topWindow();
        KeyEvent down = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, keyCode, 0);
        KeyEvent up = KeyEvent.changeAction(down, KeyEvent.ACTION_UP);
        boolean handled = window.getCallback().dispatchKeyEvent(down);
        int direction = direction(keyCode);
        if (!handled && direction != 0) {
            View focused = window.getCurrentFocus();
            if (focused != null) {
                View next = focused.focusSearch(direction);
                if (next != null) {
                    next.requestFocus(direction);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        window.getCallback().dispatchKeyEvent(up);
        // what the key sent is answered before the clock moves on
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
    }

    private static int direction(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return View.FOCUS_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return View.FOCUS_RIGHT;
            default:
                return 0;
        }
    }

    private static String name(View view) {
        if (view == null) {
            return "none";
        }
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                // an id made in code
            }
        }
        return view.getClass().getSimpleName();
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /**
     * The texts visible in a view tree, in drawing order.
     */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        texts(root, out);
        return out;
    }

    /**
     * What a person sees: the top activity, the focused view, the dialogs and the texts.
     */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity activity = top();
        sb.append("activity: ").append(activity.getClass().getSimpleName()).append('\n');
        View focus = topWindow().getCurrentFocus();
        sb.append("focus: ").append(name(focus));
        if (focus instanceof AdapterView && ((AdapterView<?>) focus).getSelectedView() != null) {
            sb.append(" [").append(String.join(" | ", texts(((AdapterView<?>) focus).getSelectedView()))).append(']');
        }
        sb.append('\n');
        for (Dialog dialog : dialogs()) {
            sb.append("dialog: ").append(dialog.getClass().getSimpleName()).append(": ")
                    .append(String.join(" | ", texts(dialog.getWindow().getDecorView()))).append('\n');
        }
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        sb.append("texts: ").append(String.join(" | ", texts(activity.getWindow().getDecorView())));
        return sb.toString();
    }

    /**
     * Draws a frame of the screen, the dialogs over the activity, as the display does; drawing
     * is what starts and moves animations such as the images' fade in.
     */
    private Bitmap draw() {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : dialogs()) {
            dialog.getWindow().getDecorView().draw(canvas);
        }
        return bitmap;
    }

    /**
     * A PNG of the screen.
     */
    public void shot(File file) throws IOException {
        Bitmap bitmap = draw();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
