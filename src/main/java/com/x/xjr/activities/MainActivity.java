/*
 * Runs the main screen, which has a menu on the left and a fragment content area on the right. On
 * start it drops the saved token if the app version changed, logs in to get a new token when none
 * is stored, and then loads the menu, today's used time and the config. The config reply starts a
 * background self-update check. That check downloads a JSON manifest and an APK, verifies the
 * APK's MD5 and signing certificates, and shows an upgrade dialog on the UI thread. Menu
 * selections become fragment swaps through switchMenu. Requests share one waiting dialog, one
 * network-error dialog and the ConfigInfo held by Constants.
 */
package com.x.xjr.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.x.xjr.R;
import com.x.xjr.constants.CommonResultBean;
import com.x.xjr.constants.CommonResultListBean;
import com.x.xjr.constants.Constants;
import com.x.xjr.constants.SharedPreferenceConstant;
import com.x.xjr.dataitems.ConfigInfo;
import com.x.xjr.dataitems.MenuItemInfo;
import com.x.xjr.dataitems.TokenInfo;
import com.x.xjr.dialog.NetworkErrorDialog;
import com.x.xjr.dialog.UpgradeDialog;
import com.x.xjr.dialog.WaitProgressDialog;
import com.x.xjr.fragment.BaseFragment;
import com.x.xjr.fragment.HomeDataGenerator;
import com.x.xjr.interfaces.BackHandleInterface;
import com.x.xjr.interfaces.LoadMenuDataInterface;
import com.x.xjr.interfaces.MenuSwitchListener;
import com.x.xjr.interfaces.TimeChangeListener;
import com.x.xjr.network.BaseCallback;
import com.x.xjr.network.OkHttpUtils;
import com.x.xjr.utils.ContextUtils;
import com.x.xjr.utils.DateUtils;
import com.x.xjr.utils.DeviceUtils;
import com.x.xjr.utils.ThreadUtils;
import com.x.xjr.utils.UpdateUtils;
import com.x.xjr.utils.VersionUtils;
import com.x.xjr.views.Menus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

/**
 * Acts as the menu view's switch listener, the fragments' back and focus host, the receiver of
 * time changes and the target of NetworkErrorDialog.setLoadMenuData. That dialog gets the flag
 * true from the menu request and false from the login request.
 */
