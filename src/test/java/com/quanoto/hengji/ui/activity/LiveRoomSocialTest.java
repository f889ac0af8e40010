/*
 * Robolectric tests run the audience side of a live room against TestBackend. A viewer logs in, a
 * cover on the home list is clicked, and the room activity is built from the intent that click
 * starts; the member card or the contribution ranking is then opened and what the backend sends
 * back is checked on screen. Other accounts act through post, which sends forms straight to
 * Api.SERVER_URL, so backend state changes without the app taking part. setUp resets the backend
 * before every test, and the package-private static helpers settle, text, image and rows let other
 * code wait for the main thread and read views.
 */
package com.quanoto.hengji.ui.activity;

import static com.quanoto.hengji.ui.activity.LoginActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanoto.hengji.R;
import com.quanoto.hengji.TestBackend;
import com.quanoto.hengji.bean.UserBean;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.http.Api;
import com.quanoto.hengji.support.dialog.ContributionDialog;
import com.quanoto.hengji.support.dialog.MemberInfoDialog;
import com.quanoto.hengji.support.util.FollowUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * 直播间里的成员资料卡和贡献榜；直播结束页的关注和离开
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomSocialTest {

    /**
     * The Robolectric application, read again for each test after the reset. Tests use it for the
     * follow list and for shadowOf(app) started-activity checks.
     */
    private App app;

    @Before
    public void setUp() throws Exception {
        // The reset comes first so every test starts from the same seeded accounts and lives,
        // whatever earlier tests posted.
        TestBackend.reset();
        app = currentApp();
    }

    static App currentApp() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** 让主线程跑一会儿（含界面布局） */
    static void settle() {
        // Advancing the main looper by 100 ms runs the posted tasks and layout passes due in that
        // window. Without it, freshly bound RecyclerView rows and dialogs may not be attached yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int image(View parent, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from. Tests can
        // therefore compare it with R.drawable constants instead of comparing bitmaps.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static List<View> rows(RecyclerView list) {
        // getChildCount counts only attached child views, so the result is the laid-out visible
        // rows, not every adapter item. settle runs first so those rows exist.
        settle();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** 榜上每行的“昵称 花数” */
    private static List<String> ranked(RecyclerView list) {
        List<String> ranked = new ArrayList<>();
        for (View row : rows(list)) {
            // Each entry joins nickname and count with one space, for example "阿花 7". The list
            // keeps on-screen order, so comparing whole lists checks both the ranking and that no
            // row appears twice.
            ranked.add(text(row, R.id.contribution_normal_item_name) + " " + text(row, R.id.contribution_normal_item_number));
        }
        return ranked;
    }

    /** 登录后在首页点标题为 title 的直播封面，作为观众进入直播间 */
    private Av2Activity enterLive(String mobile, String password, String title) {
        MainActivity main = loginAs(mobile, password);
        // Waits for at least two home items, the seeded live and preview, before searching the
        // cards by title.
        TestBackend.await(() -> main.findViewById(R.id.splash_recyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.splash_recyclerView)).getAdapter().getItemCount() >= 2);
        for (View card : rows((RecyclerView) main.findViewById(R.id.splash_recyclerView))) {
            // The loop does not stop at the first match, so every card with this title gets its
            // cover clicked.
            if (title.equals(text(card, R.id.splash_item_title))) {
                card.findViewById(R.id.splash_item_cover).performClick();
            }
        }
        // peekNextStartedActivity leaves the intent queued, and getNextStartedActivity below
        // consumes it. The wait covers the asynchronous gap between the click and the start.
        TestBackend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals(Av2Activity.class.getName(), room.getComponent().getClassName());
        // The room is built from the captured intent so it gets the extras for the chosen live.
        Av2Activity av = Robolectric.buildActivity(Av2Activity.class, room).setup().get();
        settle();
        return av;
    }

    /** 别的账号的操作：不经应用直接向后台发表单，返回 result */
    private static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Api.SERVER_URL + path).openConnection();
        // setDoOutput makes the connection send the form as a POST body.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // The "\\A" delimiter makes Scanner return the whole response body as one token.
        JSONObject reply = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        // The full reply is the assertion message, so a rejected call shows the backend's code and
        // message, not just a mismatch.
        assertEquals(reply.toString(), "10000", reply.getString("code"));
        return reply.optJSONObject("result");
    }

    private static String token(String mobile, String password) throws Exception {
        // The token is the authmark under result.userSecurity in the login reply. It is passed as
        // access-token in later forms.
        return post("/1/user/login", "mobile=" + mobile + "&password=" + password)
                .getJSONObject("userSecurity").getString("authmark");
    }

    /** 在第 3 场直播送花 */
    private static void flowers(String token, int number) throws Exception {
        // The live id and props id are fixed, so every call adds number flowers from this token's
        // account to live 3.
        post("/1/livevideo/lsendProps", "access-token=" + token + "&liveId=3&propsId=1&number=" + number);
    }

    @Test
    public void theHostsCardShowsTheProfileFollowsAndUnfollowsAndOpensTheMainPage() {
        Av2Activity av = enterLive("13800000003", "333333", "周末聊天");
        av.findViewById(R.id.av_head).performClick();
        settle();
        // Clicking the host's head shows the card under the tag "memberInfoDialog", and that tag
        // is how the test finds it.
        MemberInfoDialog card = (MemberInfoDialog) av.getFragmentManager().findFragmentByTag("memberInfoDialog");
        View view = card.getDialog().getWindow().getDecorView();
        // The profile arrives asynchronously, so the checks below run only after the name has
        // loaded.
        TestBackend.await(() -> "主播小美".equals(text(view, R.id.member_name)));
        assertEquals(View.VISIBLE, view.findViewById(R.id.member_v).getVisibility());
        assertEquals(R.drawable.icon_female, image(view, R.id.member_gender));
        assertEquals("周末聊天", text(view, R.id.member_title));
        assertEquals(View.VISIBLE, view.findViewById(R.id.member_option).getVisibility());
        // icon_isfollow here means account 10003 already follows 10001 in the seeded data.
        assertEquals(R.drawable.icon_isfollow, image(view, R.id.member_follow));

        // The first click unfollows, switching to icon_unfollow and removing 10001 from the app's
        // follow list. The second click restores both.
        view.findViewById(R.id.member_follow).performClick();
        TestBackend.await(() -> image(view, R.id.member_follow) == R.drawable.icon_unfollow);
        assertFalse(app.getFollowList().contains("10001"));
        view.findViewById(R.id.member_follow).performClick();
        TestBackend.await(() -> image(view, R.id.member_follow) == R.drawable.icon_isfollow);
        assertTrue(app.getFollowList().contains("10001"));

        view.findViewById(R.id.member_main).performClick();
        // No wait is needed: clicking member_main starts OtherPersonActivity at once, with the
        // host's UserBean under "person_info".
        Intent main = shadowOf(av).getNextStartedActivity();
        assertEquals(OtherPersonActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("10001", ((UserBean) main.getSerializableExtra("person_info")).getId());
    }

    @Test
    public void aCardShownWithoutRoomInfoShowsTheProfileAndTheFollowOption() {
        MainActivity main = loginAs("13800000003", "333333");
        // A card given only an id and no room data: the title row must be GONE while the follow
        // options still show.
        MemberInfoDialog card = new MemberInfoDialog();
        card.setID("10001");
        card.show(main.getFragmentManager(), "card");
        settle();
        View view = card.getDialog().getWindow().getDecorView();
        TestBackend.await(() -> "主播小美".equals(text(view, R.id.member_name)));
        assertEquals(View.GONE, view.findViewById(R.id.member_title_ll).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.member_option).getVisibility());
    }

    @Test
    public void aCardClosedBeforeItsProfileArrivesIsLeftAlone() {
        List<String> done = new ArrayList<>();
        MainActivity main = loginAs("13800000003", "333333");
        // Records the URL of every request that finishes on the app's queue, so the test can tell
        // when the profile request has completed.
        App.mRequestQueue.addRequestFinishedListener(request -> done.add(request.getUrl()));
        MemberInfoDialog card = new MemberInfoDialog();
        card.setID("10001");
        card.show(main.getFragmentManager(), "card");
        // The pending transactions are executed after show and again after dismiss. This makes the
        // card truly attached and then removed before the profile reply arrives, and the test
        // passes if that late reply is handled without error.
        main.getFragmentManager().executePendingTransactions();
        card.dismiss();
        main.getFragmentManager().executePendingTransactions();
        TestBackend.await(() -> done.contains(Api.GET_MEMBER_INFO));
    }

    @Test
    public void aCompatTextFollowButtonHidesAfterAFollowAndIsRelabelledAfterAnUnfollow() {
        TextView button = new AppCompatTextView(loginAs("13800000004", "444444"));
        Map<String, String> params = new HashMap<>();
        params.put("followUid", "10002");
        // After a successful follow, followUser hides the button and sets its text to the given
        // string resource. unFollowUser below relabels it with TEXT_FOLLOW_NO.
        FollowUtil.followUser(params, button, R.string.TEXT_FOLLOW_YES);
        TestBackend.await(() -> button.getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.TEXT_FOLLOW_YES), button.getText().toString());
        FollowUtil.unFollowUser(params, button, R.string.TEXT_FOLLOW_NO);
        TestBackend.await(() -> app.getString(R.string.TEXT_FOLLOW_NO).equals(button.getText().toString()));
    }

    @Test
    public void theRankingListsTheSendersByFlowersRefreshesAndOpensARankedUser() throws Exception {
        // 主播阿杰把预告开成直播，主播小美送 5 朵、阿花送 3 朵
        post("/1/livevideo/start", "access-token=" + token("13800000002", "222222")
                + "&liveId=3&status=1&roomnum=600002&groupId=%40TGS%23a600002");
        // 阿花's token is kept because she sends flowers twice.
        String hua = token("13800000003", "333333");
        // 5 from 主播小美's account and 3 from 阿花, so the first ranking is 主播小美 5, 阿花 3.
        flowers(token("13800000001", "111111"), 5);
        flowers(hua, 3);

        Av2Activity av = enterLive("13800000004", "444444", "明早爬山");
        av.findViewById(R.id.av_contribution).performClick();
        settle();
        ContributionDialog ranking = (ContributionDialog) av.getFragmentManager().findFragmentByTag("ContributionDialog");
        // The RecyclerView is looked up in the dialog's own view tree, not in the activity.
        RecyclerView list = (RecyclerView) ranking.getDialog().findViewById(R.id.contribution_rv);
        TestBackend.await(() -> ranked(list).equals(Arrays.asList("主播小美 5", "阿花 3")));

        // 阿花又送 4 朵；下拉刷新后重排，不重复
        flowers(hua, 4);
        // Calling onRefresh directly stands in for a pull. 阿花's total becomes 3 + 4 = 7 and she
        // moves to the top. The expected list has exactly two rows, so a refresh that appended
        // instead of replacing would fail.
        ranking.onRefresh();
        TestBackend.await(() -> ranked(list).equals(Arrays.asList("阿花 7", "主播小美 5")));

        // Row 0 is the top sender, 阿花, whose profile should open.
        rows(list).get(0).performClick();
        TestBackend.await(() -> shadowOf(av).peekNextStartedActivity() != null);
        Intent person = shadowOf(av).getNextStartedActivity();
        assertEquals(OtherPersonActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("阿花", ((UserBean) person.getSerializableExtra("person_info")).getNickName());
    }

    @Test
    public void theLiveOverScreenUnfollowsAndFollowsTheHostAndLeaves() {
        // 小李关注着主播小美；直播间结束时带着这些值打开结束页（见 AvFragment.CloseRoom）
        loginAs("13800000004", "444444");
        // The extras give a 65-second live watched by a non-creator, with 2 viewers and no gifts;
        // the token comes from the logged-in user.
        LiveOverActivity end = Robolectric.buildActivity(LiveOverActivity.class, new Intent(app, LiveOverActivity.class)
                .putExtra("creatorId", "10001").putExtra("access-token", app.getUserSecurity().getAuthmark())
                .putExtra("liveDuration", 65L).putExtra("isCreator", false)
                .putExtra("total_consume", 0L).putExtra("total_viewer", 2L)).setup().get();
        TextView follow = (TextView) end.findViewById(R.id.focus_creator);
        assertEquals("已关注", follow.getText().toString());

        follow.performClick();
        // The wait needs both the new label and the enabled state, so the next click is not made
        // while the button is still waiting on the previous request.
        TestBackend.await(() -> "关注主播".equals(follow.getText().toString()) && follow.isEnabled());
        assertFalse(app.getFollowList().contains("10001"));
        follow.performClick();
        TestBackend.await(() -> "已关注".equals(follow.getText().toString()) && follow.isEnabled());
        assertTrue(app.getFollowList().contains("10001"));

        end.findViewById(R.id.btn_ensure_leave).performClick();
        // Leaving is synchronous: the activity is finishing as soon as the click returns.
        assertTrue(end.isFinishing());
    }
}
