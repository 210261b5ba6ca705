/*
 * Shows one category's videos (the id in mDimId) as a three-column grid that loads more pages over
 * HTTP as the user scrolls, draws a scaled frame behind the focused poster, and shows up/down
 * arrows when more rows exist. onCreate reads the id and calls loadData, which resets paging and
 * calls getVideoList. The scroll listener calls getVideoList again once the last visible item is
 * within three of the end. Each response appends to both mVideoList and the adapter, and ends
 * paging on a short page. The isLoading and isFinished flags gate every request, and arrow updates
 * go through a Handler message.
 */
package com.x.xjr.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.x.xjr.R;
import com.x.xjr.activities.DetailActivity;
import com.x.xjr.activities.MainActivity;
import com.x.xjr.adapters.VideoListAdapter;
import com.x.xjr.constants.CommonResultListBean;
import com.x.xjr.constants.Constants;
import com.x.xjr.dataitems.VideoItemInfo;
import com.x.xjr.network.BaseCallback;
import com.x.xjr.network.OkHttpUtils;
import com.x.xjr.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class VideoListFragment extends BaseFragment implements View.OnFocusChangeListener {

    /**
     * Used to spot the first column: positions 0, 3, 6 give position % 3 == 0.
     */
    private static final int COL_COUNT = 3;
    private GridView mGvVideo;
    private OkHttpUtils mHttpClient;
    /**
     * Holds the same items as the adapter; its size is the offset for the next page request.
     */
    private ArrayList<VideoItemInfo> mVideoList = new ArrayList<VideoItemInfo>();
    private ImageView backgroundView;
    private int mDimId;
    /**
     * True while a request is in flight; each callback and loadData clear it, and getVideoList
     * refuses to start while it is set.
     */
    private boolean isLoading = false;
    private VideoListAdapter mAdapter;
    private ImageView mIvUpArrow;
    private ImageView mIvDownArrow;

    /**
     * Handles only MSG_REFRESH_DOWNUP_ARROW, which showUpDownArrowByHandler queues, so arrow
     * refreshes run on this handler's thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg == null)
                return;
            switch (msg.what) {
                case Constants.MSG_REFRESH_DOWNUP_ARROW:
                    showUpDownArrow();
                    break;
            }
        }
    };

    public VideoListFragment() {
        mHttpClient = OkHttpUtils.getInstance();
    }

    private int requestStart = 0;
    /**
     * Set once a response is null, has no data or has fewer than PAGE_COUNT items; only loadData
     * clears it again.
     */
    private boolean isFinished = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.videolist_fragment, container, false);
        mGvVideo = (GridView) v.findViewById(R.id.video_grid);
        mGvVideo.setOnFocusChangeListener(this);
        mIvUpArrow = (ImageView)v.findViewById(R.id.up_arrow);
        mIvDownArrow = (ImageView)v.findViewById(R.id.down_arrow);
        backgroundView = (ImageView) v.findViewById(R.id.item_background);
        Bundle b = getArguments();
        if (b != null) {
            mDimId = b.getInt(Constants.DIM_ID);
        }
        mAdapter = new VideoListAdapter(getContext());
        // Pointing up and down focus at the grid itself keeps D-pad up/down at the top or bottom
        // row inside the grid.
        mGvVideo.setNextFocusDownId(R.id.video_grid);
        mGvVideo.setNextFocusUpId(R.id.video_grid);
        mGvVideo.setAdapter(mAdapter);
        mGvVideo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The frame is drawn only while the grid holds focus, so selection changes made
                // while focus is elsewhere leave it hidden.
                if (mGvVideo.isFocused()) {
                    View child = view.findViewById(R.id.video_poster);
                    if (child != null) {
                        float x = child.getX();
                        float y = child.getY();
                        mAdapter.setItemSelect(position, true);
                        // The poster's x and y are relative to its item view, and showFocusView
                        // adds the item and grid offsets to them.
                        showFocusView(x, y, child, view, mGvVideo);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mGvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DetailActivity.class);
                Bundle bundle = new Bundle();
                // DetailActivity receives the adapter item for the clicked position under the key
                // "videoInfo".
                bundle.putSerializable("videoInfo", mAdapter.getItem(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mGvVideo.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.v("ZY", "onScrollStateChanged " + scrollState);
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Prefetch threshold: with 20 items, a last visible position of 17 or more (20
                    // - 3) requests the next page.
                    if (view.getLastVisiblePosition() >= mAdapter.getCount() -3 && !isFinished) {
                        getVideoList();
                    }
                }
                if (scrollState == SCROLL_STATE_IDLE)
                    showUpDownArrow();

            }

            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The >= 0 check matters on an empty grid: the last visible position is -1 and the
                // count minus 3 is -3, so the second test alone would pass and fire a request.
                if (view.getLastVisiblePosition() >= 0 && view.getLastVisiblePosition() >= mAdapter.getCount() -3 && !isFinished) {
                    getVideoList();
                }
                // Scroll events come in bursts; each one replaces the pending refresh, so the
                // arrows update 100 ms after the last event.
                showUpDownArrowByHandler(100);
            }
        });
        Log.v("ZY", "ListFragment onCreateView ");

        return v;
    }

    private void getVideoList() {
        if (isLoading || isFinished)
            return;
        isLoading = true;
        showWaitDialog();
        // The offset is the number of items already held, so with 24 items loaded the next request
        // starts at 24.
        requestStart = mVideoList == null ? 0 : mVideoList.size();
        mHttpClient.get(Constants.getVideoUrl(mDimId, requestStart),
                Constants.REQUEST_TYPE.REQUEST_GET_VIDEO_LIST, new BaseCallback<CommonResultListBean<VideoItemInfo>>() {

                    @Override
                    public void onRequestBefore() {
                    }

                    @Override
                    public void onFailure(Request request, Exception exception, Constants.REQUEST_TYPE type) {
                        hideWaitDialog();
                        isLoading = false;
                        Log.v("ZY", "onFailure");
                        // All three callbacks give mBackHandledInterface a focus target with the
                        // same rule: the grid's id if it has items, otherwise -10000.
                        if (mAdapter.getCount() > 0) {
                            mBackHandledInterface.setFragmentFocusId(mGvVideo.getId());
                        }else
                            mBackHandledInterface.setFragmentFocusId(-10000);


                    }

                    @Override
                    public void onSuccess(Response response, CommonResultListBean<VideoItemInfo> result, Constants.REQUEST_TYPE type) {
                        hideWaitDialog();
                        if (result != null) {
                            List<VideoItemInfo> infos = result.getData();
                            // A full page leaves paging open, so when the total is an exact
                            // multiple of PAGE_COUNT it takes one more, empty response to set
                            // isFinished.
                            if (infos == null || infos.size() < Constants.PAGE_COUNT) {
                                isFinished = true;
                            }
                            if (infos != null && infos.size() > 0) {
                                mVideoList.addAll(infos);
                                mAdapter.addList(infos);

                            }
                        }
                        isLoading = false;
                        // Schedules an arrow refresh 1000 ms later, replacing any refresh still
                        // pending.
                        showUpDownArrowByHandler(1000);
                        Log.v("ZY", "onSuccess");
                        if (mAdapter.getCount() > 0) {
                            mBackHandledInterface.setFragmentFocusId(mGvVideo.getId());
                        }else
                            mBackHandledInterface.setFragmentFocusId(-10000);


                    }

                    @Override
                    public void onError(Response response, int errorCode, String errorMsg, Constants.REQUEST_TYPE type) {
                        // Runs the base class handling first, then the same cleanup as onFailure.
                        super.onError(response, errorCode, errorMsg, type);
                        hideWaitDialog();
                        isLoading = false;
                        if (mAdapter.getCount() > 0) {
                            mBackHandledInterface.setFragmentFocusId(mGvVideo.getId());
                        }else
                            mBackHandledInterface.setFragmentFocusId(-10000);
                        Log.v("ZY", "onError");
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

    @Override
    public void loadData(int parentId) {
        mDimId = parentId;
        requestStart = 0;
        isFinished = false;
        mVideoList.clear();
        if (mAdapter != null)
            mAdapter.clear(true);
        // A request still in flight for the old category is cancelled by its request type, so its
        // result is not appended to the new list.
        if (isLoading) {
            mHttpClient.cancelCall(Constants.REQUEST_TYPE.REQUEST_GET_VIDEO_LIST);
        }
        // getVideoList returns early while isLoading is true, so the flag must be cleared after
        // the cancel for the new request to start.
        isLoading = false;
        hideUpDownArrow();
        getVideoList();
    }


    /**
     * Sizes the frame to the poster plus margin on each side and places it at grid + item + poster
     * offset minus margin; poster 200x300 with margin 10 gives 220x320, and x offsets 50 + 100 + 5
     * give leftMargin 145. A null pv or ppv adds 0.
     */
    public void showFocusView(float x, float y, View v, View pv, View ppv) {
        float margin = Constants.getSmallVideoBorderMargin(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (v.getWidth() + margin * 2),
                (int) (v.getHeight() + margin * 2));
        float pvX = pv == null ? 0 : pv.getX();
        float pvY = pv == null ? 0 : pv.getY();
        float gvX = ppv == null ? 0 : ppv.getX();
        float gvY = ppv == null ? 0 : ppv.getY();
        params.leftMargin = (int) (gvX + pvX + x - margin);
        params.topMargin = (int) (gvY + pvY + y - margin);
        backgroundView.setLayoutParams(params);
        ViewUtils.scaleTo(backgroundView, 1.04F);
        backgroundView.setVisibility(View.VISIBLE);
    }

    private void hideUpDownArrow() {
        if (mIvDownArrow != null)
            mIvDownArrow.setVisibility(View.INVISIBLE);
        if (mIvUpArrow != null)
            mIvUpArrow.setVisibility(View.INVISIBLE);
    }
    private void showUpDownArrowByHandler(int msec) {
        // Only one arrow message is ever queued, so the last requested delay wins.
        mHandler.removeMessages(Constants.MSG_REFRESH_DOWNUP_ARROW);
        Message msg = Message.obtain();
        msg.what = Constants.MSG_REFRESH_DOWNUP_ARROW;
        mHandler.sendMessageDelayed(msg, msec);
    }

    private void showUpDownArrow() {

        Log.v("ZY", "firstVisblepos is " + mGvVideo.getFirstVisiblePosition() + ";last visiblepos is " + mGvVideo.getLastVisiblePosition() + ";count " + mAdapter.getCount() + ";isFinished " + isFinished);
        // The down arrow shows if more pages may still load once the grid is laid out, or if the
        // last item is not yet visible; with 30 items and isFinished set, last visible 29 hides it
        // and 20 shows it.
        if ((mGvVideo.getLastVisiblePosition() >= 0 && !isFinished) || mGvVideo.getLastVisiblePosition() < (mAdapter.getCount() - 1))
            mIvDownArrow.setVisibility(View.VISIBLE);
        else
            mIvDownArrow.setVisibility(View.INVISIBLE);
        // Any row scrolled off the top makes the first visible position greater than 0.
        if (mGvVideo.getFirstVisiblePosition() > 0)
            mIvUpArrow.setVisibility(View.VISIBLE);
        else
            mIvUpArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            mDimId = b.getInt(Constants.DIM_ID);
        }
        Log.v("ZY", "VideoListFragment onCreate " + mDimId);

        // onCreate runs before onCreateView, so here mAdapter and the arrow views are still null;
        // loadData and hideUpDownArrow check for null for that reason.
        loadData(mDimId);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // D-pad left in the first column moves focus to the activity's menu and consumes the key;
        // every other key is left unhandled.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            // With nothing selected the position is -1, and -1 % 3 is -1 in Java, so the menu is
            // not focused.
            if (mGvVideo.isFocused() && (mGvVideo.getSelectedItemPosition() % COL_COUNT) == 0) {
                ((MainActivity) getActivity()).menuFocus();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.video_grid:
                if (hasFocus) {
                    Log.v("ZY", "item SelectPos is " + mGvVideo.getSelectedItemPosition());
                    // Read before posting because the Runnable's setSelection(0) changes the
                    // selection.
                    final int oldSelected = mGvVideo.getSelectedItemPosition();
                    // Each time the grid gains focus, the selection resets to the first item,
                    // posted ahead of other queued messages.
                    mHandler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            mGvVideo.setSelection(0);
                            mAdapter.setItemSelect(0, true);
                            // When the selection was already 0, setSelection(0) changes nothing
                            // and onItemSelected does not run, so the frame is drawn here instead.
                            if (oldSelected == 0) {
                                View view = mGvVideo.getSelectedView();
                                if (view != null) {
                                    View child = view.findViewById(R.id.video_poster);
                                    if (child != null) {
                                        float x = child.getX();
                                        float y = child.getY();
                                        showFocusView(x, y, child, view, mGvVideo);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // On focus loss, position -1 goes to the adapter, with the flag true only when
                    // the grid has items, and the frame is hidden.
                    mAdapter.setItemSelect(-1, mAdapter.getCount() > 0 ? true : false);

                    hideFocusView();
                }

                break;
        }
    }

    /**
     * GONE drops the frame from layout; showFocusView sets it back to VISIBLE.
     */
    public void hideFocusView() {
        backgroundView.setVisibility(View.GONE);
    }
}
