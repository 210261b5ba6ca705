package com.x.xjr.interfaces;

public interface MenuSwitchListener {
    /**
     * isSubMenu is true when the entry was chosen in the second column.
     */
    public void switchMenu(String name, int pageId, boolean isSubMenu);
}
