package com.x.xjr.fragment;

import java.util.HashMap;

/**
 * Provides the fragments used on the home screen, keyed by id.
 */
public class HomeDataGenerator {

    /**
     * Creates new fragment instances on every call; str is not read. Keys are negative ids.
     */
    public static HashMap<Integer, BaseFragment> getFragments(String str) {

        HashMap<Integer, BaseFragment> fragments = new HashMap<>();
        fragments.put(-1, new RecommendFragment() );

        fragments.put(-10, new VideoListFragment() );

        fragments.put(-4, new ChartFragment() );
        fragments.put(-5, new HistoryImageFragment() );
        fragments.put(-6, new FavoriteFragment());

        return fragments;
    }


}
