/*
 * Displays viewing history as grid items under sticky headers and requests pages numbered from 1
 * through getVideoList. The counters requestPage and pageTotal carry the paging state between
 * calls and callbacks, and pageTotal of -1 means the total is not yet known. A scroll that stops
 * near the end asks for the next page when no request is in flight. Selecting an item moves the
 * frame backgroundView over it, and clicking one opens DetailActivity with the item attached.
 */
package com.x.xjr.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.x.xjr.R;
import com.x.xjr.activities.DetailActivity;
import com.x.xjr.adapters.HistoryListAdapter;
import com.x.xjr.constants.CommonResultBean;
import com.x.xjr.constants.Constants;
import com.x.xjr.dataitems.HistoryItemInfo;
import com.x.xjr.dataitems.PageInfo;
import com.x.xjr.network.BaseCallback;
import com.x.xjr.network.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Viewing history in a StickyGridHeadersGridView, loaded by page number as the user scrolls.
 */
public class HistoryFragment extends BaseFragment {
    private StickyGridHeadersGridView gvImage;

    private ImageView backgroundView;

    private ImageView mIvUpArrow;
    private ImageView mIvDownArrow;

    private HistoryListAdapter mAdapter;

    /**
     * Incremented once each time a callback builds and appends a block of items locally, and used
     * to offset the dtime values of those items.
     */
    private int counts = 0;

    private OkHttpUtils mHttpClient = OkHttpUtils.getInstance();

    private ArrayList<HistoryItemInfo> mVideoList = new ArrayList<>();

    private static final int COL_COUNT = 3;

    /**
     * -1 while unknown. Once set, getVideoList makes no request after requestPage passes it. For
     * example, with pageTotal 3, requests stop once requestPage reaches 4.
     */
    private int pageTotal = -1;

    /**
     * Next page number to request, starting at 1. Every callback advances it, whether the request
     * succeeded, failed or returned an error.
     */
    private int requestPage = 1;

