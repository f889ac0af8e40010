/*
 * Robolectric tests cover another user's profile page, opened from a host avatar on the home list
 * or from fans and follows lists. The tests check profile texts, the live card or empty image, and
 * that following hides the button while updating the Me tab's follow count behind it. The lists of
 * fans and follows open over the profile, and show a toast or a prompt at the top of the page when
 * empty. The helpers me, open, list, column, texts, text and idle come from PersonalFragmentTest.
 * hostOfLastCard waits for an exact number of home cards and clicks the avatar on the last one.
 */
package com.quanoto.hengji.ui.activity;

import static com.quanoto.hengji.ui.activity.LoginActivityTest.loginAs;
import static com.quanoto.hengji.ui.activity.PersonalFragmentTest.column;
import static com.quanoto.hengji.ui.activity.PersonalFragmentTest.idle;
import static com.quanoto.hengji.ui.activity.PersonalFragmentTest.list;
import static com.quanoto.hengji.ui.activity.PersonalFragmentTest.me;
import static com.quanoto.hengji.ui.activity.PersonalFragmentTest.open;
import static com.quanoto.hengji.ui.activity.PersonalFragmentTest.text;
import static com.quanoto.hengji.ui.activity.PersonalFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanoto.hengji.R;
import com.quanoto.hengji.TestBackend;
import com.quanoto.hengji.bean.UserBean;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.http.helper.GlobalHelper;
import com.quanoto.hengji.support.util.JsonUtil;
import com.quanoto.hengji.widget.AppMessage.AppMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/**
 * 别人的主页：资料、直播卡片或空图、关注（按钮隐藏，“我”的关注数跟着变）、他的粉丝和关注、返回
 */
@RunWith(RobolectricTestRunner.class)
public class OtherPersonActivityTest {

    @Before
    public void setUp() {
        TestBackend.reset();
        // AppMessage.cancelAll runs with the reset, so nothing queued on it carries over into the
        // next test.
        AppMessage.cancelAll();
    }

    /** 首页最后一张卡片上点主播头像 */
    private static OtherPersonActivity hostOfLastCard(MainActivity main, int cards) {
        main.findViewById(R.id.main_tab_home).performClick();
        idle();
        RecyclerView home = (RecyclerView) main.findViewById(R.id.splash_recyclerView);
        TestBackend.await(() -> home.getAdapter().getItemCount() == cards);
        idle();
        // Child index cards - 1 assumes every card is attached, which holds for the one or two
        // cards these tests wait for.
        home.getChildAt(cards - 1).findViewById(R.id.splash_item_headImage).performClick();
        return open(main, OtherPersonActivity.class);
    }

