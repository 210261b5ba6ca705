package com.x.xjr;

import android.view.KeyEvent;

import com.x.xjr.utils.ContextUtils;

import org.junit.Test;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

public class TokenExpiryTest extends AppTest {

    @Test
    public void a401DropsTheTokenAndSignsInAgain() {
        host.launch();
        ContextUtils.getInstance().setSpString("token", "expired");
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);   // the video list request is refused
        String token = ContextUtils.getInstance().getSpString("token", null);
        assertNotNull(token);
        assertNotEquals("expired", token);
    }
}
