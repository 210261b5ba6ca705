package com.x.xjr;

import com.x.xjr.utils.ContextUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppTest {

    @Test
    public void firstLaunchSignsInAndLoadsMenus_secondReusesToken() {
        host.launch();
        String token = ContextUtils.getInstance().getSpString("token", null);
        assertNotNull(token);
        assertEquals(1, ContextUtils.getInstance().getSpInteger("vcode", 0));
        assertTrue(screenTexts().startsWith("推荐|全部|分类|排行|历史|收藏"));

        host.close();
        host.launch();
        assertEquals(token, ContextUtils.getInstance().getSpString("token", null));
        assertTrue(screenTexts().startsWith("推荐|全部"));
    }

    @Test
    public void tokenOfAnotherVersionIsDropped() {
        host.launch();
        String token = ContextUtils.getInstance().getSpString("token", null);
        ContextUtils.getInstance().setSpInteger("vcode", 99);
        host.close();
        host.launch();
        assertNotEquals(token, ContextUtils.getInstance().getSpString("token", null));
        assertEquals(1, ContextUtils.getInstance().getSpInteger("vcode", 0));
    }
}
