package com.x.xjr.dataitems;

import java.io.Serializable;

/**
 * A poster with its small image for the recommend page and its big image for full screen.
 */
public class PosterItemInfo implements Serializable {
    private String name;
    private String small;
    private String big;

    public String getName()
    {
        return this.name;
    }
    public String getSmall()
    {
        return this.small;
    }
    public String getBig()
    {
        return this.big;
    }
}
