/*
 * Defines the app's fixed values and small static helpers. It builds the server endpoint URLs by
 * adding a path and query to the mutable ServerUrl, and it defines request, menu and channel
 * identifiers. It also works out focus-border margins from drawable widths, hides the system bars,
 * checks whether the app's package is in the foreground, and keeps one ConfigInfo. All members are
 * static, so the URL base and the config are shared by the whole process.
 */
package com.x.xjr.constants;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.x.xjr.R;
import com.x.xjr.dataitems.ConfigInfo;

import java.util.List;

public class Constants {
    public static final String CHANNEL = "sf";
    public static final String PLATE_FORM = "001";
    public static final String DIM_ID = "dim_id";
    public static final String VIDEO_ID = "video_id";

    public static final int ON_LINE = 0;
    public static final int OFF_LINE = 1;

    public static final int ACTIVITY_RESULT_FAV_DEL = 100;
    /**
     * Page size for list requests.
     */
    public static final int PAGE_COUNT = 6;
    public static final int BORDER_PADDING_BLANK = 0;

    public static final int DEFAULT_CDN = 40;
    public static final int UNAUTHORIZED = 401;

    /**
     * Not final: each URL builder reads it at call time, so reassigning it redirects every URL
     * built afterwards. It must end with a slash because the builders append paths such as
     * "dimension" directly.
     */
    public static String ServerUrl = "https://video-api.example/xj2/tv/v1/";

    public static String getDimensionUrl() {
        return ServerUrl + "dimension";
    }

    public static String getReCommendUrl() {
        return ServerUrl + "recommend";
    }

    /**
     * @param dimId 传 -1 忽略, start传 -1 忽略.
     */
    public static String getVideoUrl(int dimId, int start) {
        // Optional filters go after the fixed limit parameter, each starting with &. dimId must be
        // above 0, so 0 is dropped too, while a start of 0 is kept. For example, getVideoUrl(5,
        // 12) gives ServerUrl + "video?limit=6&dim_id=5&start=12", and getVideoUrl(-1, -1) gives
        // only "video?limit=6".
        String subfix = "";
        if (dimId > 0) {
            subfix += "&dim_id=" + dimId;
        }
        if (start >= 0) {
            subfix += "&start=" + start;
        }
        return ServerUrl + "video?limit=" + PAGE_COUNT + subfix;
    }

    public static String getVideoDetail(int id) {
        return ServerUrl + "video/" + id;
    }

    /**
     * The paged list builders share this pattern: start is passed through unchecked and limit is
     * PAGE_COUNT, so getHistoryUrl(12) ends in "history?start=12&limit=6".
     */
    public static String getHistoryUrl(int requestStart) {
        return ServerUrl + "history?start=" + requestStart + "&limit=" + PAGE_COUNT;
    }

    public static String postHistoryUrl() {
        return ServerUrl + "history";
    }

    public static String getRecordUrl(int requestStart) {
        return ServerUrl + "my/list?start=" + requestStart + "&limit=" + PAGE_COUNT;
    }

    public static String getHotUrl(int requestStart) {
        return ServerUrl + "video/hot?start=" + requestStart + "&limit=" + PAGE_COUNT;
    }

    public static String getTodayTimelenUrl() {
        return ServerUrl + "my/today";
    }

    public static String getConfigUrl() {
        return ServerUrl + "config";
    }

    public static String getFavoriteUrl(int requestStart) {
        return ServerUrl + "fav?start=" + requestStart + "&limit=" + PAGE_COUNT;
    }

    public static String getLoginUrl() {
        return ServerUrl + "passport/login";
    }

    public static String postFavUrl() {
        return ServerUrl + "fav";
    }

    public static String deleteFavUrl(int id) {
        return ServerUrl + "fav/" + id;
    }

    public static String getMessage() {
        return ServerUrl + "message/list";
    }

    public enum REQUEST_TYPE {
        REQUEST_GET_MENU,
        REQUEST_GET_RECOMMEND,
        REQUEST_GET_MESSAGE,
        REQUEST_GET_VIDEO_LIST,
        REQUEST_GET_RECORD_LIST,
        REQUEST_GET_HOT_LIST,
        REQUEST_GET_HISTORY_LIST,
        REQUEST_GET_FAVORITE_LIST,
        REQUEST_GET_TIME_LEN,
        REQUEST_POST_LOGIN,
        REQUEST_GET_VIDEO_DETAIL,
        REQUEST_POST_FAV_SAVE,
        REQUEST_DELETE_FAV,
        REQUEST_GET_CONFIG,
        REQUEST_POST_HISTORY,
    }

    public enum MENU_STATUS {
        MENU_STATUS_NORMAL,
        MENU_STATUS_SELECTED,
        MENU_STATUS_FOCUSED,
    }

    public enum MENU_ITEM_TYPE {
        MENU_ITEM_NONE,
        MENU_ITEM_SUGGEST,
        MENU_ITEM_EXERCISE,
        MENU_ITEM_LENGTH,
        MENU_ITEM_CATEGORY,
        MENU_ITEM_MYHOME,
    }

