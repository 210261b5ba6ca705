/*
 * Holds two public string constants, the keys "vcode" and "token".
 */
package com.x.xjr.constants;

public class SharedPreferenceConstant {
    public static final String VERSION_CODE = "vcode";
    public static final String TOKEN = "token";
}
