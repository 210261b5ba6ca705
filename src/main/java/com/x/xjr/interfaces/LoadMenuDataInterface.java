/*
 * Two no-argument calls: one loads menu data and one obtains a token.
 */
package com.x.xjr.interfaces;

public interface LoadMenuDataInterface {

    public void loadMenuData();

    public void getToken();
}
