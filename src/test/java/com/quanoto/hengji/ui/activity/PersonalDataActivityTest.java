/*
 * Robolectric tests cover editing one's own profile from the Me tab. Text fields open separate
 * editor pages that refuse empty input; gender and birthday are chosen in dialogs; the head image
 * goes through gallery pick, crop and upload. The tests check the values on the data page, in the
 * backend's member record fetched with info, and on the Me tab after the result is returned. edit
 * clicks a row, saves once empty to see the refusal toast, and saves again filled. It then
 * delivers a result back to the data page, the step that makes the page show the new value.
 */
package com.quanoto.hengji.ui.activity;

import static com.quanoto.hengji.ui.activity.PersonalFragmentTest.idle;
import static com.quanoto.hengji.ui.activity.PersonalFragmentTest.image;
import static com.quanoto.hengji.ui.activity.PersonalFragmentTest.me;
import static com.quanoto.hengji.ui.activity.PersonalFragmentTest.open;
import static com.quanoto.hengji.ui.activity.PersonalFragmentTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quanoto.hengji.R;
import com.quanoto.hengji.TestBackend;
import com.quanoto.hengji.http.Api;
import com.quanoto.hengji.support.util.SPUtil;
import com.quanoto.hengji.ui.update.UpdateAuthActivity;
import com.quanoto.hengji.ui.update.UpdateNameActivity;
import com.quanoto.hengji.ui.update.UpdateSignatureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;

