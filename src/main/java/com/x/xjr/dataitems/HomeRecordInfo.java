package com.x.xjr.dataitems;

public class HomeRecordInfo {

    private String day;
    private int duration;

    public void setDay(String day)
    {
        this.day = day;
    }
    /**
     * The pauseDuration argument is stored as duration and returned unchanged by getDuration.
     */
    public void setDuration(int pauseDuration)
    {
        this.duration = pauseDuration;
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
