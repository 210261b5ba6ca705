/*
 * Shows a poster's large image full screen, with its name as an overlay title. A Center or Enter
 * key press toggles the title. When the title appears, a HIDE_MESSAGE is posted to the activity's
 * Handler with a 5000 ms delay and hides it again. showTitle removes any pending hide first, so
 * only the timer from the latest reveal can fire, and hiding by key leaves no timer behind. All
 * key events still continue through normal dispatch.
 */
package com.x.xjr.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.x.xjr.R;
import com.x.xjr.dataitems.PosterItemInfo;

public class ImageFullScreenActivity extends BaseActivity {

    private static final int HIDE_MESSAGE = 102;
    private PosterItemInfo mPosterInfo;
    private ImageView imageContainer;
    private TextView mTitle;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_image_full);

        Bundle bundle = getIntent().getExtras();
        if (bundle!= null){
            // Without the extra, the image and title keep their layout defaults.
            mPosterInfo = (PosterItemInfo) bundle.getSerializable("posterInfo");
        }

        imageContainer = (ImageView)findViewById(R.id.full_image);
        mTitle = (TextView)findViewById(R.id.title);

        if (mPosterInfo != null){
            Glide.with(this).load(mPosterInfo.getBig()).placeholder(R.drawable.video_src).into(imageContainer);
            mTitle.setText(mPosterInfo.getName());
        }

        // Created in onCreate on the main thread, so the delayed hide runs on the UI thread, where
        // the title view may be changed.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case HIDE_MESSAGE:
                        mTitle.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down half toggles, so each press acts once rather than twice.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
            showTitle();
        }
        return super.dispatchKeyEvent(event);
    }

    // Toggles the title; a shown title hides itself after five seconds
    private void showTitle() {
        mHandler.removeMessages(HIDE_MESSAGE);
        if(mTitle.getVisibility() != View.VISIBLE) {
            mTitle.setVisibility(View.VISIBLE);
            Message msg = Message.obtain();
            msg.what = HIDE_MESSAGE;
            mHandler.sendMessageDelayed(msg, 5000);
        }else{
            mTitle.setVisibility(View.INVISIBLE);
        }
    }
}
