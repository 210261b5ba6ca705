package com.x.xjr;

import android.view.View;

import com.x.xjr.host.Host;
import com.x.xjr.utils.ContextUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app on the TV host, against a fresh stub back end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected Host host;

    @Before
    public void startHost() throws IOException {
        host = new Host(null);
    }

    @After
    public void closeHost() {
        host.close();
        host.server.stop();
    }

    protected String screenTexts() {
        return String.join("|", Host.texts(host.top().getWindow().getDecorView()));
    }

    protected <T extends View> T view(int id) {
        return host.top().findViewById(id);
    }

    /**
     * A call to the back end as the signed-in user, beside the app.
     */
    protected String api(String method, String path, Map<String, String> form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        form.forEach(body::add);
        Request request = new Request.Builder().url(host.server.getBaseUrl() + path)
                .header("Authorization", ContextUtils.getInstance().getSpString("token", ""))
                .method(method, method.equals("GET") ? null : body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /**
     * A play of the video, as long as the given seconds on the app's clock, told to the back end.
     */
    protected void watch(int videoId, int seconds) throws IOException {
        api("POST", "history", Map.of("video_id", "" + videoId, "action", "0"));
        host.waitSeconds(seconds);
        api("POST", "history", Map.of("video_id", "" + videoId, "action", "1"));
    }
}
