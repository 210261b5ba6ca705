/*
 * Downloads a url with OkHttp into a local file, replacing any earlier content, and hands a saved
 * APK to the system installer. The download blocks the calling thread until the whole body is read
 * or fails.
 */
package com.x.xjr.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 升级下载与安装
 */
public class UpdateUtils {

    /**
     * One client is shared by every download.
     */
    private static OkHttpClient mClient = new OkHttpClient();

    /**
     * Downloads url over path from the start, on the calling thread. kind is what the caller
     * downloads: 0 the update json, 1 the APK. True only when the whole body was saved.
     */
    public static boolean downloadNotResume(Context context, String url, String path, int kind) {
        Log.v("ZY", "download kind " + kind + " " + url);
        Request request;
        try {
            // A malformed url makes the builder throw IllegalArgumentException, which is reported
            // as false.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            return false;
        }
        try (Response response = mClient.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            long length = response.body().contentLength();
            long saved = 0;
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(path, false)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    saved += read;
                }
            }
            // An unknown length (-1) accepts whatever arrived; otherwise every byte must have
            // arrived, so 1000 bytes saved of 1024 gives false.
            return length < 0 || saved == length;
        } catch (Exception e) {
            // An I/O failure after the file is opened leaves a partial file behind and returns
            // false.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Hands the APK to the system installer.
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an Activity start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
