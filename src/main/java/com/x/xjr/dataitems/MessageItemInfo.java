/*
 * Holds one message's text, read through getContent.
 */
package com.x.xjr.dataitems;

public class MessageItemInfo {
    private String content;

    public String getContent()
    {
        return this.content;
    }
}
