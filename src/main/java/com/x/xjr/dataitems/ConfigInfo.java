/*
 * Holds an upgrade base address and a cdn count, and computes the remaining seconds from cdn and
 * the used seconds.
 */
package com.x.xjr.dataitems;

public class ConfigInfo {
    private String upgrade;
    private int cdn = 0;
    private int used = 0;
    public void setUpgrade(String url)
    {
        upgrade = url;
    }

    public void setCdn(int num)
    {
        cdn = num;
    }
    public String getUpgrade() {
        if( upgrade != null && upgrade.length() > 0 )
            return upgrade;
        return null;
    }
    public String getWholeUpgrade()
    {
        if( upgrade != null && upgrade.length() > 0 )
            return upgrade + "/upgrade/sf_001.json";
        return null;
    }
    public int getCdn() {
        return cdn;
    }
    public void setUsed(int second)
    {
        used = second;
    }
    public int getUsed()
    {
        return used;
    }
    public int getRemain()
    {
        // A cdn of zero or less becomes 40 and stays stored. Example: cdn 0 and used 100 give
        // 40*60 - 100 = 2300. Used 3000 gives -600, which is clamped to 0.
        if( cdn <= 0 )
            cdn = 40;

        int remain = cdn * 60 - used;
        if( remain < 0 )
        {
            remain = 0;
        }
        return remain;
    }
}
