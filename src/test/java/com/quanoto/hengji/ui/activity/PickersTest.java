/*
 * Robolectric tests for the option and date pickers on the personal data page and the anchor
 * application page. Each test opens its page as 阿花 through `openFromMe`, makes a choice in the
 * latest dialog, and checks the label that appears. On the personal data page it also checks the
 * value saved by SPUtil and the backend record, which is read over plain HTTP from the member-info
 * endpoint.
 */
package com.quanoto.hengji.ui.activity;

import static com.quanoto.hengji.ui.activity.RechargeActivityTest.openFromMe;
import static com.quanoto.hengji.ui.activity.RechargeActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.quanoto.hengji.R;
import com.quanoto.hengji.TestBackend;
import com.quanoto.hengji.http.Api;
import com.quanoto.hengji.support.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Scanner;

/**
 * 个人资料的性别、生日和申请主播的性别，经选择器选出后显示在页面上（个人资料还存到后台和本地）
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    @Before
    public void setUp() {
        // Resets the backend so each test starts from 阿花's original profile.
        TestBackend.reset();
    }

    /** 在选项对话框里选第 position 项并确定 */
    private static void pickOption(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Clicks the item with a freshly built row view, using the position as both position and
        // id. The latest dialog must be an AlertDialog with a list.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ok(dialog);
    }

    /** 点确定：按钮的回调经主线程消息送达 */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's callback is delivered as a main-thread message, so it has not run
        // until the looper is idled.
        ShadowLooper.idleMainLooper();
    }

    /** 后台上阿花的资料 */
    private static String serverUser() {
        // The `\A` delimiter makes Scanner return the whole response as a single token. An empty
        // response would make `next` throw.
        try (InputStream in = new URL(Api.GET_MEMBER_INFO + "?uid=10003").openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        } catch (IOException e) {
            // Wrapped as unchecked so `serverUser` can be called inside an `await` condition
            // lambda.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void pickingMaleInPersonalDataStoresGenderOneOnTheServer() {
        PersonalDataActivity data = openFromMe(PersonalDataActivity.class, R.id.personal_update);
        // 阿花 starts as female.
        assertEquals("女", text(data, R.id.personal_info_sex));

        data.findViewById(R.id.personal_info_layout_gender).performClick();
        pickOption(0);
        assertEquals("男", text(data, R.id.personal_info_sex));
        // Picking option 0 (male) stores "1" locally, and the backend record then shows gender
        // "1".
        assertEquals("1", SPUtil.getString("gender"));
        TestBackend.await(() -> serverUser().contains("\"gender\":\"1\""));
    }

    @Test
    public void aBirthdayPickShowsTheAge() {
        PersonalDataActivity data = openFromMe(PersonalDataActivity.class, R.id.personal_update);
        data.findViewById(R.id.personal_info_layout_age).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so this is 1 January 1990.
        dialog.getDatePicker().updateDate(1990, 0, 1);
        ok(dialog);

        // Only the years are subtracted. With a 1 January birthday, that difference equals the age
        // on any day of the year.
        String age = String.valueOf(LocalDate.now().getYear() - 1990);
        assertEquals(age, text(data, R.id.personal_info_age));
        assertEquals(age, SPUtil.getString("age"));
        TestBackend.await(() -> serverUser().contains("\"birthday\":\"1990-01-01\""));
    }

    @Test
    public void applyCreateGenderShowsThePickedLabel() {
        // For an ordinary user, the income row opens ApplyCreateActivity.
        ApplyCreateActivity apply = openFromMe(ApplyCreateActivity.class, R.id.personal_income);
        apply.findViewById(R.id.apply_gender).performClick();
        pickOption(0);
        assertEquals("男", text(apply, R.id.apply_gender_tv));
    }
}
