/*
 * Builds a new map on each call that binds each of five channel ids from Constants to a newly
 * created home-screen fragment, such as FavoriteFragment under CHANNEL_FAVORITE_ID.
 */
package com.x.xjr.fragment;

import com.x.xjr.constants.Constants;

import java.util.HashMap;

/**
 * Provides the fragments used on the home screen, keyed by id.
 */
public class HomeDataGenerator {

    public static HashMap<Integer, BaseFragment> getFragments(String str) {

        HashMap<Integer, BaseFragment> fragments = new HashMap<>();
        fragments.put(Constants.CHANNEL_SUGGEST_ID, new RecommendFragment() );

        fragments.put(Constants.CHANNEL_VIDEOLIST_ID, new VideoListFragment() );

        fragments.put(Constants.CHANNEL_CHARTS_ID, new ChartFragment() );
        fragments.put(Constants.CHANNEL_HISTORY_ID, new HistoryImageFragment() );
        fragments.put(Constants.CHANNEL_FAVORITE_ID, new FavoriteFragment());

        return fragments;
    }


}
