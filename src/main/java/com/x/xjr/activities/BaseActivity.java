package com.x.xjr.activities;

import android.support.v4.app.FragmentActivity;

import com.x.xjr.network.OkHttpUtils;

/**
 * Base of the secondary screens; gives them the shared http client.
 */
public class BaseActivity extends FragmentActivity {

    protected OkHttpUtils mHttpClient = OkHttpUtils.getInstance();
}
