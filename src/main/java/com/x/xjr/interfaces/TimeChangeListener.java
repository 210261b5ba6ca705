/*
 * Gets the time as secondsOfDay, reports whether the update dialog shows, and offers setCdnOver.
 */
package com.x.xjr.interfaces;

/**
 * 系统时间变化监听
 */
public interface TimeChangeListener {

    void timeChange(int secondsOfDay);

    boolean isUpdateDialogShow();

    void setCdnOver();
}
