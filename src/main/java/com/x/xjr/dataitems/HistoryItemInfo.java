/*
 * Carries one history entry: text fields, an id, a status and a dtime timestamp in seconds.
 * Equality and hashing both go through getDate. Two entries therefore count as the same when their
 * dtime values format to the same calendar day, whatever their other fields hold. Hash-based sets
 * keep one entry per day.
 */
package com.x.xjr.dataitems;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryItemInfo implements Cloneable, Serializable {
    private String workshop;
    private String publish_at;
    private String name;
    private int id;
    private String poster;
    private String url;
    private String desc;
    private String coacher;
    private int status;
    /**
     * Seconds since the epoch. getDate multiplies it by 1000 to get the milliseconds that Date
     * expects.
     */
    private long dtime;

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
    public String getDate()
    {
        // The pattern is year, month, day with literal separator characters, formatted in the
        // default time zone, and a new formatter is built on each call. Example: dtime 86400
        // becomes 86,400,000 ms, one day after the epoch.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        return sdf.format(new Date(dtime * 1000));
    }
    public long getDtime()
    {
        return dtime;
    }
    public void setDtime(long dtime)
    {
        this.dtime = dtime;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field shallowly, and every field here is a String or a
        // primitive.
        return super.clone();
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HistoryItemInfo info = (HistoryItemInfo) o;

        // Compares the formatted day strings, so two dtime values an hour apart on the same day
        // are equal.
        return this.getDate().compareTo(info.getDate()) == 0;
    }
    @Override
    public int hashCode() {
        return getDate().hashCode();
    }
}
