/*
 * Shows two D-pad navigable lists, a viewing-record list and a hot-video list, and fills each page
 * by page from the server through OkHttpUtils. Each list keeps its own offset, loading flag and
 * finished flag: initData resets them and requests the first page of both, and each list's
 * onScroll requests the next page once its last visible row is within two of the end. Selection
 * and focus changes post work to the front of the main queue that marks the row in the adapter and
 * moves one shared background ImageView frame over it through showFocusView. Clicking a hot item
 * opens DetailActivity with that item.
 */
package com.x.xjr.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.x.xjr.R;
import com.x.xjr.activities.DetailActivity;
import com.x.xjr.activities.MainActivity;
import com.x.xjr.adapters.HomeRecordAdapter;
import com.x.xjr.adapters.HotListAdapter;
import com.x.xjr.constants.CommonResultListBean;
import com.x.xjr.constants.Constants;
import com.x.xjr.dataitems.HomeRecordInfo;
import com.x.xjr.dataitems.VideoItemInfo;
import com.x.xjr.network.BaseCallback;
import com.x.xjr.network.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 图表页
 */
public class ChartFragment extends BaseFragment implements View.OnFocusChangeListener{
    private OkHttpUtils mHttpClient = OkHttpUtils.getInstance();
    private ListView mHomeRecord;
    private HomeRecordAdapter mRecordAdapter;
    private HotListAdapter mHotAdapter;
    private ListView mHotVideo;
    /**
     * These mirror the rows added to the adapters, but the offset for the next page is read from
     * the adapter count, not from these lists.
     */
    private ArrayList<HomeRecordInfo> mRecordList = new ArrayList<>();
    private ArrayList<VideoItemInfo> mHotList = new ArrayList<>();
    /**
     * One highlight frame is shared by both lists, and showFocusView positions it over whichever
     * row is focused.
     */
    private ImageView ivBgImage;

