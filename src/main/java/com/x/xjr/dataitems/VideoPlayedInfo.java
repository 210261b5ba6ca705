/*
 * Pairs a played video with how long it was played, as public fields.
 */
package com.x.xjr.dataitems;

public class VideoPlayedInfo {
    public VideoItemInfo mPlayedInfo;
    public int played_seconds;//播放时长，单位：秒
}