    @Test
    public void aHostsProfileShowsTheirDataAndLiveCardAndFollowingHidesTheButtonAndCountsOnMe() {
        MainActivity main = me("13800000004", "444444", "小李");
        OtherPersonActivity jie = hostOfLastCard(main, 2);
        // 主播阿杰 (10002) as seeded: one fan, no follows, nothing sent.
        assertEquals(Arrays.asList("主播阿杰", "ID：10002", "无最新签名", "粉丝 1", "关注 0", "送出0"), texts(jie,
                R.id.other_name, R.id.other_id, R.id.other_signature, R.id.other_fans_num, R.id.other_follow_num,
                R.id.other_diamond));
        // 预告卡片
        TestBackend.await(() -> "明早爬山".equals(text(jie, R.id.item_live_title)));
        assertEquals("主播阿杰", text(jie, R.id.item_live_nickName));
        assertEquals(View.GONE, jie.findViewById(R.id.other_empty).getVisibility());

        View follow = jie.findViewById(R.id.other_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        TestBackend.await(() -> follow.getVisibility() == View.GONE);
        assertEquals("已关注", text(jie, R.id.other_follow));
        // 藏在后面的“我”收到了关注数
        assertEquals("关注 2", text(main, R.id.personal_follow_num));

        jie.findViewById(R.id.other_back).performClick();
        assertTrue(jie.isFinishing());
    }

    @Test
    public void theirFansAndFollowsOpenOverTheProfileAndLeadToOtherProfiles() {
        // 主播阿杰先删掉预告，之后他没有直播也没有预告
        loginAs("13800000002", "222222");
        boolean[] deleted = {false};
        // Signed in as 阿杰, who deletes preview 3 through the app's own HTTP handle. Only 主播小美's
        // card is left, which is why the next hostOfLastCard expects one card.
        App.mHttpHandle.dissolveParade(Collections.singletonMap("liveId", "3"), result -> deleted[0] = true);
        TestBackend.await(() -> deleted[0]);
        // Clearing the auto-login flag makes the next loginAs go through the login form instead of
        // the stored token.
        GlobalHelper.setFirstAuto(false); // 退出登录

        OtherPersonActivity mei = hostOfLastCard(loginAs("13800000004", "444444"), 1);
        // 她没有关注谁
        mei.findViewById(R.id.other_follow_num).performClick();
        TestBackend.await(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        // The back button closes the list page that opened over the profile; idle lets that finish
        // before the next click.
        mei.findViewById(R.id.base_fragment_back).performClick();
        idle();
        // 她的粉丝：不是自己的列表，没有关注按钮
        mei.findViewById(R.id.other_fans_num).performClick();
        RecyclerView fans = list(mei, 2);
        assertEquals(Arrays.asList("小李", "阿花"), column(fans, R.id.personal_center_item_name));
        // Fans shown on someone else's profile have no follow button; the row's
        // personal_center_item_fans view is GONE.
        assertEquals(View.GONE, fans.getChildAt(0).findViewById(R.id.personal_center_item_fans).getVisibility());
        fans.getChildAt(1).performClick();
        OtherPersonActivity hua = open(mei, OtherPersonActivity.class);
        assertEquals(Arrays.asList("阿花", "爱看直播"), texts(hua, R.id.other_name, R.id.other_signature));

        // 阿花没有粉丝：页面顶部提示
        hua.findViewById(R.id.other_fans_num).performClick();
        ViewGroup content = (ViewGroup) hua.findViewById(android.R.id.content);
        // Two children under android.R.id.content means a prompt view has been added above the
        // page, and child 1 is that prompt.
        TestBackend.await(() -> content.getChildCount() == 2);
        assertEquals("暂无数据", ((TextView) content.getChildAt(1)).getText().toString());
        hua.findViewById(R.id.base_fragment_back).performClick();
        idle();

        // 阿花关注的人，点进主播阿杰：没有直播，显示空图，还没关注他
        hua.findViewById(R.id.other_follow_num).performClick();
        RecyclerView follows = list(hua, 2);
        assertEquals(Arrays.asList("主播阿杰", "主播小美"), column(follows, R.id.personal_center_item_name));
        follows.getChildAt(0).performClick();
        OtherPersonActivity jie = open(hua, OtherPersonActivity.class);
        assertEquals("主播阿杰", text(jie, R.id.other_name));
        assertEquals(View.VISIBLE, jie.findViewById(R.id.other_follow).getVisibility());
        TestBackend.await(() -> jie.findViewById(R.id.other_empty).getVisibility() == View.VISIBLE);
        // With no live or preview, other_empty shows, and the card holder becomes INVISIBLE rather
        // than GONE.
        assertEquals(View.INVISIBLE, jie.findViewById(R.id.other_holder_container).getVisibility());
    }

    @Test
    public void aProfileWhoseDataLacksAGenderOpens() {
        loginAs("13800000004", "444444");
        // A UserBean parsed from JSON with only id and nickName, so its gender field is unset; the
        // page must still open and show the name.
        UserBean hua = JsonUtil.parseJsonToBean("{\"id\":\"10003\",\"nickName\":\"阿花\"}", UserBean.class);
        OtherPersonActivity other = Robolectric.buildActivity(OtherPersonActivity.class, new Intent()
                .putExtra(OtherPersonActivity.PERSON_INFO, hua)).setup().get();
        assertEquals("阿花", text(other, R.id.other_name));
    }
}