    private FrameLayout mRecordContainer;
    private FrameLayout mHotContainer;
    private Handler mHandler = new Handler();
    private View rootView = null;
    /**
     * Holds the row offset of the latest record request and is set from the adapter count just
     * before each request.
     */
    private int recordRequestStart = 0;
    /**
     * Set once a record page comes back with fewer than Constants.PAGE_COUNT rows or with no data,
     * and it blocks further record requests until initData runs.
     */
    private boolean recordIsFinished = false;
    /**
     * True while a record request is in flight, so the many onScroll calls during a scroll do not
     * send duplicate requests.
     */
    private boolean recordIsLoading = false;
    /**
     * Same paging state as the three record fields above, for the hot list.
     */
    private int hotRequestStart = 0;
    private boolean hotIsFinished = false;
    private boolean hotIsLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.charts_fragment, container, false);
        mHomeRecord = (ListView) rootView.findViewById(R.id.record_list);
        mHotVideo = (ListView) rootView.findViewById(R.id.hot_list);
        ivBgImage = (ImageView) rootView.findViewById(R.id.list_bg);
        mRecordContainer = (FrameLayout) rootView.findViewById(R.id.record_container);
        mHotContainer = (FrameLayout) rootView.findViewById(R.id.hot_container);

        //首页观看记录的Listview
        mRecordAdapter = new HomeRecordAdapter(getContext());
        mHomeRecord.setOnFocusChangeListener(this);
        mHomeRecord.setAdapter(mRecordAdapter);
        // Up and down on each list point back to the same list, and right/left point to the other
        // list, so D-pad focus stays inside the two columns except where dispatchKeyEvent hands it
        // to the menu.
        mHomeRecord.setNextFocusRightId(R.id.hot_list);
        mHotVideo.setNextFocusLeftId(R.id.record_list);
        mHomeRecord.setNextFocusUpId(R.id.record_list);
        mHomeRecord.setNextFocusDownId(R.id.record_list);
        mHotVideo.setNextFocusUpId(R.id.hot_list);
        mHotVideo.setNextFocusDownId(R.id.hot_list);
        mHotVideo.setOnFocusChangeListener(this);
        //首页热门列表
        mHotAdapter = new HotListAdapter(getContext());
        mHotVideo.setAdapter(mHotAdapter);
        //首页数据初始化
        initData();
        mHomeRecord.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, final View view, final int position, long id) {
                Log.v("ZY", "1listView onItemSelected " + position+";"+ mHomeRecord.isFocused());
                // The work is deferred through the handler. When it runs, it acts only if the
                // record list still has focus, so a selection that arrives as focus leaves does
                // not move the frame.
                mHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        if (mHomeRecord.isFocused()) {
                            float x = view.getX();
                            float y = view.getY();
                            mRecordAdapter.setItemSelect(position, true);
                            showFocusView(x, y, view, mHomeRecord,mRecordContainer);
                        }
                    }
                });

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.v("ZY", "1listView onNothing selected ;" + mHomeRecord.isFocused());
            }
        });

        //首页观看记录点击事件监听
        mHomeRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });
        /**观看记录的滑动监听，滑到倒数第二个的时候加载下一页
         */
        mHomeRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.v("ZY","onScrollStateChanged");
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= mHomeRecord.getCount() - 2 && !recordIsFinished) {
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.v("ZY","onScroll");
                // Example: with 20 rows loaded, showing row 18 triggers getRecordList. Before any
                // row is laid out, getLastVisiblePosition is -1, which would pass the near-end
                // test on an empty list, and the >= 0 check blocks that case.
                if (view.getLastVisiblePosition() >= 0 && view.getLastVisiblePosition() >= mRecordAdapter.getCount()-2 && !recordIsFinished) {
                    getRecordList();
                }
            }
        });
        //热门列表选中监听
        mHotVideo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, final View view, final int position, long id) {
                Log.v("ZY", "2listView onItemSelected " + position+";"+ mHotVideo.isFocused());

                // Same deferred, focus-checked highlight as for the record list, here for the hot
                // list.
                mHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        if (mHotVideo.isFocused()) {
                            float x = view.getX();
                            float y = view.getY();
                            mHotAdapter.setItemSelect(position, true);
                            showFocusView(x, y, view, mHotVideo,mHotContainer);
                        }
                    }
                });

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        //热门点击事件监听
        mHotVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent toNextIntent = new Intent();
                toNextIntent.setClass(getActivity(), DetailActivity.class);
                Bundle bundle = new Bundle();
                // The adapter's item at the clicked position is passed whole as a Serializable
                // extra under the key videoInfo.
                VideoItemInfo videoInfo = mHotAdapter.getItem(position);
                bundle.putSerializable("videoInfo", videoInfo);
                toNextIntent.putExtras(bundle);
                startActivity(toNextIntent);
            }
        });
        mHotVideo.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.v("ZY","onScrollStateChanged");
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= mHotVideo.getCount() - 2 && !hotIsFinished) {
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.v("ZY","onScroll2");
                // Same near-end trigger as the record list: within two rows of the end, and never
                // before a row is laid out.
                if (view.getLastVisiblePosition() >= 0 && view.getLastVisiblePosition() >= mHotVideo.getCount()-2 && !hotIsFinished) {
                    getHotList();
                }
            }
        });
        // Reports the record list's view id to the host through mBackHandledInterface.
        mBackHandledInterface.setFragmentFocusId(mHomeRecord.getId());
        return rootView;
    }

    //数据初始化
    private void initData() {
        // Both paging states must be reset before the two requests below, because getRecordList
        // and getHotList return early while a list is loading or finished.
        recordRequestStart = 0;
        recordIsFinished = false;
        recordIsLoading = false;
        hotRequestStart = 0;
        hotIsFinished = false;
        hotIsLoading = false;
        mHotList.clear();
        if(mHotAdapter!=null){
            mHotAdapter.clear(true);
        }
        mRecordList.clear();
        if(mRecordAdapter!=null) {
            mRecordAdapter.clear(true);
        }
        getRecordList();
        getHotList();
    }

    /**
     * 获取首页观看记录列表
     */
    private void getRecordList() {
        if (recordIsLoading || recordIsFinished) {//防止多次请求，在请求返回前不会进行下次请求
            return;
        }
        recordIsLoading = true;
        // The offset is the number of rows already in the adapter, for example 0 for the first
        // page and PAGE_COUNT after one full page.
        recordRequestStart = (mRecordAdapter == null) ? 0 : mRecordAdapter.getCount();
        mHttpClient.get( Constants.getRecordUrl(recordRequestStart),Constants.REQUEST_TYPE.REQUEST_GET_RECORD_LIST, new BaseCallback<CommonResultListBean<HomeRecordInfo>>() {

            @Override
            public void onRequestBefore() {
            }

            @Override
            public void onFailure(Request request, Exception e, Constants.REQUEST_TYPE type) {
                recordIsLoading = false;
            }

            @Override
            public void onSuccess(Response response, CommonResultListBean<HomeRecordInfo> recordInfos, Constants.REQUEST_TYPE type) {
                if (null != recordInfos) {
                    List<HomeRecordInfo> infos = recordInfos.getData();
                    // A short or empty page marks the list finished, while a full page leaves it
                    // open for the next scroll-triggered request.
                    if(infos==null||infos.size()<Constants.PAGE_COUNT){
                        recordIsFinished = true;
                    }
                    if (null != infos && infos.size() > 0) {
                        mRecordList.addAll(infos);
                        mRecordAdapter.addList(infos);
                    }
                }
                // The loading flag is cleared in the success, failure and error paths, so after a
                // failed request the next scroll can try again.
                recordIsLoading = false;
            }

            @Override
            public void onError(Response response, int errorCode, String msg, Constants.REQUEST_TYPE type) {
                super.onError(response, errorCode, msg, type);
                recordIsLoading = false;
            }
        });
    }

    /**
     * 获取热点列表
     */
    private void getHotList() {
        if (hotIsLoading || hotIsFinished) {//防止多次请求，在请求返回前不会进行下次请求
            return;
        }
        hotIsLoading = true;
        hotRequestStart = (mHotAdapter == null) ? 0 : mHotAdapter.getCount();
        mHttpClient.get(Constants.getHotUrl(hotRequestStart), Constants.REQUEST_TYPE.REQUEST_GET_HOT_LIST, new BaseCallback<CommonResultListBean<VideoItemInfo>>() {
            @Override
            public void onRequestBefore() {
            }

            @Override
            public void onFailure(Request request, Exception e, Constants.REQUEST_TYPE type) {
                hotIsLoading = false;
            }

            @Override
            public void onSuccess(Response response, CommonResultListBean<VideoItemInfo> videoInfos, Constants.REQUEST_TYPE type) {
                hotIsLoading = false;
                List<VideoItemInfo> infos = videoInfos.getData();
                // Same rule as the record list: fewer than PAGE_COUNT rows, or none, ends paging
                // for the hot list.
                if(infos==null||infos.size()<Constants.PAGE_COUNT){
                    hotIsFinished = true;
                }
                if (null != infos && infos.size() > 0) {
                    mHotList.addAll(infos);
                    mHotAdapter.addList(infos);
                }
            }

            @Override
            public void onError(Response response, int errorCode, String msg, Constants.REQUEST_TYPE type) {
                super.onError(response, errorCode, msg, type);
                hotIsLoading = false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * True when either list holds focus, which means the D-pad is inside this fragment's content.
     */
    public boolean isFragmentFocus(){
        return mHotVideo.isFocused()||mHomeRecord.isFocused();
    }

    @Override
    public void loadData(int dimId) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only a D-pad-left key-down while the record list is focused is consumed. The record list
        // is the left column and has no next-left target, so this sends focus to the activity's
        // menu. Every other event returns false and is handled normally.
        if(event.getAction()== KeyEvent.ACTION_DOWN){
            if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_LEFT){
                if(mHomeRecord.isFocused()){
                    ((MainActivity)getActivity()).menuFocus();
                    return true;
                }
            }
        }
        Log.v("Focus","next left focusId "+rootView.getNextFocusLeftId());
        return false;
    }

    /**
     * The frame takes the row's size plus padding on each side, with the R.dimen.value_24 width
     * removed, and sits at the row's position offset by the list and container positions, less the
     * padding. Example: a 400×100 row at (0, 200), in a list at (10, 0), in a container at (300,
     * 50), with padding 8 and scrollwidth 24, gives a 392×116 frame at left 302 and top 242. A
     * null parent counts as 0.
     */
    public void showFocusView(float x, float y, View view, View parent,View pparent) {
        float padding = Constants.getChartBorderMargin(getContext());
        float scrollwidth = getContext().getResources().getDimensionPixelSize(R.dimen.value_24);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (view.getWidth()-scrollwidth + padding*2), (int)(view.getHeight() + padding*2));
        float parentX = parent==null?0:parent.getX();
        params.leftMargin = (int)((pparent==null?0:pparent.getX())+parentX + x - padding);
        params.topMargin = (int)((parent==null?0:parent.getY())+(pparent==null?0:pparent.getY()) + y - padding);
        ivBgImage.setLayoutParams(params);
        ivBgImage.setVisibility(View.VISIBLE);
    }

    public void hideFocusView(){
        ivBgImage.setVisibility(View.GONE);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()){
            case R.id.hot_list:
                if(b) {
                    Log.v("ZY", "2item SelectPos is " + mHotVideo.getSelectedItemPosition());
                    final int oldSelected = mHotVideo.getSelectedItemPosition();
                    mHandler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            mHotVideo.setSelection(0);
                            mHotAdapter.setItemSelect(0, true);
                            if (oldSelected == 0) {
                                View selectedView = mHotVideo.getSelectedView();
                                if (selectedView != null) {
                                    float x = selectedView.getX();
                                    float y = selectedView.getY();
                                    showFocusView(x,y,selectedView,mHotVideo,mHotContainer);
                                }
                            }
                        }
                    });
                }else{
                    // Index -1 clears the marked row, and the flag is false only when the adapter
                    // has no rows.
                    mHotAdapter.setItemSelect(-1,mHotAdapter.getCount()<=0?false:true);
                    if(!mHomeRecord.isFocused()) {
                        hideFocusView();
                    }
                }
                break;
            case R.id.record_list:
                if(b){
                    Log.v("ZY","item SelectPos is "+mHomeRecord.getSelectedItemPosition());
                    final int oldSelected = mHomeRecord.getSelectedItemPosition();
                    mHandler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            mHomeRecord.setSelection(0);
                            mRecordAdapter.setItemSelect(0, true);
                            if (oldSelected == 0) {
                                View selectedView = mHomeRecord.getSelectedView();
                                if (selectedView != null) {
                                    float x = selectedView.getX();
                                    float y = selectedView.getY();
                                    showFocusView(x,y,selectedView,mHomeRecord,mRecordContainer);
                                }
                            }
                        }
                    });
                }else{
                    mRecordAdapter.setItemSelect(-1,mRecordAdapter.getCount()<=0?false:true);
                    if(!mHotVideo.isFocused()) {
                        hideFocusView();
                    }
                }
                break;
        }
    }
}
