/*
 * Shows the user's favorite videos in a three-column grid and fetches them page by page by offset
 * as the user scrolls near the end. getVideoList asks for the next block starting at the current
 * list size, and its callbacks append the results and update the scroll arrows and the focus id
 * registered with mBackHandledInterface. The flags isLoading and isFinished are shared by the
 * scroll listener, loadData and onActivityResult, and they keep a second request from starting or
 * a finished list from being asked for more. A focus frame, backgroundView, is placed over the
 * selected poster, and left-key presses on the first column hand focus back to MainActivity's
 * menu.
 */
package com.x.xjr.fragment;

import android.app.Activity;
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

public class FavoriteFragment extends BaseFragment implements View.OnFocusChangeListener {
    /**
     * Number of grid columns, used both for the last-row check that triggers loading and for
     * finding the leftmost column on a D-pad left press.
     */
    private static final int COL_COUNT = 3;

    private OkHttpUtils mHttpClient = OkHttpUtils.getInstance();
    private GridView mGvVideo;

    private ImageView backgroundView;

    private ImageView mIvUpArrow;
    private ImageView mIvDownArrow;

    private VideoListAdapter mAdapter;

    /**
     * Read from the Constants.DIM_ID argument in onCreateView and stays 0 when the fragment has no
     * arguments.
     */
    private int mDimId;

    /**
     * Items loaded so far. Its size is the offset for the next request, so it must grow with every
     * page added to the adapter and be cleared whenever the adapter is cleared.
     */
    private ArrayList<VideoItemInfo> mVideoList = new ArrayList<>();

