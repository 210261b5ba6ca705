/*
 * Process-wide holder of an Android Context and a version code. It gives typed read, write and
 * remove access to one private SharedPreferences file and converts between dp, px and sp. init
 * must run first: until a context is held, every setter and removeSp does nothing, and every
 * getter and converter returns its default or its input. The token read by OkHttpUtils and cleared
 * or written by BaseCallback is stored through these methods.
 */
package com.x.xjr.utils;

import android.content.Context;

/**
 * 上下文工具类
 */

public class ContextUtils {
    //获取SharedPreferences的文件名
    public static final String SP_DATA = "shared_data";
    /**
     * Created on the first getInstance call.
     */
    private static ContextUtils instance;
    private Object mSyncObj = new Object();
    /**
     * Stays 0 unless init receives a positive value; BaseCallback sends it as cver.
     */
    private int versionCode = 0;
    private Context context = null;

    private ContextUtils() {

    }

    public static ContextUtils getInstance() {
        if (instance == null) {
            instance = new ContextUtils();
        }
        return instance;
    }

    /**
     * While no context is held, a call stores the given context, even null, and the version code
     * if it is positive. Once a context is held, a call only swaps in a non-null context and
     * ignores versionCode.
     */
    public void init(Context context, int versionCode) {
        if (this.context == null) {
            this.context = context;
            if (versionCode > 0) {
                this.versionCode = versionCode;
            }
        } else if (context != null) {
            this.context = context;
        }
    }

    public void setSpString(String key, String value) {
        if (context != null) {
            // commit writes synchronously on the calling thread and its boolean result is ignored;
            // the other setters and removeSp work the same way.
            context.getSharedPreferences(SP_DATA, Context.MODE_PRIVATE).edit().putString(key, value).commit();
        }
    }

    public String getSpString(String key, String defValue) {
        String value = defValue;
        // A null or empty key returns defValue without opening the file; the other getters do not
        // check the key.
        if (context != null && key != null && !key.isEmpty()) {
            value = context.getSharedPreferences(SP_DATA, Context.MODE_PRIVATE).getString(key, defValue);
        }
        return value;
    }

    public long getSpLong(String key, long defValue) {
        long value = defValue;
        if (context != null) {
            value = context.getSharedPreferences(SP_DATA, Context.MODE_PRIVATE).getLong(key, defValue);
        }
        return value;
    }

    public void setSpLong(String key, long value) {
        if (context != null) {
            context.getSharedPreferences(SP_DATA, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
        }
    }

    public int getSpInteger(String key, int defValue) {
        int value = defValue;
        if (context != null) {
            value = context.getSharedPreferences(SP_DATA, Context.MODE_PRIVATE).getInt(key, defValue);
        }
        return value;
    }

    public void setSpInteger(String key, int value) {
        if (context != null) {
            context.getSharedPreferences(SP_DATA, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
        }
    }

    public void setSpBoolean(String key, boolean value) {
        if (context != null) {
            context.getSharedPreferences(SP_DATA, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
        }
    }

    public boolean getSpBoolean(String key, boolean defValue) {
        boolean value = defValue;
        if (context != null) {
            value = context.getSharedPreferences(SP_DATA, Context.MODE_PRIVATE).getBoolean(key, defValue);
        }
        return value;
    }

    public void removeSp(String key) {
        if (context != null) {
            context.getSharedPreferences(SP_DATA, Context.MODE_PRIVATE).edit().remove(key).commit();
        }
    }

    /**
     * Converts a dip value to pixels
     *
     * @param dip
     * @return px
     */
    public int convertDIP2PX(int dip) {
        // Without a context the input is returned unchanged, as in the other converters.
        int px = dip;
        if (context != null) {
            float density = context.getResources().getDisplayMetrics().density;
            // Adds 0.5 with the sign of dip before truncating, so the result rounds half away from
            // zero. At density 1.5, 3 dip gives (int)(0.5 + 4.5) = 5, and -3 dip gives (int)(-0.5
            // - 4.5) = -5.
            px = (int) ((dip >= 0 ? 1 : -1) * 0.5f + dip * density);
        }
        return px;
    }

    /**
     * Converts a px value to dp
     *
     * @param pxValue
     * @return dp
     */
    public int convertPx2Dp(int pxValue) {
        int dpValue = pxValue;
        if (context != null) {
            // The scale is densityDpi relative to 160, so 240 dpi gives 1.5 and 100 px becomes
            // round(66.67) = 67 dp.
            float scale = context.getResources().getDisplayMetrics().densityDpi / 160F;
            dpValue = Math.round(pxValue / scale);
        }
        return dpValue;
    }

    public float convertPx2Sp(int pxValue) {
        float spValue = pxValue;
        if (context != null) {

            // scaledDensity includes the user's font scale; the result is a float with no
            // rounding.
            float scale = context.getResources().getDisplayMetrics().scaledDensity;
            spValue = pxValue / scale;
        }
        return spValue;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public Context getContext() {
        return context;
    }
}
