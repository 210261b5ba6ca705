/*
 * Integer event codes delivered through onMediaEvent, each call carrying two further integer
 * arguments.
 */
package cn.jzvd;

public interface JZMediaListener {

    int MEDIA_PREPARED = 1;
    int MEDIA_ERROR = 3;
    int MEDIA_COMPLETION = 4;
    int MEDIA_STOP = 5;
    int MEDIA_OVER_CDN = 6;
    int MEDIA_PAUSE = 7;
    int MEDIA_RESUME = 8;

    void onMediaEvent(int what, int arg1, int arg2);

}
