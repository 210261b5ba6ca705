/*
 * Base for fragments whose host activity must implement BackHandleInterface and
 * TimeChangeListener: onCreate casts the activity to both, and onStart reports this fragment to
 * the host as the selected one. showWaitDialog queues a message that, 500 ms later, creates and
 * shows a WaitProgressDialog if the fragment is visible. hideWaitDialog and onStop remove any
 * pending message, and hideWaitDialog also dismisses a dialog that is showing.
 */
package com.x.xjr.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.x.xjr.dialog.WaitProgressDialog;
import com.x.xjr.interfaces.BackHandleInterface;
import com.x.xjr.interfaces.TimeChangeListener;

public abstract class BaseFragment extends Fragment {

    protected TimeChangeListener timeChangeListener;
    private WaitProgressDialog mWaitDialog;
    private static final int DELAYED_SHOW_DIALOG = 100001;

    /**
     * Uses the looper of the thread that constructs the fragment. The dialog is created lazily
     * when the first delayed message is handled and is then reused.
     */
    private Handler mDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELAYED_SHOW_DIALOG:
                    // A fragment that was hidden or detached during the 500 ms delay gets no
                    // dialog.
                    if (isVisible()) {
                        if (mWaitDialog == null) {
                            mWaitDialog = new WaitProgressDialog(getContext());
                        }
                        if (mWaitDialog != null && !mWaitDialog.isShowing()) {
                            mWaitDialog.show();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
    protected BackHandleInterface mBackHandledInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(getActivity() instanceof BackHandleInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        }else{
            this.mBackHandledInterface = (BackHandleInterface)getActivity();
            timeChangeListener = (TimeChangeListener) getActivity();
        }
    }


    public void showWaitDialog() {
        // 解决多次发送请求导致有多个延迟时间的消息发送到主线程
        mDialogHandler.removeMessages(DELAYED_SHOW_DIALOG);
        Message msg = Message.obtain();
        msg.what = DELAYED_SHOW_DIALOG;
        mDialogHandler.sendMessageDelayed(msg, 500);
    }

    public void hideWaitDialog() {
        mDialogHandler.removeMessages(DELAYED_SHOW_DIALOG);
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mBackHandledInterface.setSelectedFragment(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops a pending show from firing after the fragment stops, but leaves an already showing
        // dialog as it is.
        mDialogHandler.removeMessages(DELAYED_SHOW_DIALOG);
    }

    /**
     * By default no key event is consumed; subclasses override this to intercept keys.
     */
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return false;
    }

    /*
   * 回退处理事件，子类需要实现
   */
    public abstract boolean onBackPressed();

    /*
     * 该方法进行数据的加载
     */
    public abstract void loadData(int dimId);
}
