/*
 * Holds the total page count, read through getTotalPage.
 */
package com.x.xjr.dataitems;

public class PageInfo {
    private int totalPage;

    public int getTotalPage()
    {
        return this.totalPage;
    }
}
