/*
 * Builds a menu tree in which each node has a name, an id, a status and an optional list of child
 * nodes. The constructor routes its children through setChildList, which copies the given elements
 * into the node's own list. Lookups by index return null instead of throwing when the index is out
 * of range.
 */
package com.x.xjr.dataitems;

import java.util.ArrayList;
import java.util.List;

public class MenuItemInfo {
    private String name;
    /**
     * The constructor always overwrites this default with its own argument.
     */
    private Integer id = -1000;
    private Integer status = 0;

    private ArrayList<MenuItemInfo> childList = null;

    public MenuItemInfo(String name, Integer id, List<MenuItemInfo> childList) {
        this.name = name;
        this.id = id;
        setChildList( childList );
    }
    public void setStatus(int status)
    {
        this.status = status;
    }
    public int getStatus() {
        return this.status;
    }

    public void setId(int id)
    {
        this.id = id;
    }
    public int getId()
    {
        return this.id;
    }

    public String getName()
    {
        return this.name;
    }
    public void setName(String name)
    {
        this.name = name;
    }

    public void setChildList(List<MenuItemInfo> childList) {
        // Null drops the list entirely, so getChildList then returns null while getChildCount
        // returns 0.
        if( childList == null ) {
            if( this.childList != null )
                this.childList = null;
        } else {
            // Otherwise the node's existing list is reused and cleared, so later changes to the
            // caller's list do not reach this node.
            if( this.childList == null )
                this.childList = new ArrayList<>();
            else
                this.childList.clear();

            this.childList.addAll( childList );
        }
    }
    public ArrayList<MenuItemInfo> getChildList() {
        return childList;
    }
    public MenuItemInfo getChildren(int Index)
    {
        if( childList != null && childList.size() > 0 && Index >= 0 && Index < childList.size() )
            return childList.get(Index);
        return null;
    }
    public int getChildCount()
    {
        if( childList != null && childList.size() > 0 )
            return childList.size();
        return 0;
    }
}
