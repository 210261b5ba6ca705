/*
 * Lets a caller set the selected fragment and its focus id, and switch to a fragment by id with a
 * typed parameter.
 */
package com.x.xjr.interfaces;

import com.x.xjr.fragment.BaseFragment;

public interface BackHandleInterface {

    public void setSelectedFragment(BaseFragment selectedFragment);

    public void setFragmentFocusId(int fragmentID);

    public <T> void switchFragment(int fragmentId, T param);
}