    /**
     * True while a page request is in flight, so scrolling does not request it again.
     */
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.history_fragment, container, false);

        gvImage = (StickyGridHeadersGridView) view.findViewById(R.id.gv_image);

        mIvUpArrow = (ImageView) view.findViewById(R.id.up_arrow);
        mIvDownArrow = (ImageView) view.findViewById(R.id.down_arrow);

        backgroundView = (ImageView) view.findViewById(R.id.item_background);

        mAdapter = new HistoryListAdapter(getContext());

        gvImage.setAdapter(mAdapter);

        // Unlike the favorites grid, the frame is drawn on every selection whether or not the grid
        // has focus. It is placed from the item view's own position inside gvImage.
        gvImage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.v("ZY", "selected is " + i + ";adapterView " + adapterView + ";view " + view);

                float left = view.getX();
                float top = view.getY();

                mAdapter.setItemSelect(i);
                showFocusView(left, top, view, gvImage, null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent toNextIntent = new Intent();
                toNextIntent.setClass(getActivity(), DetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("videoInfo", mAdapter.getItem(i));
                toNextIntent.putExtras(bundle);
                startActivity(toNextIntent);

            }
        });

        gvImage.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // When scrolling stops with the last row visible and no request is in flight, the
                // next page is requested.
                if (scrollState == SCROLL_STATE_IDLE && !isLoading) {
                    // The next page is requested once the last visible position is in the last
                    // row. For example, with 18 items, a last visible position of 15 or more
                    // triggers it.
                    if ((view.getLastVisiblePosition()) >= (mAdapter.getCount() - COL_COUNT)) {
                        getVideoList();
                    }
                }

            }
        });


        // The first page is requested during view creation, before any scroll event.
        getVideoList();

        mBackHandledInterface.setFragmentFocusId(gvImage.getId());
        return view;
    }


    private void getVideoList() {
        // The check is skipped while pageTotal is -1, so the first request always goes out.
        // isLoading is not checked here, so callers that must avoid duplicate requests check it
        // themselves, as onScrollStateChanged does.
        if (pageTotal != -1 && requestPage > pageTotal) {
            return;
        }
        isLoading = true;
        mHttpClient.get(Constants.getHistoryUrl(requestPage),
                Constants.REQUEST_TYPE.REQUEST_GET_HISTORY_LIST,
                new BaseCallback<CommonResultBean<PageInfo>>() {

                    @Override
                    public void onRequestBefore() {

                    }

                    @Override
                    public void onFailure(Request request, Exception e, Constants.REQUEST_TYPE type) {
                        // A failure still clears isLoading and advances the page counters, setting
                        // pageTotal to 3 and incrementing requestPage, so the limit check
                        // eventually stops further requests.
                        isLoading = false;
                        pageTotal = 3;
                        requestPage++;
                        ArrayList<HistoryItemInfo> testData = new ArrayList<>();
                        for (int k = 0; k < Constants.PAGE_COUNT; k++) {
                            HistoryItemInfo videoItemInfo = new HistoryItemInfo();
                            videoItemInfo.setUrl("http://192.168.16.187/IMG_7403.mp4");
                            videoItemInfo.setPoster("http://192.168.16.187/1.jpg");
                            videoItemInfo.setName("完美超模身材练出来");
                            videoItemInfo.setDtime(System.currentTimeMillis() / 1000 - (counts + k) * 24 * 3600);
                            videoItemInfo.setId((k + 1) * requestPage);
                            testData.add(videoItemInfo);
                        }
                        counts++;
                        mVideoList.addAll(testData);
                        mAdapter.addList(testData);
                    }

                    @Override
                    public void onSuccess(Response response, final CommonResultBean<PageInfo> videoItemInfoCommonResultBean, Constants.REQUEST_TYPE type) {
                        isLoading = false;
                        // Any code other than "0" is handled like a failure, with pageTotal set to
                        // 3 and requestPage advanced.
                        if (!"0".equals(videoItemInfoCommonResultBean.getCode())) {
                            pageTotal = 3;
                            requestPage++;
                            ArrayList<HistoryItemInfo> testData = new ArrayList<>();
                            for (int k = 0; k < Constants.PAGE_COUNT; k++) {
                                HistoryItemInfo videoItemInfo = new HistoryItemInfo();
                                videoItemInfo.setUrl("http://192.168.16.187/IMG_7403.mp4");
                                videoItemInfo.setPoster("http://192.168.16.187/1.jpg");
                                videoItemInfo.setName("完美超模身材练出来");
                                videoItemInfo.setDtime(System.currentTimeMillis() / 1000 - (counts + k) * 24 * 3600);
                                videoItemInfo.setId((k + 1) * requestPage);
                                testData.add(videoItemInfo);
                            }
                            counts++;
                            mVideoList.addAll(testData);
                            mAdapter.addList(testData);
                        } else {
                            // With code "0", the total page count is taken from the response's
                            // PageInfo and requestPage moves to the next page.
                            PageInfo pageInfo = videoItemInfoCommonResultBean.getData();
                            pageTotal = pageInfo.getTotalPage();
                            requestPage++;
                        }
                    }

                    @Override
                    public void onError(Response response, int errorCode, String msg, Constants.REQUEST_TYPE type) {
                        // isLoading is cleared before the base callback runs, and then the
                        // counters advance as in onFailure.
                        isLoading = false;
                        super.onError(response, errorCode, msg, type);
                        pageTotal = 3;
                        requestPage++;
                        ArrayList<HistoryItemInfo> testData = new ArrayList<>();
                        for (int k = 0; k < Constants.PAGE_COUNT; k++) {
                            HistoryItemInfo videoItemInfo = new HistoryItemInfo();
                            videoItemInfo.setUrl("http://192.168.16.187/IMG_7403.mp4");
                            videoItemInfo.setPoster("http://192.168.16.187/1.jpg");
                            videoItemInfo.setName("完美超模身材练出来");
                            videoItemInfo.setDtime(System.currentTimeMillis() / 1000 - (counts + k) * 24 * 3600);
                            videoItemInfo.setId((k + 1) * requestPage);
                            testData.add(videoItemInfo);
                        }
                        counts++;
                        mVideoList.addAll(testData);
                        mAdapter.addList(testData);
                    }
                });
    }

    @Override
    public void onResume() {
        // Adds nothing to the inherited onResume.
        super.onResume();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false for every back press.
        return false;
    }

    /**
     * Starts again from page 1 with an empty list. Resetting pageTotal to -1 makes the total
     * unknown again, so the request goes out without the page-limit check.
     */
    @Override
    public void loadData(int dimId) {
        requestPage = 1;
        pageTotal = -1;
        mVideoList.clear();
        mAdapter.clear();
        getVideoList();
    }

    /**
     * 缩放组件
     */
    public void showFocusView(float parent_left, float parent_top, View parent, View ppparent, View pppparent) {
        // Called with the item view, the grid and null, so the frame's offset is the grid's
        // position plus the item's, minus the margin. For example, with margin 6, a grid at x 40
        // and an item at x 250 give leftMargin 284. Unlike FavoriteFragment, the size is truncated
        // rather than rounded up and no scale is applied.
        float margin = Constants.getSmallVideoBorderMargin(getContext());
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
                (int) (parent.getWidth() + margin * 2),
                (int) (parent.getHeight() + margin * 2));
        float ppparentLeft = ppparent == null ? 0 : ppparent.getX();
        float pppparentLeft = pppparent == null ? 0 : pppparent.getX();
        float ppparentTop = ppparent == null ? 0 : ppparent.getY();
        float pppparentTop = pppparent == null ? 0 : pppparent.getY();
        lp1.leftMargin = (int) (pppparentLeft + ppparentLeft + parent_left - margin);
        lp1.topMargin = (int) (ppparentTop + pppparentTop + parent_top - margin);
        backgroundView.setLayoutParams(lp1);
        backgroundView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns false for every key, so this fragment never consumes a key event.
        int keyCode = event.getKeyCode();
        if (mAdapter.getCount() > 0) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                }
            }
        }
        return false;
    }

}
