/*
 * Holds a message string and a today count, set and read through plain accessors with no
 * validation.
 */
package com.x.xjr.dataitems;

public class TodayTotalInfo {

    private String msg;
    private int today;

    public void setMsg(String msg)
    {
        this.msg = msg;
    }
    public String getMsg()
    {
        return this.msg;
    }
    public void setToday(int today)
    {
        this.today = today;
    }
    public int getToday()
    {
        return this.today;
    }
}
