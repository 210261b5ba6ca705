/*
 * Pages a list of history items through two grid rows of at most three items each. Items are
 * fetched in batches from the history URL, and D-pad keys scroll the view one row at a time. A
 * scaled background image is drawn behind the selected poster as a highlight. Each batch is
 * appended to mVideoList; fillPageData lays out a window of that list from a given index and
 * records row starts on the mRowIndex stack so scrolling back can find earlier starts. Key
 * handling, focus changes and request results all share the shown-range indices, loading flags and
 * stack, and selecting an item opens DetailActivity with a copy of its fields.
 */
package com.x.xjr.fragment;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.x.xjr.R;
import com.x.xjr.activities.DetailActivity;
import com.x.xjr.activities.MainActivity;
import com.x.xjr.adapters.HistoryListAdapter;
import com.x.xjr.constants.CommonResultListBean;
import com.x.xjr.constants.Constants;
import com.x.xjr.dataitems.HistoryItemInfo;
import com.x.xjr.dataitems.VideoItemInfo;
import com.x.xjr.network.BaseCallback;
import com.x.xjr.network.OkHttpUtils;
import com.x.xjr.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class HistoryImageFragment extends BaseFragment implements View.OnFocusChangeListener {

    private ImageView mIvUpArrow;
    private ImageView mIvDownArrow;
    /**
     * Used only as an offset into mRowIndex when scrolling back: with the current page's two row
     * starts on top of the stack, the entry three from the top is the start of the page before.
     */
    private static final int COL_COUNT = 3;
    private int counts = 0;
    private GridView mImageRow1;
    private GridView mImageRow2;
    private TextView mDate1;
    private TextView mDate2;
    private HistoryListAdapter mRow1Adapter;
    private HistoryListAdapter mRow2Adapter;
    private OkHttpUtils mHttpClient = OkHttpUtils.getInstance();
    private ImageView backgroundView;
    private ArrayList<HistoryItemInfo> mVideoList = new ArrayList<HistoryItemInfo>();
    /**
     * Inclusive index range in mVideoList of the items now shown in the two rows; -1 while nothing
     * is laid out.
     */
    private int showedFirstIndex = -1;
    private int showedLastIndex = -1;
    /**
     * Set while a history request is in flight so getVideoList sends at most one at a time;
     * cleared on success, failure and error.
     */
    private boolean isLoading = false;
    /**
     * Stack of row start indices into mVideoList: the start of each page scrolled through, with
     * the current page's second-row start on top. For example, after laying out from 0 with two
     * items in the first row and then scrolling forward once, it holds 0, 2, and 2 plus the new
     * first row's size.
     */
    private ArrayList<Integer> mRowIndex = new ArrayList<>();

    /**
     * Handler for delayed UI work: arrow refresh, placing the highlight image, and redrawing the
     * highlight after a layout change. Senders remove pending messages of the same kind first, so
     * only the latest request of each kind runs.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case Constants.MSG_REFRESH_DOWNUP_ARROW:
                        showUpDownArrow();
                        break;
                    case Constants.MSG_SHOW_FOCUSVIEW:
                        Constants.getSmallVideoBorderMargin(getContext());
                        // arg1 and arg2 carry the highlight's left and top margins and the Point
                        // its width and height, as built by showFocusView; the 1.04 scale enlarges
                        // the image slightly past that box.
                        if (msg.obj != null && msg.obj instanceof Point) {
                            int width = ((Point) msg.obj).x;
                            int height = ((Point) msg.obj).y;
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    width, height);
                            params.leftMargin = msg.arg1;
                            params.topMargin = msg.arg2;
                            backgroundView.setLayoutParams(params);
                            ViewUtils.scaleTo(backgroundView, 1.04f);
                            backgroundView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Constants.MSG_REPAINT_FOCUS:
                        repaintFocus();
                        break;
                }

            }
        }
    };
    /**
     * Offset of the batch being requested, equal to the number of items already loaded when the
     * request starts.
     */
    private int requestStart = 0;
    /**
     * Set once a response returns no list or fewer than PAGE_COUNT items; after that getVideoList
     * sends nothing until loadData or initData resets it.
     */
    private boolean isFinished = false;
    /**
     * Used only for postAtFrontOfQueue, so focus redraws run ahead of messages already queued.
     */
    private Handler mHandler2 = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.history_image_fragment, container, false);

        mIvUpArrow = (ImageView) view.findViewById(R.id.up_arrow);
        mIvDownArrow = (ImageView) view.findViewById(R.id.down_arrow);
        backgroundView = (ImageView) view.findViewById(R.id.item_background);
        mImageRow1 = (GridView) view.findViewById(R.id.row1);
        mImageRow2 = (GridView) view.findViewById(R.id.row2);

        mDate1 = (TextView) view.findViewById(R.id.tv_date_1);
        mDate2 = (TextView) view.findViewById(R.id.tv_date_2);
        mRow1Adapter = new HistoryListAdapter(getContext());
        mRow2Adapter = new HistoryListAdapter(getContext());
        mImageRow1.setAdapter(mRow1Adapter);
        mImageRow2.setAdapter(mRow2Adapter);

        mImageRow1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v,
                                       int position, long id) {
                Log.v("ZY", "1onItemSelcted " + position + ";isFocused " + mImageRow1.isFocused());
                // The focus check keeps selection changes made from code from moving the
                // highlight, such as dispatchKeyEvent aligning this row's selection while the
                // other row has focus.
                if (mImageRow1.isFocused()) {
                    // The poster's x and y are relative to the item view; showFocusView adds the
                    // item and grid positions to turn them into margins for the highlight.
                    View videoView = v.findViewById(R.id.video_poster);
                    if (videoView != null) {
                        float itemLeft = videoView.getX();
                        float itemTop = videoView.getY();
                        Log.v("ZY", "1onItemSelcted view x" + v.getX());
                        mRow1Adapter.setItemSelect(position);
                        showFocusView(itemLeft, itemTop, videoView, v, mImageRow1);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mImageRow1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies each field of the history item into a VideoItemInfo and passes it to
                // DetailActivity as the serializable "videoInfo" extra.
                Intent toNextIntent = new Intent();
                toNextIntent.setClass(getActivity(), DetailActivity.class);
                Bundle b = new Bundle();
                HistoryItemInfo item = mRow1Adapter.getItem(position);
                VideoItemInfo sendInfo = new VideoItemInfo();
                sendInfo.setId(item.getId());
                sendInfo.setName(item.getName());
                sendInfo.setPoster(item.getPoster());
                sendInfo.setUrl(item.getUrl());
                sendInfo.setCoacher(item.getCoacher());
                sendInfo.setStatus(item.getStatus());
                sendInfo.setDesc(item.getDesc());
                sendInfo.setPublish_at(item.getPublish_at());
                sendInfo.setWorkshop(item.getWorkshop());
                b.putSerializable("videoInfo", sendInfo);
                toNextIntent.putExtras(b);
                startActivity(toNextIntent);
            }
        });

        // Mirrors the first row's selection listener for the second row and its adapter.
        mImageRow2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v,
                                       int position, long id) {
                Log.v("ZY", "2onItemSelcted " + position + ";isFocused " + mImageRow2.isFocused());
                if (mImageRow2.isFocused()) {
                    View videoView = v.findViewById(R.id.video_poster);
                    if (videoView != null) {
                        float itemLeft = videoView.getX();
                        float itemTop = videoView.getY();
                        Log.v("ZY", "2onItemSelcted view x" + v.getX());
                        mRow2Adapter.setItemSelect(position);
                        showFocusView(itemLeft, itemTop, videoView, v, mImageRow2);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mImageRow2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same hand-off as the first row, reading the item from the second row's adapter.
                Intent toNextIntent = new Intent();
                toNextIntent.setClass(getActivity(), DetailActivity.class);
                Bundle b = new Bundle();
                HistoryItemInfo item = mRow2Adapter.getItem(position);
                VideoItemInfo sendInfo = new VideoItemInfo();
                sendInfo.setId(item.getId());
                sendInfo.setName(item.getName());
                sendInfo.setPoster(item.getPoster());
                sendInfo.setUrl(item.getUrl());
                sendInfo.setCoacher(item.getCoacher());
                sendInfo.setStatus(item.getStatus());
                sendInfo.setDesc(item.getDesc());
                sendInfo.setPublish_at(item.getPublish_at());
                sendInfo.setWorkshop(item.getWorkshop());
                b.putSerializable("videoInfo", sendInfo);
                toNextIntent.putExtras(b);
                startActivity(toNextIntent);
            }
        });

        // Down from row1 goes to row2 and up from row2 goes to row1. Up from row1, down from row2
        // and right from either row point back at the same row, so those keys keep focus inside
        // the grid.
        mImageRow1.setOnFocusChangeListener(this);
        mImageRow2.setOnFocusChangeListener(this);
        mImageRow1.setNextFocusUpId(R.id.row1);
        mImageRow1.setNextFocusDownId(R.id.row2);
        mImageRow2.setNextFocusDownId(R.id.row2);
        mImageRow1.setNextFocusRightId(R.id.row1);
        mImageRow2.setNextFocusRightId(R.id.row2);
        mImageRow2.setNextFocusUpId(R.id.row1);
        // Starts empty: arrows hidden, state reset, first batch requested; the page is laid out
        // only when the response arrives.
        hideUpDownArrow();
        initData();
        getVideoList();
        // Passes row1's id to mBackHandledInterface, which comes from BaseFragment.
        mBackHandledInterface.setFragmentFocusId(mImageRow1.getId());
        return view;
    }

    /**
     * Resets the list, shown range, flags and stack to the not-loaded state; it neither clears the
     * adapters nor cancels a request.
     */
    private void initData() {
        mVideoList.clear();
        showedFirstIndex = -1;
        showedLastIndex = -1;
        isLoading = false;
        isFinished = false;
        mRowIndex.clear();
    }

    /**
     * Requests the next batch, starting at the count already loaded, unless a request is in flight
     * or the end has been reached. The wait dialog is shown only for the first batch, the one
     * starting at zero.
     */
    private void getVideoList() {
        if (isLoading || isFinished) {
            return;
        }
        isLoading = true;
        requestStart = mVideoList.size();
        if (requestStart == 0) {
            showWaitDialog();
        }
        mHttpClient.get(Constants.getHistoryUrl(requestStart), Constants.REQUEST_TYPE.REQUEST_GET_HISTORY_LIST, new BaseCallback<CommonResultListBean<HistoryItemInfo>>() {
            @Override
            public void onRequestBefore() {
            }

            @Override
            public void onFailure(Request request, Exception e, Constants.REQUEST_TYPE requestType) {
                isLoading = false;
                hideWaitDialog();
            }

            @Override
            public void onSuccess(Response response, CommonResultListBean<HistoryItemInfo> historys, Constants.REQUEST_TYPE requestType) {
                isLoading = false;
                List<HistoryItemInfo> list = null;
                if (historys != null) {
                    list = historys.getData();
                    // Fewer than PAGE_COUNT items, or no list at all, marks the end of the
                    // history, so no further request is sent.
                    if (list == null || list.size() < Constants.PAGE_COUNT) {
                        isFinished = true;
                    }
                    if (list != null && list.size() > 0) {
                        mVideoList.addAll(list);
                    }
                }
                // With nothing laid out yet, the first batch is shown from index 0.
                if (mRowIndex.size() <= 0) {
                    fillPageData(0, 1);
                } else if (list != null && list.size() > 0) {
                    // Otherwise the page is redrawn only if the older data may have cut it short:
                    // old count minus page start is below the first row's size plus three, and the
                    // second row is not full. For example, with 10 items before and a page
                    // starting at 8 with two in the first row and an empty second row, 10 - 8 = 2
                    // is below 5, so the page is refilled from 8.
                    if (mVideoList.size() - list.size() - showedFirstIndex < (mImageRow1.getCount() + 3) &&
                            mImageRow2.getCount() < 3) {
                        fillPageData(showedFirstIndex, 0);
                        Log.v("ZY", "page not full ,refresh it after getData");
                    }
                }
                // Arrows refresh one second later, replacing any refresh still pending.
                showUpDownArrowByHandler(1000);
                hideWaitDialog();
            }

            @Override
            public void onError(Response response, int errorCode, String msg, Constants.REQUEST_TYPE requestType) {
                super.onError(response, errorCode, msg, requestType);
                isLoading = false;
                hideWaitDialog();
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
     * Starts over from an empty list: clears all state and both rows, cancels a request still in
     * flight and asks for the first batch. The adapter null check covers a call made before
     * onCreateView has created them.
     */
    @Override
    public void loadData(int id) {
        requestStart = 0;
        isFinished = false;
        mVideoList.clear();
        // The page is laid out again from the first item, as after the first batch.
        mRowIndex.clear();
        showedFirstIndex = -1;
        showedLastIndex = -1;
        if (mRow1Adapter != null) {
            mRow1Adapter.clear();
            mRow2Adapter.clear();
        }
        // The pending history request is cancelled and isLoading cleared, so the getVideoList call
        // below is not skipped.
        if (isLoading) {
            mHttpClient.cancelCall(Constants.REQUEST_TYPE.REQUEST_GET_HISTORY_LIST);
        }
        isLoading = false;
        hideUpDownArrow();
        getVideoList();
    }

    /**
     * Places the highlight around a poster. Left is item x + grid x + poster x within the item −
     * border margin, and top is computed the same way; the size is the poster's plus twice the
     * margin. For example, item x 200, grid x 50, poster x 10 and margin 8 give left 252. A null
     * item or grid counts as 0, but video must not be null.
     */
    public void showFocusView(float itemLeft, float itemTop, View video, View item, View gridView) {
        mHandler.removeMessages(Constants.MSG_SHOW_FOCUSVIEW);
        Message msg = Message.obtain();
        msg.what = Constants.MSG_SHOW_FOCUSVIEW;
        float padding = Constants
                .getSmallVideoBorderMargin(getContext());
        float itemX = item == null ? 0 : item.getX();
        float itemY = item == null ? 0 : item.getY();
        float gridLeft = gridView == null ? 0 : gridView.getX();
        float gridTop = gridView == null ? 0 : gridView.getY();
        int left = (int) (itemX + gridLeft + itemLeft - padding);
        int top = (int) (itemY + gridTop + itemTop - padding);
        msg.arg1 = left;
        msg.arg2 = top;
        msg.obj = new Point((int) (video.getWidth() + padding * 2), (int) (video.getHeight() + padding * 2));
        // Delayed 50 ms and replacing any pending one, so quick moves draw only the last position.
        mHandler.sendMessageDelayed(msg, 50);
    }

    private void hideUpDownArrow() {
        if (mIvDownArrow != null) {
            mIvDownArrow.setVisibility(View.INVISIBLE);
        }
        if (mIvUpArrow != null) {
            mIvUpArrow.setVisibility(View.INVISIBLE);
        }
    }

    public void hideFocusView() {
        backgroundView.setVisibility(View.GONE);
    }

    /**
     * Scrolls by one row. Forward starts the new page at the current second row's start, which is
     * the first index plus the first row size. Backward starts it at the entry three from the top
     * of mRowIndex, the previous page's start, and does nothing with fewer than three entries,
     * that is, on the first page. An empty list triggers a load instead, and without a shown range
     * ending past index 0 the page is laid out from 0.
     */
    private void fillRowData(boolean isNext) {
        if (mVideoList.size() <= 0) {
            getVideoList();
        } else if (showedLastIndex > 0 && showedFirstIndex >= 0) {
            if (isNext) {
                int destStartIndex = showedFirstIndex + mRow1Adapter.getCount();
                fillPageData(destStartIndex, 1);
            } else {
                if (mRowIndex.size() >= COL_COUNT) {
                    fillPageData(mRowIndex.get(mRowIndex.size() - COL_COUNT), -1);
                }
            }
        } else {
            fillPageData(0, 1);
        }
    }

    // isAdd: 1 = page forward, -1 = page back, 0 = refresh the current page
    private void fillPageData(int startIndex, int isAdd) {
        // With no items, the stack is emptied and both date labels are hidden.
        if (mVideoList.size() <= 0) {
            mRowIndex.clear();
            mDate1.setVisibility(View.INVISIBLE);
            mDate2.setVisibility(View.GONE);
            return;
        }
        // A refresh pops the current rows' starts so they can be pushed back below without
        // duplicates. The second row's start is on the stack even when that row is empty.
        if (isAdd == 0) {
            if (mRowIndex.size() > 0) {
                mRowIndex.remove(mRowIndex.size() - 1);
            }
            if (mImageRow1.getCount() > 0 && mRowIndex.size() > 0) {
                mRowIndex.remove(mRowIndex.size() - 1);
            }
        }
        // At most six items from startIndex are examined, two rows of three, capped at the list
        // end. Start 4 with 8 items gives end 8; start 0 with 20 items gives 6.
        int endFindIndex = 6;
        if (mVideoList.size() < (startIndex + endFindIndex)) {
            endFindIndex = mVideoList.size();
        } else {
            endFindIndex += startIndex;
        }
        Log.v("ZY", "fillPageData my getEndDataIndex " + endFindIndex + ";startIndex " + startIndex + ";videoListSize " + mVideoList.size());
        ArrayList<HistoryItemInfo> row1List = new ArrayList<>();
        ArrayList<HistoryItemInfo> row2List = new ArrayList<>();
        // The first row always holds the start item, so startIndex must be below the list size.
        showedFirstIndex = startIndex;
        row1List.add(mVideoList.get(startIndex));
        // Only one item is available, so the page is that single item.
        if (startIndex >= (endFindIndex - 1)) {
            showedLastIndex = showedFirstIndex;
        } else {
            // Items are grouped by equals() against comparedIndex, the first item of the run being
            // filled. The first row takes up to three items of the start run, and later items of
            // that run overflow into the second row. A different item starts the second row, which
            // takes up to three of its run and stops at the next change. For example, A A B B B C
            // from 0 gives [A A] and [B B B], last index 4; A A A A B gives [A A A] and [A], last
            // index 3.
            int comparedIndex = startIndex;
            for (int i = startIndex + 1; i < endFindIndex; i++) {
                if (mVideoList.get(comparedIndex).equals(mVideoList.get(i))) {
                    if (row2List.size() > 0) {
                        if (row2List.size() >= 3) {
                            //已经填满一页
                            break;
                        }
                        row2List.add(mVideoList.get(i));
                        // The index of the last item placed: start plus both row sizes minus one.
                        showedLastIndex = row1List.size() + startIndex + row2List.size() - 1;
                    } else {
                        if (row1List.size() < 3) {
                            row1List.add(mVideoList.get(i));
                            showedLastIndex = row1List.size() + startIndex + row2List.size() - 1;
                        } else {
                            row2List.add(mVideoList.get(i));
                            showedLastIndex = row1List.size() + startIndex + row2List.size() - 1;
                        }
                    }
                } else {
                    comparedIndex = i;
                    if (row2List.size() > 0) {
                        //已经填满一页
                        break;
                    }
                    if (row2List.size() < 3) {
                        row2List.add(mVideoList.get(i));
                        showedLastIndex = row1List.size() + startIndex + row2List.size() - 1;
                    }
                }
            }
        }
        // Forward replaces the old top, the previous second-row start, which equals this page's
        // start, with this page's start and its second-row start. Back pops one entry: the page
        // moved away from began exactly where the new page's second row begins, so the stack again
        // ends with this page's start and second-row start.
        if (isAdd == 1) {
            if (mRowIndex.size() > 0) {
                mRowIndex.remove(mRowIndex.size() - 1);
            }
            mRowIndex.add(showedFirstIndex);
            if (row1List.size() > 0) {
                mRowIndex.add(showedFirstIndex + row1List.size());
            }
        } else if (isAdd == -1) {
            if (mRowIndex.size() > 0) {
                mRowIndex.remove(mRowIndex.size() - 1);
            }
        } else if (isAdd == 0) {
            mRowIndex.add(showedFirstIndex);
            if (row1List.size() > 0) {
                mRowIndex.add(showedFirstIndex + row1List.size());
            }
        }
        Log.v("ZY", "showedFirstIndex " + showedFirstIndex + ";last " + showedLastIndex);
        // Both adapters are given new lists on every layout, whatever the direction.
        mRow1Adapter.setVideoList(row1List);
        mRow2Adapter.setVideoList(row2List);
        // The first row's label shows its first item's date. The second row's label shows its own
        // first date only when that row begins a new run; when it continues the first row's run,
        // the label is GONE.
        if (row1List.size() > 0) {
            mDate1.setVisibility(View.VISIBLE);
            mDate1.setText(row1List.get(0).getDate());
        } else {
            mDate1.setVisibility(View.INVISIBLE);
        }
        if (row2List.size() > 0) {
            if (row2List.get(0).equals(row1List.get(0))) {
                // The highlight is redrawn only when the label's visibility actually changes,
                // since switching to or from GONE can move the second row's items.
                if (mDate2.getVisibility() != View.GONE) {
                    mDate2.setVisibility(View.GONE);
                    sendRepaintFocusMessage();
                }
            } else {
                if (mDate2.getVisibility() != View.VISIBLE) {
                    mDate2.setVisibility(View.VISIBLE);
                    sendRepaintFocusMessage();
                }
                mDate2.setText(row2List.get(0).getDate());
            }
        } else {
            if (mDate2.getVisibility() != View.GONE) {
                mDate2.setVisibility(View.GONE);
                sendRepaintFocusMessage();
            }
        }
        showUpDownArrow();
    }

    /**
     * Acts only when the second row has focus. It hides the highlight at once and schedules
     * repaintFocus 50 ms later, replacing any pending one, so the highlight is placed after the
     * row settles.
     */
    private void sendRepaintFocusMessage() {
        //重绘一下焦点
        if (mImageRow2.isFocused()) {
            backgroundView.setVisibility(View.GONE);
            mHandler.removeMessages(Constants.MSG_REPAINT_FOCUS);
            Message msg = Message.obtain();
            msg.what = Constants.MSG_REPAINT_FOCUS;
            mHandler.sendMessageDelayed(msg, 50);
        }
    }

    /**
     * Reselects the saved position, places the highlight on the selected view and marks that
     * position in the adapter. Nothing is drawn if the row has lost focus or has no selected view.
     */
    private void repaintFocus() {
        if (mImageRow2.isFocused()) {
            final int oldSelected = mImageRow2.getSelectedItemPosition();
            mHandler2.postAtFrontOfQueue(new Runnable() {
                public void run() {
                    View v = mImageRow2.getSelectedView();
                    if (v != null) {
                        mImageRow2.setSelection(oldSelected);
                        View videoView = v.findViewById(R.id.video_poster);
                        if (videoView != null) {
                            float itemLeft = videoView.getX();
                            float itemTop = videoView.getY();
                            Log.v("ZY", "row2 focus change view x" + v.getX());
                            showFocusView(itemLeft, itemTop, videoView, v, mImageRow2);
                            mRow2Adapter.setItemSelect(mImageRow2.getSelectedItemPosition());
                        }
                    }
                }
            });
        }
    }

    /**
     * Only ACTION_DOWN events are examined; returning true marks the key as handled, and every
     * other event returns false.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.v("ZY", "which is Focus " + mImageRow1.isFocused() + ";" + mImageRow2.isFocused());
            // Up from the first row scrolls back one row and consumes the key, so focus stays in
            // the first row.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && mImageRow1.isFocused()) {
                handled = true;
                fillRowData(false);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Down from the second row scrolls forward when loaded items lie past the page,
                // fetching more once three or fewer remain beyond it. For example, with 20 loaded
                // and the page ending at 16, 16 >= 16 triggers a fetch. When nothing loaded
                // remains but the end is not reached, it only fetches; at the very end the key is
                // just consumed.
                if (mImageRow2.isFocused()) {
                    if (showedLastIndex >= (mVideoList.size() - 1) && isFinished) {
                        handled = true;
                    } else {
                        if (showedLastIndex < (mVideoList.size() - 1)) {
                            fillRowData(true);
                            if (showedLastIndex >= (mVideoList.size() - 1) - 3) {
                                getVideoList();
                            }
                        } else {
                            getVideoList();
                        }
                        handled = true;
                    }
                } else if (mImageRow1.isFocused()) {
                    // Down from the first row prefetches near the end, then gives the second row
                    // the same column, clamped to its last item. For example, position 2 over a
                    // one-item row selects 0. An empty second row consumes the key so focus stays.
                    if (showedLastIndex >= (mVideoList.size() - 1) - 3 && !isFinished) {
                        getVideoList();
                    }
                    int row1Pos = mImageRow1.getSelectedItemPosition();
                    if (row1Pos >= 0) {
                        if (row1Pos > (mImageRow2.getCount() - 1)) {
                            mImageRow2.setSelection(mImageRow2.getCount() - 1);
                        } else {
                            mImageRow2.setSelection(row1Pos);
                        }
                    }

                    if (mImageRow2.getCount() <= 0) {
                        handled = true;
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Left from the first column of either row casts the host to MainActivity and
                // calls menuFocus, consuming the key.
                if (mImageRow1.isFocused()) {
                    if (mImageRow1.getSelectedItemPosition() == 0) {
                        ((MainActivity) getActivity()).menuFocus();
                        handled = true;
                    }

                } else if (mImageRow2.isFocused()) {
                    if (mImageRow2.getSelectedItemPosition() == 0) {
                        ((MainActivity) getActivity()).menuFocus();
                        handled = true;
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                // Up from the second row selects the same column in the first row, clamped to its
                // last item, and leaves the key unconsumed.
                if (mImageRow2.isFocused()) {
                    int row2Pos = mImageRow2.getSelectedItemPosition();
                    if (row2Pos >= 0) {
                        if (row2Pos > (mImageRow1.getCount() - 1)) {
                            mImageRow1.setSelection(mImageRow1.getCount() - 1);
                        } else {
                            mImageRow1.setSelection(row2Pos);
                        }
                    }
                }
            }
        }
        boolean returnValue = handled ? true : false;
        return returnValue;
    }

    /**
     * The down arrow hides only once the end of the history is reached and its last item is shown;
     * the up arrow shows whenever the page starts past index 0.
     */
    private void showUpDownArrow() {
        if (isFinished && showedLastIndex >= (mVideoList.size() - 1)) {
            mIvDownArrow.setVisibility(View.INVISIBLE);
        } else {
            mIvDownArrow.setVisibility(View.VISIBLE);
        }
        if (showedFirstIndex > 0) {
            mIvUpArrow.setVisibility(View.VISIBLE);
        } else {
            mIvUpArrow.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // On gaining focus, a front-of-queue task restores the row's previous selection and draws
        // the highlight on it. On losing focus, the adapter's selection is cleared and the
        // highlight is hidden unless the other row has focus.
        switch (view.getId()) {
            case R.id.row1:
                if (hasFocus) {
                    Log.v("ZY", "item SelectPos is " + mImageRow1.getSelectedItemPosition());
                    final int oldSelected = mImageRow1.getSelectedItemPosition();
                    mHandler2.postAtFrontOfQueue(new Runnable() {
                        public void run() {
                            View v = mImageRow1.getSelectedView();
                            if (v != null) {
                                mImageRow1.setSelection(oldSelected);
                                View videoView = v.findViewById(R.id.video_poster);
                                if (videoView != null) {
                                    float itemLeft = videoView.getX();
                                    float itemTop = videoView.getY();
                                    Log.v("ZY", "row1 focus change view x" + v.getX());
                                    showFocusView(itemLeft, itemTop, videoView, v, mImageRow1);
                                    mRow1Adapter.setItemSelect(mImageRow1.getSelectedItemPosition());
                                }
                            }
                        }
                    });
                } else {
                    mRow1Adapter.setItemSelect(-1);
                    if (!mImageRow2.isFocused()) {
                        hideFocusView();
                    }
                }
                break;
            case R.id.row2:
                if (hasFocus) {
                    Log.v("ZY", "row2 focus change item SelectPos is " + mImageRow2.getSelectedItemPosition());
                    final int oldSelected = mImageRow2.getSelectedItemPosition();
                    mHandler2.postAtFrontOfQueue(new Runnable() {
                        public void run() {
                            View v = mImageRow2.getSelectedView();
                            if (v != null) {
                                mImageRow2.setSelection(oldSelected);
                                View videoView = v.findViewById(R.id.video_poster);
                                if (videoView != null) {
                                    float itemLeft = videoView.getX();
                                    float itemTop = videoView.getY();
                                    Log.v("ZY", "row2 focus change view x" + v.getX());
                                    showFocusView(itemLeft, itemTop, videoView, v, mImageRow2);
                                    mRow2Adapter.setItemSelect(mImageRow2.getSelectedItemPosition());
                                }
                            }
                        }
                    });

                } else {
                    mRow2Adapter.setItemSelect(-1);
                    if (!mImageRow1.isFocused()) {
                        hideFocusView();
                    }
                }
                break;
        }
    }

    /**
     * Schedules an arrow refresh after the given delay, dropping any refresh still pending.
     */
    private void showUpDownArrowByHandler(int millsecond) {
        mHandler.removeMessages(Constants.MSG_REFRESH_DOWNUP_ARROW);
        Message msg = Message.obtain();
        msg.what = Constants.MSG_REFRESH_DOWNUP_ARROW;
        mHandler.sendMessageDelayed(msg, millsecond);
    }

}
