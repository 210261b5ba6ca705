package com.x.xjr.utils;

import android.content.Context;

import com.x.xjr.R;

/**
 * 时长显示
 */
public class DateUtils {

    /**
     * A duration such as 3725 seconds reads "1小时2分5秒"; a zero part is left out, except 0
     * itself, which reads "0秒". A negative count gives null.
     */
    public static String secondToTime(int seconds, Context context) {
        if (seconds < 0) {
            return null;
        }
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (hour > 0) {
            sb.append(context.getString(R.string.time_hour, hour));
        }
        if (minute > 0) {
            sb.append(context.getString(R.string.time_minute, minute));
        }
        if (second > 0 || sb.length() == 0) {
            sb.append(context.getString(R.string.time_second, second));
        }
        return sb.toString();
    }
}
