package com.x.xjr.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    private static Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts the runnable to the main looper, so a worker thread can touch views, dialogs and
     * toasts.
     */
    public static void runOnUiThread(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