    /**
     * True from the start of a request until one of its callbacks runs. getVideoList returns early
     * while it is set, so repeated scroll events do not start duplicate requests.
     */
    private boolean isLoading = false;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. It handles only the delayed arrow refresh posted by
     * showUpDownArrowByHandler, and the focus runnable in onFocusChange is posted to it as well.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            switch (msg.what) {
                case Constants.MSG_REFRESH_DOWNUP_ARROW:
                    showUpDownArrow();
                    break;
            }
        }
    };

    /**
     * Offset of the last request, copied from mVideoList.size() in getVideoList. For example,
     * after two full pages it equals twice Constants.PAGE_COUNT.
     */
    private int requestStart = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.videolist_fragment, container, false);

        mGvVideo = (GridView) view.findViewById(R.id.video_grid);
        mGvVideo.setOnFocusChangeListener(this);

        mIvUpArrow = (ImageView) view.findViewById(R.id.up_arrow);
        mIvDownArrow = (ImageView) view.findViewById(R.id.down_arrow);

        backgroundView = (ImageView) view.findViewById(R.id.item_background);

        // Arguments are optional. Without them the lookup is skipped and mDimId keeps its default.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDimId = bundle.getInt(Constants.DIM_ID);
        }

        // The adapter must exist before loadData runs below, because loadData clears it and the
        // callbacks append to it.
        mAdapter = new VideoListAdapter(getContext());

        // Pointing up and down focus back at the grid itself keeps D-pad presses at the top and
        // bottom rows from moving focus out of the grid.
        mGvVideo.setNextFocusUpId(R.id.video_grid);
        mGvVideo.setNextFocusDownId(R.id.video_grid);
        mGvVideo.setAdapter(mAdapter);

        // The first load runs while the view is being created, and the -1 argument has no effect
        // on the request.
        loadData(-1);
        mGvVideo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Selection changes made while the grid lacks focus draw no frame. This covers
                // changes such as the reset in onFocusChange that happen before focus settles.
                if (mGvVideo.isFocused()) {
                    View parent = view.findViewById(R.id.video_poster);
                    if (parent != null) {
                        float left = parent.getX();
                        float top = parent.getY();
                        // The frame is sized from the poster inside the item, not the whole item
                        // view. Its offset is the sum of the poster, item and grid positions,
                        // passed as the last three arguments.
                        mAdapter.setItemSelect(i, true);
                        showFocusView(left, top, parent, view, mGvVideo);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mGvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent toNextIntent = new Intent();
                toNextIntent.setClass(getActivity(), DetailActivity.class);
                Bundle bundle = new Bundle();
                // The clicked adapter item is passed whole as a Serializable extra under the
                // "videoInfo" key.
                bundle.putSerializable("videoInfo", mAdapter.getItem(i));
                toNextIntent.putExtras(bundle);
                // The request code is matched in onActivityResult. A RESULT_OK coming back with it
                // reloads the list from the start.
                startActivityForResult(toNextIntent, Constants.ACTIVITY_RESULT_FAV_DEL);
            }
        });

        mGvVideo.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if ((view.getLastVisiblePosition()) >= 0) {
                    // Loading starts once the last visible position reaches the last row. For
                    // example, with 30 items and 3 columns, any last visible position from 27 up
                    // triggers it. The >= 0 check above skips the -1 reported before any child is
                    // laid out.
                    if ((view.getLastVisiblePosition()) >= (mAdapter.getCount() - COL_COUNT)) {
                        // onScroll fires many times per gesture, so this can be reached
                        // repeatedly. getVideoList's isLoading guard turns all but the first call
                        // into no-ops.
                        if (!isFinished) {
                            Log.v("ZY", "onScroll");
                            getVideoList();
                        }
                    }
                }
                // Each scroll event cancels the pending refresh and re-posts it, so the arrows
                // update only once scrolling has paused for 100 ms.
                showUpDownArrowByHandler(100);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                Log.v("ZY", "onScrollStateChanged " + scrollState);
                // The same last-row check runs again when scrolling stops. This catches the case
                // where the final onScroll event arrived while a request was still loading.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if ((view.getLastVisiblePosition()) >= (mAdapter.getCount() - COL_COUNT)) {
                        if (!isFinished) {
                            getVideoList();
                        }
                    }
                }

                // Unlike onScroll, the arrows are refreshed at once when the grid comes to rest.
                if (scrollState == SCROLL_STATE_IDLE) {

                    showUpDownArrow();
                }

            }
        });

        Log.v("ZY", "Favorite onCreateView");

        // Registers the grid's id with mBackHandledInterface before any data arrives. The request
        // callbacks later replace it depending on whether the adapter holds items.
        mBackHandledInterface.setFragmentFocusId(mGvVideo.getId());

        return view;
    }

    /**
     * Set when a response holds fewer than Constants.PAGE_COUNT items or no list at all. After
     * that, no request is made until loadData or a RESULT_OK from DetailActivity clears it.
     */
    private boolean isFinished = false;

    /**
     * Requests one block starting at the current list size, such as offset 0, then
     * Constants.PAGE_COUNT, then twice that. It returns without a request when the list is
     * finished or a request is already in flight.
     */
    private void getVideoList() {
        if (isFinished) {
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        showWaitDialog();
        // The offset comes from the items already held, not from a page counter. Clearing
        // mVideoList is enough to restart from 0.
        requestStart = mVideoList == null ? 0 : mVideoList.size();
        Log.v("ZY", "load start " + requestStart);
        // The request is tagged with REQUEST_GET_FAVORITE_LIST. loadData and onActivityResult pass
        // this same type to cancelCall to drop an in-flight request.
        mHttpClient.get(Constants.getFavoriteUrl(requestStart),
                Constants.REQUEST_TYPE.REQUEST_GET_FAVORITE_LIST,
                new BaseCallback<CommonResultListBean<VideoItemInfo>>() {
                    @Override
                    public void onRequestBefore() {

                    }

                    @Override
                    public void onFailure(Request request, Exception e, Constants.REQUEST_TYPE type) {
                        // Clearing isLoading here lets a later scroll retry the same offset, since
                        // mVideoList has not grown.
                        hideWaitDialog();
                        isLoading = false;
                        // The grid's id is registered only if it has items to focus. Otherwise the
                        // fixed -10000 is registered in its place.
                        if (mAdapter.getCount() > 0) {
                            mBackHandledInterface.setFragmentFocusId(mGvVideo.getId());
                        } else {
                            mBackHandledInterface.setFragmentFocusId(-10000);
                        }
                    }

                    @Override
                    public void onSuccess(Response response, CommonResultListBean<VideoItemInfo> videoItemInfo, Constants.REQUEST_TYPE type) {
                        hideWaitDialog();
                        // getData may return null, which is treated as the end of the list.
                        List<VideoItemInfo> videoList = videoItemInfo.getData();
                        // A short page ends paging. For example, a page with one item fewer than
                        // Constants.PAGE_COUNT sets isFinished, so scrolling to the end no longer
                        // requests more.
                        if (videoList == null || videoList.size() < Constants.PAGE_COUNT) {
                            isFinished = true;
                        }
                        // New items go into both mVideoList and the adapter, keeping the list size
                        // equal to the next request offset.
                        if (videoList != null && videoList.size() > 0) {
                            mVideoList.addAll(videoList);
                            mAdapter.addList(videoList);

                            // When the adapter is still empty, both lists are cleared. If the grid
                            // holds focus, focus is handed to MainActivity's menu, because there
                            // is no item left to select.
                            if (mAdapter.getCount() <= 0) {
                                mVideoList.clear();
                                if (mGvVideo.isFocused()) {
                                    ((MainActivity) getActivity()).menuFocus();
                                }
                                mAdapter.clear(true);
                            }

                        } else {
                            // An empty or missing page with nothing loaded gets the same
                            // empty-list handling as above.
                            if (mAdapter.getCount() <= 0) {
                                mVideoList.clear();
                                if (mGvVideo.isFocused()) {
                                    ((MainActivity) getActivity()).menuFocus();
                                }
                                mAdapter.clear(true);
                            }
                        }
                        // isLoading is cleared only after the new items are in place, so a scroll
                        // event raised by the adapter update cannot start a request for a stale
                        // offset.
                        isLoading = false;

                        // The arrow refresh waits 1000 ms and replaces any refresh already
                        // pending.
                        showUpDownArrowByHandler(1000);
                        Log.v("ZY", "onSuccess");
                        if (mAdapter.getCount() > 0) {
                            mBackHandledInterface.setFragmentFocusId(mGvVideo.getId());
                        } else {
                            mBackHandledInterface.setFragmentFocusId(-10000);
                        }
                    }

                    @Override
                    public void onError(Response response, int errorCode, String msg, Constants.REQUEST_TYPE type) {
                        // The base callback handles the error first, and then the in-flight state
                        // and focus id are reset as in onFailure.
                        super.onError(response, errorCode, msg, type);
                        hideWaitDialog();
                        isLoading = false;
                        if (mAdapter.getCount() > 0) {
                            mBackHandledInterface.setFragmentFocusId(mGvVideo.getId());
                        } else {
                            mBackHandledInterface.setFragmentFocusId(-10000);
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false for every back press.
        return false;
    }

    @Override
    public void loadData(int dimId) {
        // Resets paging to offset 0 and clears the finished flag so that getVideoList below is not
        // skipped.
        requestStart = 0;
        isFinished = false;

        mVideoList.clear();
        // The adapter is null only if this runs before onCreateView has created it.
        if (mAdapter != null) {
            mAdapter.clear(true);
        }

        // A request still in flight is cancelled by type, and isLoading is cleared. Without both,
        // getVideoList below would return early and the old request could append its results after
        // the list was cleared.
        if (isLoading) {
            mHttpClient.cancelCall(Constants.REQUEST_TYPE.REQUEST_GET_FAVORITE_LIST);
        }
        isLoading = false;
        // The arrows are hidden until the new data triggers a delayed refresh from onSuccess.
        hideUpDownArrow();
        Log.v("ZY", "loadData");
        getVideoList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v("ZY", "Favorite onCreate");
    }

    /**
     * 缩放组件
     */
    public void showFocusView(float parent_left, float parent_top, View selectedView, View parent, View pparent) {
        // Sizes the frame to the selected view plus the border margin on each side, rounded up.
        // Its position is the sum of the x and y offsets of the view and its two containers, minus
        // the margin. For example, with margin 6, a 200x120 poster at x 10 in an item at x 250 in
        // a grid at x 40 gives a 212x132 frame with leftMargin 294. It then passes 1.04f to
        // ViewUtils.scaleTo.
        float margin = Constants.getSmallVideoBorderMargin(getContext());
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
                (int) Math.ceil(selectedView.getWidth() + margin * 2),
                (int) Math.ceil(selectedView.getHeight() + margin * 2));
        // A null container adds 0, so the frame can be placed from the view's own position alone.
        float parentLeft = parent == null ? 0 : parent.getX();
        float pparentLeft = pparent == null ? 0 : pparent.getX();
        float parentTop = parent == null ? 0 : parent.getY();
        float pparentTop = pparent == null ? 0 : pparent.getY();
        lp1.leftMargin = (int) (pparentLeft + parentLeft + parent_left - margin);
        lp1.topMargin = (int) (parentTop + pparentTop + parent_top - margin);
        backgroundView.setLayoutParams(lp1);
        ViewUtils.scaleTo(backgroundView, 1.04f);
        backgroundView.setVisibility(View.VISIBLE);
    }

    private void hideUpDownArrow() {
        // Each arrow is null-checked because loadData can run before onCreateView has found the
        // views.
        if (mIvDownArrow != null) {
            mIvDownArrow.setVisibility(View.INVISIBLE);
        }

        if (mIvUpArrow != null) {
            mIvUpArrow.setVisibility(View.INVISIBLE);
        }
    }

    private void showUpDownArrowByHandler(int msec) {

        // Removing the pending message first means only the latest call's delay counts. For
        // example, ten calls 20 ms apart with 100 ms each give a single refresh, 100 ms after the
        // last call.
        mHandler.removeMessages(Constants.MSG_REFRESH_DOWNUP_ARROW);
        Message msg = Message.obtain();
        msg.what = Constants.MSG_REFRESH_DOWNUP_ARROW;
        mHandler.sendMessageDelayed(msg, msec);
    }

    private void showUpDownArrow() {
        Log.v("ZY", "firstVisblepos is " + mGvVideo.getFirstVisiblePosition() + ";last visiblepos is " +
                mGvVideo.getLastVisiblePosition() + ";count " + mAdapter.getCount());

        // The down arrow shows while items are visible and more may follow. That holds either
        // while more pages can still load, or when the last visible item is not the last one. For
        // example, with 10 items and paging finished, a last visible position of 8 shows it and 9
        // hides it.
        if ((mGvVideo.getLastVisiblePosition() >= 0) &&
                (!isFinished || (mGvVideo.getLastVisiblePosition() < (mAdapter.getCount() - 1)))) {
            mIvDownArrow.setVisibility(View.VISIBLE);
        } else {
            mIvDownArrow.setVisibility(View.INVISIBLE);
        }

        // The up arrow shows whenever the first row is scrolled out of view, meaning the first
        // visible position is above 0.
        if (mGvVideo.getFirstVisiblePosition() > 0) {
            mIvUpArrow.setVisibility(View.VISIBLE);
        } else {
            mIvUpArrow.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean back = false;
        // Only key-down events are looked at, and every key other than D-pad left is left
        // unconsumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (mGvVideo.isFocused()) {
                        // Positions in the leftmost column are multiples of COL_COUNT, such as 0,
                        // 3 and 6. Left from one of them moves focus to MainActivity's menu and
                        // consumes the key. Position 4 gives 4 % 3 = 1, so the grid handles it.
                        if (mGvVideo.getSelectedItemPosition() % COL_COUNT == 0) {
                            ((MainActivity) getActivity()).menuFocus();
                            back = true;
                        }
                    }
                    break;
            }
        }
        return back;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only the grid has this listener registered, so only its id is matched.
        switch (view.getId()) {
            case R.id.video_grid:
                if (hasFocus) {
                    Log.v("ZY", "item SelectPos is " + mGvVideo.getSelectedItemPosition());
                    // The position is captured before the runnable resets it to 0, so the runnable
                    // can tell whether the selection will change.
                    final int selected = mGvVideo.getSelectedItemPosition();
                    // Posted at the front of the handler's queue, so the reset runs before other
                    // pending messages, including the delayed arrow refresh.
                    mHandler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            // Gaining focus always returns the selection and highlight to the
                            // first item.
                            mGvVideo.setSelection(0);
                            mAdapter.setItemSelect(0, true);
                            // If the position was already 0, setSelection does not change the
                            // selection. The frame is therefore drawn here from the selected
                            // view's poster, using the same arguments as onItemSelected.
                            if(selected == 0){
                                View parent = mGvVideo.getSelectedView();
                                if(parent!=null){
                                    View parent_background = parent.findViewById(R.id.video_poster);
                                    if(parent_background!=null){
                                        float left = parent_background.getX();
                                        float top = parent_background.getY();

                                        showFocusView(left, top, parent_background, parent, mGvVideo);
                                    }
                                }
                            }
                        }
                    });

                } else {
                    // On focus loss, -1 clears the highlighted item. The flag passed with it is
                    // true only when the adapter still holds items. The frame is then hidden.
                    mAdapter.setItemSelect(-1, mAdapter.getCount() > 0);
                    hideFocusView();

                }
                break;
        }
    }

    public void hideFocusView() {
        backgroundView.setVisibility(View.GONE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("ZY", "onActivity Result");

        // Results other than RESULT_OK, such as a cancelled DetailActivity, leave the list
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constants.ACTIVITY_RESULT_FAV_DEL:
                    requestStart = 0;
                    isFinished = false;
                    mVideoList.clear();
                    if (mAdapter != null) {
                        // Same reset as loadData, except the adapter is cleared with false instead
                        // of true.
                        mAdapter.clear(false);
                    }

                    // A request still in flight is cancelled and the flag cleared, as in loadData,
                    // so the reload below is not skipped.
                    if (isLoading) {
                        mHttpClient.cancelCall(Constants.REQUEST_TYPE.REQUEST_GET_FAVORITE_LIST);
                    }
                    isLoading = false;
                    hideUpDownArrow();
                    // Reloading from offset 0 replaces the whole list after DetailActivity reports
                    // RESULT_OK for a favorite.
                    getVideoList();
                    break;
            }

        }

    }
}