public class MainActivity extends FragmentActivity implements MenuSwitchListener,
        BackHandleInterface, TimeChangeListener, LoadMenuDataInterface {

    private Menus mMenus = null;
    private FrameLayout mContent = null;
    private OkHttpUtils mHttpClient = OkHttpUtils.getInstance();
    /**
     * Fragments keyed by channel id, as built by HomeDataGenerator. Several menu ids resolve to
     * the same instance, so one fragment can be reused under different logical ids.
     */
    private HashMap<Integer, BaseFragment> mFragmensts;
    /**
     * Together with mCurrentId, decides whether a switchMenu call replaces the fragment, reloads
     * it or does nothing.
     */
    private BaseFragment mCurrentFragments = null;
    /**
     * Holds the logical id from switchMenu. For a menu item with a sub menu it holds
     * mMenus.getCurrentIndex() instead.
     */
    private int mCurrentId = Constants.CHANNEL_NONE;
    private boolean isSaved = false;
    /**
     * True from the start of a menu request until it fails, errors or succeeds. It blocks a second
     * menu request but not the time and config requests.
     */
    private boolean isLoading = false;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * -1 means no stored focus target. It is reset whenever a different fragment replaces the
     * content, and set through setFragmentFocusId.
     */
    private int mRightFragmentFocusId = -1;
    /**
     * Read once in onCreate. It is compared with the stored version, sent as cver at login, stored
     * beside the token and compared with the manifest's iver.
     */
    private int versionCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);// 背景透明
        versionCode = VersionUtils.getVersionCode(this);
        // ContextUtils has to be initialised before the shared-preference reads and removals
        // below.
        ContextUtils.getInstance().init(this,versionCode);
        int vcode = ContextUtils.getInstance().getSpInteger(SharedPreferenceConstant.VERSION_CODE,0);
        // The token is dropped when no version was ever stored (the default 0) or the stored
        // version differs. Example: stored 12, running 13, so the token is removed and init() sees
        // null and logs in again.
        if(vcode == 0){
            ContextUtils.getInstance().removeSp(SharedPreferenceConstant.TOKEN);
        }else{
            if(vcode != versionCode){
                ContextUtils.getInstance().removeSp(SharedPreferenceConstant.TOKEN);
            }
        }
        // Runs after the token cleanup so its token check sees the result.
        init();
        // The display metrics are only logged and have no effect on layout.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;    // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
        int densityDPI = dm.densityDpi;    // 屏幕密度（每寸像素：120/160/240/320）
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;
        Log.e("  DisplayMetrics", "xdpi=" + xdpi + "; ydpi=" + ydpi);
        Log.e("  DisplayMetrics", "density=" + density + "; densityDPI=" + densityDPI);
    }

    private void init() {
        mContent = (FrameLayout) findViewById(R.id.content);
        mMenus = (Menus) findViewById(R.id.menu);
        mTimeLen = (TextView) findViewById(R.id.time_len);
        mFragmensts = HomeDataGenerator.getFragments("Home");
        Constants.hideSystemNavigationBar(this);
        // With no token the login runs first and calls loadMenuData itself on success. Otherwise
        // the menu loads straight away with the stored token.
        String token =  ContextUtils.getInstance().getSpString(SharedPreferenceConstant.TOKEN,null);
        if (token == null) {
            getToken();
        } else {
            loadMenuData();
        }

        mMenus.setMenuSwitchListener(this);

    }

    @Override
    public void switchMenu(String tag, int id, boolean isSubMenu) {
        if (mMenus != null) {
            // 如果不是从二级菜单直接切换 则左侧菜单切换 否则 只切换二级菜单
            if (!isSubMenu && mMenus.switchMenu(tag, id)) {
                // Runs only when the main menu accepted the switch. The content's left margin is
                // widened to value_330 when the item has a sub menu, otherwise value_201, so the
                // content clears the visible menu columns.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContent
                        .getLayoutParams();
                if (mMenus.hasSubMen(id)) {
                    int v = getResources()
                            .getDimensionPixelOffset(
                                    R.dimen.value_330);
                    params.leftMargin = v;
                }else{
                    int v = getResources()
                            .getDimensionPixelOffset(
                                    R.dimen.value_201);
                    params.leftMargin = v;
                }
            } else if (isSubMenu) {
                // 直接切换二级菜单
                mMenus.setSubMenuId(id);
            }
            int tempId = id;
            BaseFragment fragment = null;
            // Several ids share one fragment. All and unknown ids both use the video list. Home
            // reuses the charts fragment and is recorded as charts, so moving between the two
            // counts as no change. Under default, tempId keeps the raw id.
            switch (id) {
                case Constants.CHANNEL_FAVORITE_ID:
                    fragment = mFragmensts.get(Constants.CHANNEL_FAVORITE_ID);
                    tempId = Constants.CHANNEL_FAVORITE_ID;
                    break;
                case Constants.CHANNEL_HISTORY_ID:
                    fragment = mFragmensts.get(Constants.CHANNEL_HISTORY_ID);
                    tempId = Constants.CHANNEL_HISTORY_ID;
                    break;
                case Constants.CHANNEL_CHARTS_ID:
                    fragment = mFragmensts.get(Constants.CHANNEL_CHARTS_ID);
                    tempId = Constants.CHANNEL_CHARTS_ID;
                    break;
                case Constants.CHANNEL_ALL_ID:
                    fragment = mFragmensts.get(Constants.CHANNEL_VIDEOLIST_ID);
                    tempId = Constants.CHANNEL_ALL_ID;
                    break;
                case Constants.CHANNEL_HOME_ID:
                    fragment = mFragmensts.get(Constants.CHANNEL_CHARTS_ID);
                    tempId = Constants.CHANNEL_CHARTS_ID;
                    break;
                case Constants.CHANNEL_SUGGEST_ID:
                    fragment = mFragmensts.get(Constants.CHANNEL_SUGGEST_ID);
                    tempId = Constants.CHANNEL_SUGGEST_ID;
                    break;

                default:
                    fragment = mFragmensts.get(Constants.CHANNEL_VIDEOLIST_ID);
                    break;
            }
            // The fragment is only touched when the fragment or the logical id changes.
            // Re-selecting the same id does nothing, and mCurrentId starts at CHANNEL_NONE so the
            // first switch always passes.
            if (fragment != null
                    && (fragment != mCurrentFragments
                    || mCurrentId != tempId)) {
                if (fragment != null
                        && this instanceof FragmentActivity) {
                    // Same fragment under a new logical id, such as the video list moving from All
                    // to another channel: it is reused and told to load data for the current menu
                    // index instead of being replaced.
                    if (fragment == mCurrentFragments) {
                        fragment.loadData(mMenus.getCurrentIndex());
                    } else {
                        // A different fragment starts with no stored focus target and gets the
                        // current menu index as its DIM_ID argument.
                        mRightFragmentFocusId = -1;
                        Bundle args = new Bundle();
                        args.putInt(Constants.DIM_ID, mMenus.getCurrentIndex());
                        fragment.setArguments(args);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                        ft.replace(R.id.content, fragment);
                        // commitAllowingStateLoss does not throw when the replace happens after
                        // onSaveInstanceState, unlike commit.
                        ft.commitAllowingStateLoss();
                    }
                }
                mCurrentFragments = fragment;
                // When the item has a sub menu, the menu index is stored instead of tempId, and
                // the next comparison above uses that index.
                if (mMenus.hasSubMen(id)) {
                    mCurrentId = mMenus.getCurrentIndex();
                } else {
                    mCurrentId = tempId;
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks that the activity's state has been saved.
        isSaved = true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 左右键聚焦到二级菜单的特殊处理
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
                    && mMenus.isMainFocusedAndHasSub()) {
                boolean handled = mMenus
                        .subFocus();
                if (handled) {
                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                    && mMenus.isSubFocused()) {
                mMenus
                        .mainFocus();
                return true;
            }
        }
        boolean b = false;
        if (mMenus.menuItemFocused() || mCurrentFragments == null
                || !mCurrentFragments.dispatchKeyEvent(event)) {
            b = super.dispatchKeyEvent(event);
        }else{
            b = true;
        }
        return b;
    }

    /**
     * Set by fragments through setSelectedFragment. It gets the first chance to consume a back
     * press.
     */
    private BaseFragment mBackHandedFragment;

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        mBackHandedFragment = selectedFragment;
    }

    @Override
    public <T> void switchFragment(int key, T object) {
    }

    @Override
    public void setFragmentFocusId(int id) {
        // Stores the focus id and passes it to the menu. The flag is computed against the fragment
        // registered for CHANNEL_SUGGEST_ID.
        mRightFragmentFocusId = id;
        BaseFragment fragment = mFragmensts.get(Constants.CHANNEL_SUGGEST_ID);
        // The flag is true only while the recommend fragment is shown.
        if(mCurrentFragments == fragment){
            mMenus.setMainNextRightFocus(mRightFragmentFocusId,true);
        }else{
            mMenus.setMainNextRightFocus(mRightFragmentFocusId,false);
        }
    }

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast.
     */
    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        if (mBackHandedFragment == null
                || !mBackHandedFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (System.currentTimeMillis() - exitTime > 2000) {
                    Toast.makeText(this,
                            getString(R.string.press_again_toexit),
                            Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    super.onBackPressed();
                    mHttpClient.cancelCall(null);
                }
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Filled in init(). The time callbacks check it for null before writing to it.
     */
    private TextView mTimeLen;
    /**
     * The dialogs are created on first use and then reused. The waiting dialog is shared by the
     * login and menu requests.
     */
    private WaitProgressDialog mWaitDailog;
    private UpgradeDialog mUpgradeDialog;
    /**
     * Shared by the login and menu requests. Its setLoadMenuData flag is set only when it is
     * created, so whichever request first creates it fixes the flag.
     */
    private NetworkErrorDialog mNetworkErrorDialog;

    @Override
    public void loadMenuData() {
        if (!isLoading) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                return;
            }
            if(!Constants.isActivityFront(this)){
                return;
            }
            // A retry hides any error dialog left from an earlier failure before the waiting
            // dialog appears.
            if( mNetworkErrorDialog != null && mNetworkErrorDialog.isShowing()){
                mNetworkErrorDialog.hide();
            }
            isLoading = true;
            if (mWaitDailog == null) {
                mWaitDailog = new WaitProgressDialog(this);
            }
            if (mWaitDailog != null && !mWaitDailog.isShowing()) {
                mWaitDailog.show();
            }
            mHttpClient.get(Constants.getDimensionUrl(), Constants.REQUEST_TYPE.REQUEST_GET_MENU, new BaseCallback<CommonResultListBean<MenuItemInfo>>() {
                @Override
                public void onRequestBefore() {
                }

                @Override
                public void onFailure(Request request, Exception e, Constants.REQUEST_TYPE type) {
                    // A failed transfer and a server error are handled alike: the waiting dialog
                    // goes away, the loading flag clears so a retry can start, and the error
                    // dialog is shown.
                    if (mWaitDailog != null && mWaitDailog.isShowing()) {
                        mWaitDailog.dismiss();
                    }
                    isLoading = false;
                    if (mNetworkErrorDialog == null) {
                        mNetworkErrorDialog = new NetworkErrorDialog(MainActivity.this);
                        mNetworkErrorDialog.setLoadMenuData(MainActivity.this,true);
                    }
                    if (!mNetworkErrorDialog.isShowing()) {
                        mNetworkErrorDialog.show();
                    }
                }

                @Override
                public void onSuccess(Response response, CommonResultListBean<MenuItemInfo> menuItemInfos, Constants.REQUEST_TYPE type) {
                    if (mNetworkErrorDialog != null && mNetworkErrorDialog.isShowing()) {
                        mNetworkErrorDialog.hide();
                    }
                    if (mWaitDailog != null && mWaitDailog.isShowing()) {
                        mWaitDailog.dismiss();
                    }
                    // The menu receives the list from the reply's data. The loading flag clears
                    // only after that.
                    mMenus.setMenuItemInfo(menuItemInfos.getData());
                    isLoading = false;
                    }

                @Override
                public void onError(Response response, int errorCode, String msg, Constants.REQUEST_TYPE type) {
                    super.onError(response, errorCode, msg, type);
                    if (mWaitDailog != null && mWaitDailog.isShowing()) {
                        mWaitDailog.dismiss();
                    }
                    isLoading = false;
                    if (mNetworkErrorDialog == null) {
                        mNetworkErrorDialog = new NetworkErrorDialog(MainActivity.this);
                        mNetworkErrorDialog.setLoadMenuData(MainActivity.this,true);
                    }
                    if (!mNetworkErrorDialog.isShowing()) {
                        mNetworkErrorDialog.show();
                    }
                }
            });
        }
        // Sent on every call that passes the destroyed and front checks, so each retry also
        // refreshes the used time and the config.
        loadHomeTimeLengData();
        loadConfigData();
    }

    /**
     * The reply's data is a number of seconds held as a string. It is shown through
     * DateUtils.secondToTime and stored as ConfigInfo's used value; a ConfigInfo is created if
     * none exists. Example: "3600" becomes 3600, which is stored as used. A null or non-numeric
     * value makes parseInt throw, and the empty catch leaves both the label and the config
     * unchanged.
     */
    private void loadHomeTimeLengData(){
        mHttpClient.get(Constants.getTodayTimelenUrl(), Constants.REQUEST_TYPE.REQUEST_GET_TIME_LEN, new BaseCallback<CommonResultBean<String>>() {
            @Override
            public void onRequestBefore() {
            }

            @Override
            public void onFailure(Request request, Exception e, Constants.REQUEST_TYPE type) {
            }

            @Override
            public void onSuccess(Response response, CommonResultBean<String> dayInfo, Constants.REQUEST_TYPE type) {
                if(dayInfo != null){
                    String time = dayInfo.getData();
                    try{
                        int today  = Integer.parseInt(time);
                        if(mTimeLen!= null) {
                            String todayStr = DateUtils.secondToTime(today,MainActivity.this);
                            if(todayStr != null){
                                mTimeLen.setText(todayStr);
                            }
                        }
                        ConfigInfo configInfo = Constants.getConfigInfo();
                        if(configInfo == null){
                            configInfo = new ConfigInfo();
                        }
                        configInfo.setUsed(today);
                        Constants.setConfigInfo(configInfo);
                    }catch (Exception e){

                    }
                }
            }

            @Override
            public void onError(Response response, int errorCode, String msg, Constants.REQUEST_TYPE type) {
                super.onError(response, errorCode, msg, type);
            }
        });
    }

    public void menuFocus(){
        mMenus.focus();
    }

    @Override
    public void getToken() {
        if (mWaitDailog == null) {
            mWaitDailog = new WaitProgressDialog(this);
        }
        if (mWaitDailog != null && !mWaitDailog.isShowing()) {
            mWaitDailog.show();
        }
        Map<String, String> params = new HashMap<String, String>();// 封装post参数
        try {
            params.put("dev_mac", DeviceUtils.getMac());
        } catch (SocketException e) {
            e.printStackTrace();
        }
        params.put("platform", Constants.PLATE_FORM);
        params.put("channel", Constants.CHANNEL);
        params.put("cver", versionCode+"");
        OkHttpUtils.getInstance().post(Constants.getLoginUrl(), Constants.REQUEST_TYPE.REQUEST_POST_LOGIN, params, new BaseCallback<CommonResultBean<TokenInfo>>() {
            @Override
            public void onRequestBefore() {
            }

            @Override
            public void onFailure(Request request, Exception e, Constants.REQUEST_TYPE type) {
                if (mWaitDailog != null && mWaitDailog.isShowing()) {
                    mWaitDailog.dismiss();
                }
                if (mNetworkErrorDialog == null) {
                    mNetworkErrorDialog = new NetworkErrorDialog(MainActivity.this);
                    mNetworkErrorDialog.setLoadMenuData(MainActivity.this,false);
                }
                if (!mNetworkErrorDialog.isShowing()) {
                    mNetworkErrorDialog.show();
                }
            }

            @Override
            public void onSuccess(Response response, CommonResultBean<TokenInfo> tokenInfo, Constants.REQUEST_TYPE type) {
                // With a token the waiting dialog is not dismissed on this path. loadMenuData()
                // finds it already showing and dismisses it when the menu request ends. A reply
                // without a token is handled as an error.
                if(tokenInfo != null){
                    TokenInfo info = tokenInfo.getData();
                    if(info != null){
                        String token = info.getToken();
                        if(token != null && !token.isEmpty()){
                            Log.v("ZY","token received;vcode "+versionCode);
                            ContextUtils.getInstance().setSpString(SharedPreferenceConstant.TOKEN,token);
                            // Storing the version beside the token lets onCreate keep this token
                            // on the next start of the same version.
                            ContextUtils.getInstance().setSpInteger(SharedPreferenceConstant.VERSION_CODE,versionCode);
                            loadMenuData();
                            return;
                        }
                    }
                }
                // A reply with no data or an empty token goes to the error path with the HTTP
                // status code and no message. That dismisses the waiting dialog and shows the
                // error dialog.
                onError(response, response.code(), null, type);
            }

            @Override
            public void onError(Response response, int errorCode, String msg, Constants.REQUEST_TYPE type) {
                if (mWaitDailog != null && mWaitDailog.isShowing()) {
                    mWaitDailog.dismiss();
                }
                if (mNetworkErrorDialog == null) {
                    mNetworkErrorDialog = new NetworkErrorDialog(MainActivity.this);
                    mNetworkErrorDialog.setLoadMenuData(MainActivity.this,false);
                }
                if (!mNetworkErrorDialog.isShowing()) {
                    mNetworkErrorDialog.show();
                }
            }
        });
    }

    /**
     * On success, if no ConfigInfo exists, the received object itself becomes the shared one.
     * Otherwise only cdn and upgrade are copied in, so the used value set by the time requests
     * survives. Each successful reply then starts an update check with its whole-upgrade URL.
     */
    private void loadConfigData(){
        mHttpClient.get(Constants.getConfigUrl(), Constants.REQUEST_TYPE.REQUEST_GET_CONFIG, new BaseCallback<CommonResultBean<ConfigInfo>>() {
            @Override
            public void onRequestBefore() {
            }

            @Override
            public void onFailure(Request request, Exception e, Constants.REQUEST_TYPE type) {
            }

            @Override
            public void onSuccess(Response response, CommonResultBean<ConfigInfo> configInfo, Constants.REQUEST_TYPE type) {
                if(configInfo != null){
                    ConfigInfo info  = configInfo.getData();
                    if(info != null){
                        Log.v("ZY","cdn remain "+info.getCdn());
                        ConfigInfo conf = Constants.getConfigInfo();
                        if(conf == null){
                            Constants.setConfigInfo(info);
                        }else{
                            conf.setCdn(info.getCdn());
                            conf.setUpgrade(info.getUpgrade());
                        }
                        updateCheckOrRun(info.getWholeUpgrade());
                    }
                }
            }

            @Override
            public void onError(Response response, int errorCode, String msg, Constants.REQUEST_TYPE type) {
                super.onError(response, errorCode, msg, type);
            }
        });
    }

    @Override
    public void timeChange(int today) {
        if(mTimeLen!= null) {
            String time = DateUtils.secondToTime(today,this);
            ConfigInfo config = Constants.getConfigInfo();
            if(time != null){
                if(config != null) {
                    config.setUsed(today);
                }
                mTimeLen.setText(time);
            }else if(config != null){
                config.setUsed(0);
            }
            if(config != null) {
                Log.v("ZY","getConfigRemain "+Constants.getConfigInfo().getRemain());
            }
        }
    }

    @Override
    public void setCdnOver() {
        ConfigInfo config = Constants.getConfigInfo();
        if(config != null) {
            int cdn = config.getCdn();
            config.setUsed(cdn * 60);
            if(mTimeLen!= null) {
                String time = DateUtils.secondToTime(cdn * 60,this);
                if(time != null){
                    mTimeLen.setText(time);
                }
            }
        }
    }

    @Override
    public boolean isUpdateDialogShow() {
        return mUpgradeDialog != null && mUpgradeDialog.isShowing();
    }

    private Thread updateThread;
    /**
     * Starts a new thread on each call, and the field keeps only the latest one. The downloads and
     * file reads in checkForSelfUpdate stay off the UI thread.
     */
    public void updateCheckOrRun(final String url){
        updateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                checkForSelfUpdate(url);
            }
        });

        updateThread.start();
    }

    /**
     * Runs on the update thread. It downloads the manifest to update.json in the self-update
     * directory, parses it as a JSON array and picks the entry with the highest iver. When that
     * iver is above the running version, it makes sure update.apk matches the entry's md5 and this
     * app's signers before the dialog is offered. An exception anywhere after the manifest
     * download is caught and printed, which ends the check.
     */
    private void checkForSelfUpdate(String jsonUrl) {
        Log.v("ZY","getUpdateJsonUrl is "+jsonUrl);
        if(jsonUrl == null || jsonUrl.isEmpty()){
            return;
        }
        String selfUpdateDirPath = DeviceUtils.getSelfUpdateDirPath(this);
        if (selfUpdateDirPath == null) {
            return;
        }
        String jsonPath = selfUpdateDirPath + "/" + "update.json";
        String apkPath = selfUpdateDirPath + "/" + "update.apk";
        boolean res= UpdateUtils.downloadNotResume(MainActivity.this,jsonUrl,jsonPath,0);
        if(!res){
            Log.i("ZY",  "download update.json error, exit update...");
        }else{
            try {
                String input = FileUtils.readFileToString(new File(jsonPath),"UTF-8");
                if (input != null && input.length() > 0) {
                    Log.i("ZY", "download update.json  " + input);
                    JSONArray array = JSON.parseArray(input);

                    if (array != null && array.size() > 0) {
                        // Example: iver values 5, 9 and 7 give maxVer 9 at index 1. If no entry
                        // has an iver above 0, index 0 is used. A missing iver fails on unboxing
                        // and ends the check through the catch.
                        int maxVerIndex = 0;
                        int maxVer = 0;
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            if (obj != null) {
                                int code = obj.getInteger("iver");
                                if (code > maxVer) {
                                    maxVer = code;
                                    maxVerIndex = i;
                                }
                            }
                        }
                        JSONObject obj = array.getJSONObject(maxVerIndex);
                        Log.v("ZY", "iver is " + obj.getInteger("iver") + ";versionCode " + versionCode);
                        if (obj.getInteger("iver") > versionCode) {
                            Log.v("ZY", "maxver is " + obj.getInteger("iver"));
                            String apkUrl = obj.getString("url");
                            String desc = obj.getString("desc");
                            String cver = obj.getString("cver");
                            String md5 = obj.getString("md5");
                            // An entry without md5 is ignored. The MD5 comparison ignores case on
                            // both sides.
                            if (md5 != null) {
                                File apkFile = new File(apkPath);
                                // An update.apk left from an earlier run is reused without
                                // downloading when its MD5 and signers already match.
                                if (apkFile.exists() && apkFile.isFile() && apkFile.length() > 0) {
                                    String fileMd5 = com.x.xjr.utils.FileUtils.getMd5OfFile(apkPath);
                                    Log.v("ZY", "md5 is " + md5 + ";fileMd5 " + fileMd5);
                                    if (fileMd5 != null && fileMd5.toUpperCase().equals(md5.toUpperCase())
                                            && matchesOwnSignature(apkPath)) {
                                        showUpgradeDialogInThread(apkPath);
                                        return;
                                    }
                                }
                                // Otherwise the APK is downloaded over update.apk and checked the
                                // same way. If either check fails, no dialog appears.
                                boolean apkDownload = UpdateUtils.downloadNotResume(MainActivity.this, apkUrl, apkPath, 1);
                                Log.v("ZY", "apkDownload " + apkDownload);
                                if (apkDownload && apkFile.exists() && apkFile.isFile() && apkFile.length() > 0) {
                                    String fileMd5 = com.x.xjr.utils.FileUtils.getMd5OfFile(apkPath);
                                    Log.v("ZY", "2md5 is " + md5 + ";fileMd5 " + fileMd5);
                                    if (fileMd5 != null && fileMd5.toUpperCase().equals(md5.toUpperCase())
                                            && matchesOwnSignature(apkPath)) {
                                        showUpgradeDialogInThread(apkPath);
                                    }
                                }
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the archive can be read, declares this app's package name, and has a
     * signer set equal to the installed app's. Sets are compared, so order does not matter but a
     * partial overlap fails. Missing or empty signatures and a missing package all return false.
     */
    private boolean matchesOwnSignature(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (own == null || own.signatures == null || own.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(own.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Called from the update thread, so the dialog is created and shown on the UI thread. The
     * dialog is created once, so the APK path given on the first call is the one it keeps.
     */
    private void showUpgradeDialogInThread(final String apkFile){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUpgradeDialog == null) {
                    mUpgradeDialog = new UpgradeDialog(MainActivity.this,null,apkFile);
                }
                if (mUpgradeDialog!= null && !mUpgradeDialog.isShowing()) {
                    mUpgradeDialog.show();
                }
            }
        });
    }

    private void screenCapture(){
        // The screenshot goes to the self-update directory, and takeScreenShoot empties that
        // directory first.
        takeScreenShoot(DeviceUtils.getSelfUpdateDirPath(this),getWindow().getDecorView());
    }

    /**
     * Deletes every entry in dirPath or creates the directory, writes one PNG of the view's root,
     * then returns the most recently modified file there. It returns null when the listing fails
     * or the directory is empty.
     */
    public File takeScreenShoot(String dirPath,View mBgLayout) {
        File dstfile = null;
        File dstDir = new File(dirPath);
        if (dstDir != null) {
            if (dstDir.exists() && dstDir.isDirectory()) {
                File[] oldFiles = dstDir.listFiles();
                if (oldFiles != null) {
                    for (File tempFile : oldFiles) {
                        tempFile.delete();
                    }
                }
            } else {
                dstDir.mkdirs();
            }
            screenShot(dirPath,mBgLayout);
            File tmpFile=null;

            // pick the most recently modified file, i.e. the screenshot just taken
            File[] newFiles = new File(dirPath).listFiles();
            if (newFiles != null) {
                for (File tempFile : newFiles) {
                    if (tmpFile==null) {
                        tmpFile=tempFile;
                        dstfile=tmpFile;
                    } else if (tempFile.lastModified()>tmpFile.lastModified()) {
                        tmpFile=tempFile;
                        dstfile=tmpFile;
                    }
                }
            }
        }
        return dstfile;
    }


    private void screenShot(String dirPath,View mBgLayout){
        // The timestamp is down to the second with Locale.US, so file names keep ASCII digits and
        // sort in time order.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        String fname = dirPath + File.separator + sdf.format(new Date()) + ".png";
        // Captures the root view's drawing cache. Caching is turned on just for the capture and
        // turned off afterwards, even when the bitmap is null.
        View view = mBgLayout.getRootView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (null != bitmap ) {
            Log.e("SCREEN_SHOT", "bitmap got!");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(fname);
                // PNG is lossless, so the quality argument of 100 does not affect the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                Log.e("SCREEN_SHOT", "file" + fname + "output done.");
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.e("SCREEN_SHOT", "bitmap is NULL!");
        }
        view.setDrawingCacheEnabled(false);
    }

}
