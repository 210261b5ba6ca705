/*
 * Adds a full-size ImageView after the surface, so it draws on top, and hides it while the state
 * is playing or paused, showing it in every other state.
 */
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Player with a thumbnail that covers it until the video plays.
 */
public class JZVideoPlayerStandard extends JZVideoPlayer {

    public ImageView thumbImageView;

    public JZVideoPlayerStandard(Context context) {
        super(context);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from JZVideoPlayer's constructor, before this class's own constructor body.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onStateChanged() {
        boolean playing = currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE;
        thumbImageView.setVisibility(playing ? GONE : VISIBLE);
    }
}
