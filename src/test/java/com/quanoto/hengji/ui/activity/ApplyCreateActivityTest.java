/*
 * Robolectric tests of ApplyCreateActivity, the host application form. Photos are supplied by
 * answering the activity's own intents. The helpers click a slot, pick the second dialog item,
 * return a file as the gallery result, then answer the crop request twice, the first time with a
 * failing result code. One test checks that an upload still in flight stays tied to the slot it
 * came from. The other fills the form, sees a missing name refused, records what is submitted
 * through a proxy on App.mHttpHandle, and reopens the screen to find the saved application.
 */
package com.quanoto.hengji.ui.activity;

import static com.quanoto.hengji.ui.activity.LoginActivityTest.loginAs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanoto.hengji.R;
import com.quanoto.hengji.TestBackend;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.http.request.HttpResultHandle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * 申请成为主播：空项被拒，三张证件照拍/选、裁剪、上传后提交成功，再打开时填好上次的申请
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyCreateActivityTest {

    /**
     * Bytes of a bundled PNG, used both as the chosen image and as the expected upload content.
     */
    private byte[] photo;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        // Loaded after the backend reset, so every test starts from the same seed data and the
        // same image.
        photo = Files.readAllBytes(Paths.get(getClass().getClassLoader().getResource("backend/poster.png").toURI()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** 点照片位，在选择框里选“从相册选择”，相册和裁剪程序交回图片，等照片显示出来 */
    private void pickPhoto(ApplyCreateActivity apply, int viewId) throws Exception {
        ImageView view = (ImageView) apply.findViewById(viewId);
        // The old drawable is kept so the wait ends when the slot shows a different one.
        Drawable before = view.getDrawable();
        startUpload(apply, view);
        TestBackend.await(() -> view.getDrawable() != before);
    }

    /** 同上，只到裁剪好的图开始上传 */
    private void startUpload(ApplyCreateActivity apply, ImageView view) throws Exception {
        view.performClick();
        // Index 1 of the chooser list, counting from 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity screen = shadowOf(apply);
        // Placed in the activity's cache dir so the app can read it through a file URI.
        File picked = new File(apply.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), photo);
        // Pops the gallery intent the click started and answers it as the gallery would.
        screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The activity must answer with a crop intent naming an output URI. The test writes the
        // image there itself, since no crop program runs.
        Intent crop = screen.getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(cropped.getPath()).toPath(), photo);
        screen.receiveResult(crop, 404, new Intent()); // 先有一次裁剪程序出错，什么也没交回
        // Only this second result, with RESULT_OK, should lead to the upload. The failed one
        // before it must be ignored.
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
    }

    @Test
    public void aPhotoStillUploadingWhenAnotherSlotIsTappedLandsInItsOwnSlot() throws Exception {
        loginAs("13800000003", "333333");
        ApplyCreateActivity apply = Robolectric.setupActivity(ApplyCreateActivity.class);
        // Runs whatever is queued on the main looper once, then returns.
        TestBackend.await(() -> true);
        ImageView front = (ImageView) apply.findViewById(R.id.apply_IDCard_front);
        ImageView obverse = (ImageView) apply.findViewById(R.id.apply_IDCard_obverse);
        Drawable frontBefore = front.getDrawable(), obverseBefore = obverse.getDrawable();
        // The front upload is started but not awaited. The obverse slot is tapped while it is
        // still in flight.
        startUpload(apply, front);
        obverse.performClick();
        // Ends on a change in either slot, so a photo landing in the wrong one would also be seen.
        TestBackend.await(() -> front.getDrawable() != frontBefore || obverse.getDrawable() != obverseBefore);
        // Obverse never got its own photo, so its URI stays null and its image is unchanged.
        assertNull(ReflectionHelpers.getField(apply, "ObverseUri"));
        assertSame(obverseBefore, obverse.getDrawable());
        // The stored URL carries the user id and the slot name front, so the upload was recorded
        // for the slot that started it.
        assertTrue(ReflectionHelpers.<String>getField(apply, "frontUri").contains("/image/10003_front_"));
    }

    @Test
    public void aFullApplicationWithThreeUploadedPhotosIsSentAndComesBackPrefilled() throws Exception {
        loginAs("13800000003", "333333");
        Map<String, String> sent = new HashMap<>();
        // The real handler is kept. The dynamic proxy records applyCreate's params and delegates
        // every call to that handler, so the backend still gets the request.
        HttpResultHandle http = App.mHttpHandle;
        App.mHttpHandle = (HttpResultHandle) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{HttpResultHandle.class}, (proxy, method, args) -> {
                    if (method.getName().equals("applyCreate")) {
                        // args[0] is the form map. putAll copies its entries at call time.
                        sent.putAll((Map<String, String>) args[0]);
                    }
                    return method.invoke(http, args);
                });

        ApplyCreateActivity apply = Robolectric.setupActivity(ApplyCreateActivity.class);
        TestBackend.await(() -> true);
        assertEquals("", text(apply, R.id.apply_name_et));
        apply.findViewById(R.id.apply_gender).performClick();
        // The positive button accepts the dialog's preselected choice. The next wait expects it to
        // be female.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> "女".equals(text(apply, R.id.apply_gender_tv)));
        ((TextView) apply.findViewById(R.id.apply_phone_et)).setText("13800000003");
        ((TextView) apply.findViewById(R.id.apply_IDCard_et)).setText("110101200003080021");
        ((TextView) apply.findViewById(R.id.apply_intro_et)).setText("校园歌手大赛冠军");
        ((TextView) apply.findViewById(R.id.apply_type_et)).setText("唱歌");
        ((TextView) apply.findViewById(R.id.apply_live_intro_et)).setText("每晚唱歌");
        pickPhoto(apply, R.id.apply_IDCard_front);
        pickPhoto(apply, R.id.apply_IDCard_obverse);
        pickPhoto(apply, R.id.apply_IDCard_hand);

        // 忘了填姓名
        apply.findViewById(R.id.apply_commit).performClick();
        // Validation fails before any request, so the proxy recorded nothing.
        assertEquals("资料不完整", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());

        ((TextView) apply.findViewById(R.id.apply_name_et)).setText("王花");
        apply.findViewById(R.id.apply_commit).performClick();
        // The activity finishes itself once the backend accepts, which ends the wait.
        TestBackend.await(apply::isFinishing);
        assertEquals("申请成功，请等待审核结果", ShadowToast.getTextOfLatestToast());
        // Female is sent as the string "2".
        assertEquals("2", sent.get("gender"));
        // 每张照片进了自己的字段，服务器存的就是裁剪后的图
        for (String[] slot : new String[][]{{"front", "front"}, {"reverse", "obverse"}, {"inhand", "hand"}}) {
            // Field names differ from slot names: reverse holds the obverse photo and inhand the
            // hand photo.
            String url = sent.get(slot[0]);
            assertTrue(url, url.contains("/image/10003_" + slot[1] + "_"));
            byte[] served = new byte[photo.length];
            // Reads photo.length bytes from the submitted URL to compare against what was written
            // at crop time.
            assertEquals(photo.length, new URL(url).openStream().read(served));
            assertArrayEquals(photo, served);
        }

        // 再打开：上次的申请填在表里，照片不用重传就能再提交
        String front = sent.get("front");
        // Cleared so the second submission is checked on its own.
        sent.clear();
        ApplyCreateActivity again = Robolectric.setupActivity(ApplyCreateActivity.class);
        // The name shows up only after the saved application has loaded into the form.
        TestBackend.await(() -> "王花".equals(text(again, R.id.apply_name_et)));
        assertEquals("女", text(again, R.id.apply_gender_tv));
        assertEquals("110101200003080021", text(again, R.id.apply_IDCard_et));
        assertEquals("每晚唱歌", text(again, R.id.apply_live_intro_et));
        // No photo is picked this time, yet the commit succeeds with the earlier upload URLs.
        again.findViewById(R.id.apply_commit).performClick();
        TestBackend.await(again::isFinishing);
        // The same front URL as before, so the photo was not uploaded again.
        assertEquals(front, sent.get("front"));
    }
}
