/*
 * Robolectric tests for the settings screen. The first test puts a 3072-byte file in the app cache
 * directory and a 1024-byte file in the external cache directory, then opens SettingActivity and
 * checks its version and cache-size labels. It then clicks each row in turn and checks the result:
 * the cache row must empty both directories, and the about and agreement rows must start their
 * screens. Each captured intent is also used to build the started screen, and the back control
 * must finish the settings screen. The second test reads the application's mActivityList field by
 * reflection to check that a destroyed settings screen is no longer listed.
 */
package com.quanoto.hengji.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.quanoto.hengji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * 设置页：版本号和缓存大小、清除缓存、关于我们和用户协议、返回
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The cast means the id must name a TextView or a subclass; any other view type throws
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsVersionAndCacheSizeClearsTheCacheOpensAboutAndAgreementAndGoesBack() throws Exception {
        // 存储卡已装上；缓存里已有 3K 的网页，卡上的缓存里有 1K 的图片
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The page file is written under the internal cache directory and the image file under the
        // external cache directory, so clearing must reach both places.
        File page = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
        File image = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "image.jpg");
        // 3 * 1024 = 3072 bytes, which is the expected "3K". The label stays 3K rather than 4K
        // even though the 1K external file exists, so the shown size does not include that file.
        Files.write(page.toPath(), new byte[3 * 1024]);
        Files.write(image.toPath(), new byte[1024]);

        // setupActivity runs create, start and resume, so both labels must already be filled when
        // they are read right after.
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("当前版本：1", text(setting, R.id.setting_version));
        assertEquals("3K", text(setting, R.id.setting_cache_tv));

        // The asserts follow the click with no wait, so clearing the cache and refreshing the
        // label must both finish inside the click.
        setting.findViewById(R.id.setting_cache).performClick();
        assertEquals("0K", text(setting, R.id.setting_cache_tv));
        assertFalse(page.exists());
        assertFalse(image.exists());

        setting.findViewById(R.id.setting_about).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each click is
        // checked against the intent it produced.
        Intent about = shadowOf(setting).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        Robolectric.buildActivity(AboutUsActivity.class, about).setup();
        setting.findViewById(R.id.setting_agreement).performClick();
        Intent agreement = shadowOf(setting).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
        Robolectric.buildActivity(AgreementActivity.class, agreement).setup();

        // On this screen the back control carries the id about_back.
        setting.findViewById(R.id.about_back).performClick();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void aClosedSettingScreenIsNoLongerHeldByTheApp() {
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        setting.get().findViewById(R.id.about_back).performClick();
        // Destroying the screen runs onDestroy, which is where it must leave the application's
        // list.
        setting.pause().stop().destroy();
        List<?> held = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityList");
        assertFalse(held.contains(setting.get()));
    }
}
