/*
 * Carries one video's text fields, id and status, plus an isFav flag. It has the same fields as
 * HistoryItemInfo except dtime. It keeps the default identity-based equals and hashCode, so two
 * instances with the same id are still distinct in sets.
 */
package com.x.xjr.dataitems;

import java.io.Serializable;

public class VideoItemInfo implements Cloneable, Serializable {
    private String publish_at;
    private String poster;
    private String url;
    private String desc;
    private String coacher;
    private int status;
    private int id;
    private String name;
    private String workshop;

    /**
     * Defaults to false and changes only through setIsFav. It is not transient, so serialization
     * includes it.
     */
    private boolean isFav;

    public void setWorkshop(String workshop)
    {
        this.workshop = workshop;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public void setId(int id)
    {
        this.id = id;
    }
    public void setPublish_at(String publish_at)
    {
        this.publish_at = publish_at;
    }
    public void setPoster(String poster)
    {
        this.poster = poster;
    }
    public void setUrl(String url)
    {
        this.url = url;
    }
    public void setDesc(String desc)
    {
        this.desc = desc;
    }
    public void setCoacher(String coacher)
    {
        this.coacher = coacher;
    }
    public void setStatus(int status)
    {
        this.status = status;
    }
    public String getWorkshop()
    {
        return this.workshop;
    }
    public String getPublish_at()
    {
        return this.publish_at;
    }
    public String getName()
    {
        return this.name;
    }
    public int getId()
    {
        return this.id;
    }
    public String getPoster()
    {
        return this.poster;
    }
    public String getUrl()
    {
        return this.url;
    }
    public String getDesc()
    {
        return this.desc;
    }
    public String getCoacher()
    {
        return this.coacher;
    }
    public int getStatus()
    {
        return this.status;
    }

    public void setIsFav(boolean IsFav)
    {
        isFav = IsFav;
    }
    public boolean getIsFav()
    {
        return  isFav;
    }
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone gives a shallow copy. The fields are strings, ints and a boolean, so
        // changing the copy's fields does not affect the original.
        return super.clone();
    }
}