    public static final int SCROLL_BORDER_IMG_WIDTH = 228;
    public static final int SCROLL_BORDER_MARGIN_FACTOR = 47;

    public static final int SUB_MENU_PREFIX = 1000;
    public static final int MAIN_MENU_PREFIX = 100;

    public static final int MSG_REFRESH_DOWNUP_ARROW = 101;
    public static final int MSG_SHOW_FOCUSVIEW = 102;
    public static final int MSG_REPAINT_FOCUS = 103;

    /**
     * Channel ids are negative, so they cannot clash with a dimension id, which getVideoUrl only
     * sends when it is above 0.
     */
    public static final int CHANNEL_HOME_ID = -2;
    public static final int CHANNEL_ALL_ID = -3;
    public static final int CHANNEL_SUGGEST_ID = -1;
    public static final int CHANNEL_CHARTS_ID = -4;
    public static final int CHANNEL_HISTORY_ID = -5;
    public static final int CHANNEL_FAVORITE_ID = -6;
    public static final int CHANNEL_VIDEO_DETAIL_ID = -7;
    public static final int CHANNEL_HISTORY_DETAIL_ID = -8;
    public static final int CHANNEL_FAVORITE_DETAIL_ID = -9;
    public static final int CHANNEL_VIDEOLIST_ID = -10;
    public static final int CHANNEL_DETAIL_ID = -11;
    public static final int CHANNEL_NONE = -1000;

    private static final String FRONT_PACKAGE_NAME = "com.x.xjr";

    /**
     * Process-wide ConfigInfo written by setConfigInfo and read by getConfigInfo; it is null until
     * the first set, so readers must handle null.
     */
    private static ConfigInfo mConfigInfo = null;

    /**
     * Scales the nav_focus intrinsic width by 47/228 in int arithmetic, so the fraction is cut off
     * before widening to float. A width of 300 gives 14100 / 228 = 61, not 61.84, and a drawable
     * with no intrinsic width reports -1, which yields 0.
     */
    public static float getBorderMargin(Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.nav_focus);
        return drawable.getIntrinsicWidth() * SCROLL_BORDER_MARGIN_FACTOR / SCROLL_BORDER_IMG_WIDTH;
    }

    /**
     * Takes 20% of the small_video_focus width, truncated as an int: a width of 123 gives 2460 /
     * 100 = 24.
     */
    public static float getSmallVideoBorderMargin(Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.small_video_focus);
        return drawable.getIntrinsicWidth() * 20 / 100;
    }

    /**
     * Same int scaling with ratio 20/129 on focus_1, so a width of 258 gives 40.
     */
    public static float getChartBorderMargin(Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.focus_1);
        Log.v("ZY", "intrinsicWidth " + drawable.getIntrinsicWidth());
        return drawable.getIntrinsicWidth() * 20 / 129;
    }

    /**
     * Does nothing for a null activity or on API levels up to HONEYCOMB. Below KITKAT it hides
     * only the navigation bar, which Android shows again on the next user touch. From KITKAT on,
     * the fullscreen and sticky immersive flags make the bars hide again after the user swipes
     * them in.
     */
    public static void hideSystemNavigationBar(Activity act) {
        if (act != null) {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB
                    && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                Log.v("STATUS_BAR", "hide navigationBar ");
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                act.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                Log.v("STATUS_BAR", "hide navigationBar 2");
            }
        }
    }

    /**
     * True only when context is non-null and the top app name equals the package constant,
     * ignoring case. The null check runs first, so getTopAppName never gets a null context from
     * here, and an empty name reads as not in front.
     */
    public static boolean isActivityFront(Context context) {
        if (context != null && FRONT_PACKAGE_NAME.equalsIgnoreCase(getTopAppName(context))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * From LOLLIPOP on, it uses the first foreground process name; before that, it reads the top
     * activity package of the most recent task. Any exception, such as get(0) on an empty task
     * list, is printed and leaves the result as an empty string.
     */
    public static String getTopAppName(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String strName = "";
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                strName = getLollipopFGAppPackageName(context);
            } else {
                strName = mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("ZY", "getTopPackageName is " + strName);
        return strName;
    }

    /**
     * Gives an empty string when the list is empty, when no process is foreground, or when
     * anything throws, which includes calling size() on a null list.
     */
    private static String getLollipopFGAppPackageName(Context ctx) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> tasks = mActivityManager.getRunningAppProcesses();
                if (tasks.size() == 0) {
                    return "";
                }
                for (ActivityManager.RunningAppProcessInfo ti : tasks) {
                    // The first foreground process in the list wins.
                    if (ti.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return ti.processName;
                    }
                }
                return "";
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }

    public static void setConfigInfo(ConfigInfo aConfigInfo) {
        mConfigInfo = aConfigInfo;
    }

    public static ConfigInfo getConfigInfo() {
        return mConfigInfo;
    }
}
