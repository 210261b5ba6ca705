package com.x.xjr.interfaces;

public interface MenuSwitchListener {
    /**
     * isFirstMenu is passed separately from the name and page id.
     */
    public void switchMenu(String name, int pageId, boolean isFirstMenu);
}