/**
 * 编辑自己的资料：昵称、签名、认证（空的被拒）、性别、生日和头像，存到后台和本地，回来后显示
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataActivityTest {

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    private static byte[] read(String url) {
        try {
            return new URL(url).openStream().readAllBytes();
        } catch (IOException e) {
            // IOException is wrapped as unchecked so read can be called inside the lambdas passed
            // to TestBackend.await.
            throw new UncheckedIOException(e);
        }
    }

    /** 后台上这个用户的资料 */
    private static String info(String uid) {
        // The backend's member record for uid comes back as raw JSON text, and tests look for
        // quoted "key":"value" substrings in it.
        return new String(read(Api.GET_MEMBER_INFO + "?uid=" + uid), StandardCharsets.UTF_8);
    }

    /** 点一行打开编辑页：空着保存被拒，填上保存后页面关闭，结果回到资料页 */
    private static void edit(PersonalDataActivity data, int row, Class<? extends Activity> page, int field, int save,
                             String value, String refusal) {
        data.findViewById(row).performClick();
        // The intent is peeked, not consumed, so the same request can be answered with
        // receiveResult once the editor closes.
        Intent intent = shadowOf(data).peekNextStartedActivity();
        Activity editor = open(data, page);
        EditText input = (EditText) editor.findViewById(field);
        editor.findViewById(save).performClick();
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        input.setText(value);
        editor.findViewById(save).performClick();
        TestBackend.await(editor::isFinishing);
        // The result code is RESULT_CANCELED with no data. The new text shown afterwards shows the
        // page reloads on any returned result, not only RESULT_OK.
        shadowOf(data).receiveResult(intent, Activity.RESULT_CANCELED, null);
    }

    private static void ok(DialogInterface dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** 显示的是 8×8 的那张图 */
    private static boolean showsPhoto(Activity activity, int id) {
        Drawable image = ((ImageView) activity.findViewById(id)).getDrawable();
        // The 8-pixel width tells the test photo from any default or placeholder drawable.
        return image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap().getWidth() == 8;
    }

    @Test
    public void eachFieldIsSavedToTheServerAndShownOnReturnAndEmptyTextsAreRefused() {
        MainActivity main = me("13800000001", "111111", "主播小美");
        main.findViewById(R.id.personal_update).performClick();
        Intent update = shadowOf(main).peekNextStartedActivity();
        PersonalDataActivity data = open(main, PersonalDataActivity.class);
        assertEquals(View.VISIBLE, data.findViewById(R.id.personal_info_layout_auth).getVisibility());
        // 登录时由后台的生日（1996-5-20）算出的年龄
        assertEquals(String.valueOf(Period.between(LocalDate.of(1996, 5, 20), LocalDate.now()).getYears()),
                texts(data, R.id.personal_info_age).get(0));

        edit(data, R.id.personal_info_layout_name, UpdateNameActivity.class, R.id.update_name_name,
                R.id.update_name_save, "小美美", "用户名不能为空");
        edit(data, R.id.personal_info_layout_signature, UpdateSignatureActivity.class, R.id.update_signature_signature,
                R.id.update_signature_save, "明晚九点见", "个性签名不能为空");
        edit(data, R.id.personal_info_layout_auth, UpdateAuthActivity.class, R.id.update_auth_signature,
                R.id.update_auth_save, "金牌主播", "认证不能为空");
        // 性别和生日在选择框里选
        data.findViewById(R.id.personal_info_layout_gender).performClick();
        AlertDialog gender = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking item 0 picks 男, which the backend stores as gender "1".
        gender.getListView().setItemChecked(0, true);
        ok(gender);
        data.findViewById(R.id.personal_info_layout_age).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 0 here is LocalDate month 1, and the
        // backend stores the date as "2000-01-02".
        birthday.updateDate(2000, 0, 2);
        ok(birthday);
        String age = String.valueOf(Period.between(LocalDate.of(2000, 1, 2), LocalDate.now()).getYears());
        assertEquals(Arrays.asList("小美美", "明晚九点见", "金牌主播", "男", age), texts(data, R.id.personal_info_name,
                R.id.personal_info_signature, R.id.personal_info_auth, R.id.personal_info_sex, R.id.personal_info_age));
        for (String field : new String[]{"\"nickName\":\"小美美\"", "\"signature\":\"明晚九点见\"", "\"auth\":\"金牌主播\"",
                "\"gender\":\"1\"", "\"birthday\":\"2000-01-02\""}) {
            // Each field is awaited separately, because the saves reach the backend as separate
            // asynchronous requests.
            TestBackend.await(() -> info("10001").contains(field));
        }

        data.findViewById(R.id.personal_info_back).performClick();
        assertTrue(data.isFinishing());
        // Returning the result to main is what makes the Me tab reload the name, signature, auth
        // label and gender icon.
        shadowOf(main).receiveResult(update, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("小美美", "明晚九点见", "认证：金牌主播"),
                texts(main, R.id.personal_name, R.id.personal_signature, R.id.personal_auth));
        assertEquals(R.drawable.icon_male, image(main.findViewById(R.id.personal_gender)));
    }

    @Test
    public void aHeadImageFromTheGalleryIsCroppedUploadedSavedAndShown() throws IOException {
        MainActivity main = me("13800000003", "333333", "阿花");
        main.findViewById(R.id.personal_update).performClick();
        Intent update = shadowOf(main).peekNextStartedActivity();
        PersonalDataActivity data = open(main, PersonalDataActivity.class);
        data.findViewById(R.id.personal_info_image).performClick();
        // Item 1 of the image dialog is the gallery choice, which starts an ACTION_PICK intent.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // 从相册选择
        Intent pick = shadowOf(data).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // 相册给回一张图片，裁剪程序把结果写到 EXTRA_OUTPUT
        byte[] photo = getClass().getClassLoader().getResourceAsStream("backend/head.png").readAllBytes();
        File picked = new File(data.getExternalCacheDir(), "picked.png");
        Files.write(picked.toPath(), photo);
        shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The page then starts a crop intent whose EXTRA_OUTPUT URI names the file to fill. The
        // test writes the photo there itself, standing in for the crop program.
        Intent crop = shadowOf(data).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(cropped.getPath()).toPath(), photo);
        // A failed crop with code 404 and an empty intent comes first; the OK result that follows
        // must still be processed.
        shadowOf(data).receiveResult(crop, 404, new Intent()); // 先有一次裁剪程序出错，什么也没交回
        shadowOf(data).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));

        // 上传后地址存到后台和本地，图片取得回来，也显示出来
        TestBackend.await(() -> SPUtil.getString("headImage").startsWith(Api.QINIU_IMAGE_URL + "10003_headImage_"));
        String url = SPUtil.getString("headImage");
        // Fetching the saved address must return the exact uploaded bytes, and the backend record
        // must hold the same address.
        assertArrayEquals(photo, read(url));
        assertTrue(info("10003").contains(url));
        TestBackend.await(() -> showsPhoto(data, R.id.personal_info_image));

        // 回到“我”，头像也换了
        data.findViewById(R.id.personal_info_back).performClick();
        shadowOf(main).receiveResult(update, Activity.RESULT_CANCELED, null);
        // After the result reaches main, its head image must also be the 8-pixel photo.
        TestBackend.await(() -> showsPhoto(main, R.id.personal_headImage));
    }
}
