/*
 * Groups one recommendation slot: a single VideoItemInfo and three poster entries, held in fixed
 * fields rather than a list. The video is stored through setVideoItemInfo but read back through
 * getVideo. Every field stays null until it is set.
 */
package com.x.xjr.dataitems;

public class RecommedtItemInfo {
    private VideoItemInfo video;
    private PosterItemInfo poster1;
    private PosterItemInfo poster2;
    private PosterItemInfo poster3;

    public void setVideoItemInfo(VideoItemInfo video)
    {
        this.video = video;
    }
    public void setPoster1(PosterItemInfo posterItemInfo)
    {
        this.poster1 = posterItemInfo;
    }
    public void setPoster2(PosterItemInfo posterItemInfo)
    {
        this.poster2 = posterItemInfo;
    }
    public void setPoster3(PosterItemInfo posterItemInfo)
    {
        this.poster3 = posterItemInfo;
    }
    public PosterItemInfo getPoster1()
    {
        return this.poster1;
    }
    public PosterItemInfo getPoster2()
    {
        return this.poster2;
    }
    public PosterItemInfo getPoster3()
    {
        return this.poster3;
    }
    public VideoItemInfo getVideo()
    {
        return this.video;
    }
}
