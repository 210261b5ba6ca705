package cn.jzvd;

/**
 * Keeps the player that owns playback: the one that started last, or the full screen one while
 * it shows.
 */
public class JZVideoPlayerManager {

    private static JZVideoPlayer mCurrentJzvd;

    public static JZVideoPlayer getCurrentJzvd() {
        return mCurrentJzvd;
    }

    static void setCurrentJzvd(JZVideoPlayer player) {
        mCurrentJzvd = player;
    }
}
