/*
 * Calls the classes behind these rules directly: ConfigInfo.getRemain, the query building in
 * Constants.getVideoUrl, and OkHttpUtils with a reply the stub server refuses. Only the last test
 * launches the host.
 */
package com.x.xjr;

import com.x.xjr.constants.CommonResultBean;
import com.x.xjr.constants.Constants;
import com.x.xjr.dataitems.ConfigInfo;
import com.x.xjr.dataitems.VideoItemInfo;
import com.x.xjr.network.BaseCallback;
import com.x.xjr.network.OkHttpUtils;

import org.junit.Test;

import okhttp3.Response;

import static org.junit.Assert.assertEquals;

/**
 * Rules the jobs rest on: the quota left, the video list address, and a refusal from the server.
 */
public class RulesTest extends AppTest {

    @Test
    public void remainingQuotaFallsBackTo40MinutesAndStopsAtZero() {
        ConfigInfo config = new ConfigInfo();
        config.setUsed(100);
        // With cdn unset the limit is 40 minutes: 2400 - 100 = 2200 seconds left.
        assertEquals(40 * 60 - 100, config.getRemain());
        config.setCdn(2);
        config.setUsed(500);
        // With cdn 2 and 500 used, the remainder is 0, not a negative number.
        assertEquals(0, config.getRemain());
    }

    @Test
    public void videoUrlLeavesOutNoDimensionAndNoStart() {
        // Only the server address is set, so each URL is this prefix plus the query.
        Constants.ServerUrl = "http://h/";
        // dim 3 and start 12 both appear; a negative dimension drops dim_id, and start -1 drops
        // start while start 0 is kept.
        assertEquals("http://h/video?limit=6&dim_id=3&start=12", Constants.getVideoUrl(3, 12));
        assertEquals("http://h/video?limit=6&start=0", Constants.getVideoUrl(-3, 0));
        assertEquals("http://h/video?limit=6", Constants.getVideoUrl(0, -1));
    }

    @Test
    public void aNonZeroCodeComesBackAsOnErrorWithItsMessage() {
        host.launch();
        final String[] result = new String[1];
        // For the unknown id 999 the stub replies with a non-zero code, and onError receives the
        // HTTP status 200 with the server's message.
        OkHttpUtils.getInstance().get(Constants.getVideoDetail(999), Constants.REQUEST_TYPE.REQUEST_GET_VIDEO_DETAIL,
                new BaseCallback<CommonResultBean<VideoItemInfo>>() {
                    @Override
                    public void onSuccess(Response response, CommonResultBean<VideoItemInfo> bean, Constants.REQUEST_TYPE type) {
                        result[0] = "success";
                    }

                    @Override
                    public void onError(Response response, int errorCode, String msg, Constants.REQUEST_TYPE type) {
                        result[0] = errorCode + " " + msg;
                    }
                });
        // settle lets the request and its callback finish before the check.
        host.settle();
        assertEquals("200 no such video", result[0]);
    }
}
