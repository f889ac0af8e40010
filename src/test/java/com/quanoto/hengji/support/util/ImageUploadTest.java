/*
 * Tests the image upload from end to end. It logs in for a user id and token, writes a small file,
 * and uploads it with ImageUtil.sendImageToServer. It then downloads from the URL the callback
 * returns and compares the bytes.
 */
package com.quanoto.hengji.support.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.quanoto.hengji.TestBackend;
import com.quanoto.hengji.bean.UserSecurity;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.http.Api;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImageUploadTest {

    @Test
    public void uploadedImageIsServedAtTheUrlTheCallbackGets() throws Exception {
        TestBackend.reset();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "13800000003");
        params.put("password", "333333");
        JSONObject[] login = new JSONObject[1];
        App.mHttpHandle.login(params, result -> login[0] = result);
        TestBackend.await(() -> login[0] != null);
        // The parsed user supplies the id passed to the upload and is also set on App.
        UserSecurity user = JsonUtil.parseJsonToBean(
                login[0].getJSONObject("result").getString("userSecurity"), UserSecurity.class);
        ((App) RuntimeEnvironment.getApplication()).setUserSecurity(user);

        // A short fixed byte pattern. The byte-for-byte compare below catches any truncation or
        // rewrite on the way.
        byte[] image = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        File file = File.createTempFile("cover", ".jpg");
        Files.write(file.toPath(), image);
        String[] url = new String[1];
        ImageUtil.sendImageToServer(user.getId(), file.getPath(), "cover", result -> url[0] = result);
        TestBackend.await(() -> url[0] != null);

        // The URL doubles as the assertion message, so a failure shows what came back.
        assertTrue(url[0], url[0].startsWith(Api.QINIU_IMAGE_URL));
        // Fetched with java.net.URL, outside the app's request queue.
        try (InputStream in = new URL(url[0]).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }
    }
}
