/*
 * Pairs a day label with a duration number for one record. Both are set and read through plain
 * accessors with no checks.
 */
package com.x.xjr.dataitems;

public class HomeRecordInfo {

    private String day;
    private int duration;

    public void setDay(String day)
    {
        this.day = day;
    }
    public void setDuration(int duration)
    {
        this.duration = duration;
    }
    public String getDay()
    {
        return this.day;
    }
    public int getDuration()
    {
        return this.duration;
    }
}
