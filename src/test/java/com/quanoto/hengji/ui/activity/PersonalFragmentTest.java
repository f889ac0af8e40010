/*
 * Robolectric tests that drive the "me" tab against a test backend, which is reset before each
 * test: the profile rows for an ordinary user and for an anchor, then the follows, fans and
 * programmes lists with paging, refresh, follow toggles and going back. The static helpers are
 * shared with other test classes. `me` logs in and waits for the profile. `list` and `column` wait
 * for and read list rows. `hold` and `release` delay one backend call so a test can act while that
 * call is still unanswered. Waits poll a condition through `TestBackend.await`; only `release`
 * also waits a fixed second.
 */
package com.quanoto.hengji.ui.activity;

import static com.quanoto.hengji.ui.activity.LoginActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quanoto.hengji.R;
import com.quanoto.hengji.TestBackend;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.http.helper.GlobalHelper;
import com.quanoto.hengji.http.request.HttpResultHandle;
import com.quanoto.hengji.support.util.FollowUtil;
import com.quanoto.hengji.widget.AppMessage.AppMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * “我”：普通用户和主播各自的行；自己的关注、粉丝、节目列表（分页、刷新、关注切换、返回）
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

    /**
     * View ids of the anchor-only rows. The first test expects every one of them to be GONE for an
     * ordinary user and VISIBLE for an anchor.
     */
    private static final int[] ANCHOR_ROWS = {R.id.personal_programme, R.id.personal_center_proceeds,
            R.id.personal_category, R.id.personal_auth, R.id.personal_float};
    private BackendServer server;
    /**
     * The Robolectric application object, used to read the follow list and the logged-in user's
     * access token.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // `reset` hands back the backend, which one test uses to create extra users to follow.
        server = TestBackend.reset();
        // Clears any AppMessage still showing, so that a message from an earlier test does not
        // remain.
        AppMessage.cancelAll();
    }

    /**
     * Returns null when the id is not in the current layout, which lets callers check that a
     * screen has gone. A view that is present but is not a TextView fails the cast.
     */
    static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /**
     * One entry per id, in the order given, with null for each id that is absent.
     */
    static List<String> texts(Activity activity, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(activity, id));
        }
        return texts;
    }

    /**
     * Advances the main looper by 100 ms of simulated time and runs every task that falls due in
     * that window.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The drawable resource the ImageView's current image was made from, read through its
     * Robolectric shadow so it can be compared with R.drawable constants.
     */
    static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** 登录，打开“我”，等资料回来 */
    static MainActivity me(String mobile, String password, String name) {
        MainActivity main = loginAs(mobile, password);
        main.findViewById(R.id.main_tab_me).performClick();
        // The expected name is how the test knows the profile answer has arrived. Rows that depend
        // on the profile are only asserted after this point.
        TestBackend.await(() -> name.equals(text(main, R.id.personal_name)));
        return main;
    }

    /** from 刚启动的页面 */
    static <T extends Activity> T open(Activity from, Class<T> page) {
        // Waits until `from` has started something, then builds that activity from the same intent
        // and runs it through setup. `getNextStartedActivity` consumes the intent, so a second
        // call would not see it.
        TestBackend.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(page, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** 页面里的列表，等它有 count 行 */
    static RecyclerView list(Activity activity, int count) {
        // Runs pending main-thread work before the RecyclerView is looked up in whatever screen
        // the click opened.
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.base_fragment_recycler);
        // Waits for an exact item count. With 21 follows, for example, the first load waits for
        // 20, not 21.
        TestBackend.await(() -> list.getAdapter().getItemCount() == count);
        // Idles again so the list can lay out the new rows before callers read its children.
        idle();
        return list;
    }

    /** 显示出来的各行里的文字 */
    static List<String> column(RecyclerView list, int id) {
        // Reads only child views that have been laid out, so rows scrolled off screen are not
        // included.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** 此后发往后台的头一个 method 请求先扣下，run() 时才发出 */
    static List<Runnable> hold(String method) {
        List<Runnable> held = new ArrayList<>();
        // Captures the current handler so the proxy can forward calls to it. The proxy stays
        // installed after this method returns.
        HttpResultHandle http = App.mHttpHandle;
        App.mHttpHandle = (HttpResultHandle) Proxy.newProxyInstance(HttpResultHandle.class.getClassLoader(),
                new Class[]{HttpResultHandle.class}, (proxy, m, args) -> {
                    // Forwards every other method. It also forwards later calls to the same method
                    // once one has been held, so at most one call is ever held.
                    if (!method.equals(m.getName()) || !held.isEmpty()) {
                        return m.invoke(http, args);
                    }
                    // Keeps the original arguments so the real handler receives the same request
                    // when the test runs it. A reflection failure is rethrown as AssertionError,
                    // which fails the test.
                    held.add(() -> {
                        try {
                            m.invoke(http, args);
                        } catch (ReflectiveOperationException e) {
                            throw new AssertionError(e);
                        }
                    });
                    // The caller gets null back at once, and no request reaches the backend yet.
                    return null;
                });
        return held;
    }

    /** 放出扣下的请求，再等一秒让回复到齐 */
    static void release(List<Runnable> held) {
        // Held calls run on the test thread, in the order they were held.
        held.forEach(Runnable::run);
        // Fixed one-second settle: `await` is used as a polling loop until the wall clock passes
        // this mark, so answers to the released call can arrive.
        long settled = System.currentTimeMillis() + 1000;
        TestBackend.await(() -> System.currentTimeMillis() > settled);
    }

    /** 滑到列表底部停下 */
    static void scrollToEnd(RecyclerView list) {
        // 100000 px is far beyond any list here, so the scroll always reaches the bottom. Idling
        // three seconds lets the smooth scroll finish and any load of the next page begin.
        list.smoothScrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void anOrdinaryUserSeesTheApplyRowAndAnAnchorTheIncomeProgrammesAndStartButton() {
        MainActivity user = me("13800000004", "444444", "小李");
        // An ordinary user's income row offers to apply as an anchor, and their balance is 0.
        assertEquals(Arrays.asList("申请成为主播", "0"), texts(user, R.id.personal_income_text, R.id.personal_balance));
        assertEquals(R.drawable.icon_male, image(user.findViewById(R.id.personal_gender)));
        for (int id : ANCHOR_ROWS) {
            assertEquals(View.GONE, user.findViewById(id).getVisibility());
        }

        GlobalHelper.setFirstAuto(false); // 退出登录，换主播登录
        MainActivity anchor = me("13800000001", "111111", "主播小美");
        // Values from the anchor's profile, read in the order of the ids below.
        assertEquals(Arrays.asList("我的收益", "12", "50", "1", "认证：人气主播", "每晚八点不见不散"), texts(anchor,
                R.id.personal_income_text, R.id.personal_center_proceeds, R.id.personal_balance,
                R.id.personal_programme_text, R.id.personal_auth, R.id.personal_signature));
        assertEquals(R.drawable.icon_female, image(anchor.findViewById(R.id.personal_gender)));
        for (int id : ANCHOR_ROWS) {
            assertEquals(View.VISIBLE, anchor.findViewById(id).getVisibility());
        }
    }

    @Test
    public void ownFollowsLoadTwentyAPageRefreshToggleAndGoBack() {
        MainActivity main = me("13800000003", "333333", "阿花");
        // 再关注19个新用户，一共21个：第一页20个，第二页1个。同一种请求再发会取消前一个，所以一个一个等
        for (int i = 1; i <= 19; i++) {
            Map<String, String> params = new HashMap<>();
            // Each follow request is sent with the logged-in user's access token.
            params.put("access-token", app.getUserSecurity().getAuthmark());
            params.put("followUid", server.addUser("用户" + i));
            FollowUtil.followUser(params, null, 0);
            int size = 2 + i;
            TestBackend.await(() -> app.getFollowList().size() == size);
        }

        main.findViewById(R.id.personal_follow_num).performClick();
        // The first page holds 20 rows, even though 21 follows exist.
        RecyclerView list = list(main, 20);
        assertEquals("关注", text(main, R.id.base_fragment_title));
        // The first scroll to the bottom loads the second page, which has one row. The second
        // scroll finds nothing more, and the count stays at 21.
        scrollToEnd(list);
        TestBackend.await(() -> list.getAdapter().getItemCount() == 21);
        scrollToEnd(list);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(21, list.getAdapter().getItemCount());
        // 看完别的页面回来：从第一页重新取
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // After resume, the list is reloaded from the first page, so the count drops back to 20.
        list(main, 20);

        // 下拉刷新（刷新布局在下拉结束时调用的监听）：重新取第一页
        list.scrollToPosition(0);
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager()
                .findFragmentById(R.id.realAllContent)).onRefresh();
        list(main, 20);

        // 自己的列表上取消关注、再关注
        View button = list.getChildAt(0).findViewById(R.id.personal_center_item_attention);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Unfollowing the first row shrinks the follow list from 21 to 20 and switches its icon to
        // the unfollowed image.
        button.performClick();
        TestBackend.await(() -> image(button) == R.drawable.icon_unfollow2);
        assertEquals(20, app.getFollowList().size());
        // 重用的行按关注列表换图
        RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(0));
        // Rebinding the same view holder to row 1, which is still followed, and then back to row 0
        // shows that the icon is set on every bind from the follow list rather than kept in the
        // view.
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals(R.drawable.icon_isfollow2, image(button));
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals(R.drawable.icon_unfollow2, image(button));
        // Following again restores 21 entries and the followed icon.
        button.performClick();
        TestBackend.await(() -> image(button) == R.drawable.icon_isfollow2);
        assertEquals(21, app.getFollowList().size());

        main.findViewById(R.id.base_fragment_back).performClick();
        idle();
        // After going back, the list view is no longer in the layout.
        assertNull(main.findViewById(R.id.base_fragment_recycler));
        // The follow count on the profile shows the count after the toggles.
        TestBackend.await(() -> "关注 21".equals(text(main, R.id.personal_follow_num)));
    }

    @Test
    public void anAnchorsOwnFansToggleFollowAndTheProgrammesListEndedLives() {
        MainActivity main = me("13800000001", "111111", "主播小美");
        main.findViewById(R.id.personal_fans_num).performClick();
        RecyclerView fans = list(main, 2);
        // This anchor has exactly two fans, in this order.
        assertEquals(Arrays.asList("小李", "阿花"), column(fans, R.id.personal_center_item_name));
        View button = fans.getChildAt(0).findViewById(R.id.personal_center_item_fans);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The anchor starts with no follows, so following the first fan leaves exactly that fan's
        // uid in the list.
        button.performClick();
        TestBackend.await(() -> image(button) == R.drawable.icon_isfollow2);
        assertEquals(Arrays.asList("10004"), app.getFollowList());
        RecyclerView.ViewHolder row = fans.getChildViewHolder(fans.getChildAt(0));
        // Row 1 (阿花) is not followed, so rebinding the holder to it shows the unfollowed icon.
        // Rebinding to row 0 brings back the followed icon.
        fans.getAdapter().bindViewHolder(row, 1);
        assertEquals(R.drawable.icon_unfollow2, image(button));
        fans.getAdapter().bindViewHolder(row, 0);
        assertEquals(R.drawable.icon_isfollow2, image(button));
        button.performClick();
        TestBackend.await(() -> image(button) == R.drawable.icon_unfollow2);
        assertEquals(0, app.getFollowList().size());
        // Both fans fit on the first page, so scrolling down only reports that there is no more
        // data.
        scrollToEnd(fans);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.base_fragment_back).performClick();
        TestBackend.await(() -> "主播小美".equals(text(main, R.id.personal_name)));

        // 现在的直播结束后，节目里有两场
        Map<String, String> params = new HashMap<>();
        params.put("liveId", "2");
        // A one-element array, so the callback lambda can set a flag the test then polls.
        boolean[] stopped = {false};
        // Ends live 2. After that, the anchor's programmes list holds two ended lives.
        App.mHttpHandle.dissolveRoom(params, result -> stopped[0] = true);
        TestBackend.await(() -> stopped[0]);
        main.findViewById(R.id.personal_programme).performClick();
        RecyclerView videos = list(main, 2);
        assertEquals(Arrays.asList("周末聊天", "昨晚的歌会"), column(videos, R.id.programme_item_title));
        main.findViewById(R.id.base_fragment_back).performClick();
        // Back on the profile, the programme count shows 2.
        TestBackend.await(() -> "2".equals(text(main, R.id.personal_programme_text)));
    }

    @Test
    public void theRowsWorkBeforeTheServerAnswersTheProfile() {
        MainActivity main = loginAs("13800000004", "444444");
        HttpResultHandle http = App.mHttpHandle;
        // 后台迟迟不回当前用户
        App.mHttpHandle = (HttpResultHandle) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{HttpResultHandle.class}, (proxy, method, args) ->
                        "getUser".equals(method.getName()) ? null : method.invoke(http, args));
        main.findViewById(R.id.main_tab_me).performClick();
        idle();
        main.findViewById(R.id.personal_setting).performClick();
        // The settings row opens SettingActivity without waiting for the profile.
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAnchorWithNoEndedLivesIsToldTheProgrammesAreEmpty() {
        MainActivity main = me("13800000002", "222222", "主播阿杰");
        main.findViewById(R.id.personal_programme).performClick();
        // 主播阿杰 has no ended lives, so opening programmes shows only an empty-data toast.
        TestBackend.await(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRefreshEmptiesTheListAtOnceAndAnyAnswerStopsTheSpinner() {
        // 阿花：关注两人，没有粉丝和节目；主播小美：没有关注，两个粉丝，一场节目
        String[][] users = {{"13800000003", "333333", "阿花"}, {"13800000001", "111111", "主播小美"}};
        // Expected row counts per user. Each inner array follows the order of `ids` and
        // `requests`; for example, rows[1][1] = 2 is 主播小美's fans.
        int[][] rows = {{2, 0, 0}, {0, 2, 1}};
        int[] ids = {R.id.personal_follow_num, R.id.personal_fans_num, R.id.personal_programme};
        String[] requests = {"getUserFollowing", "getUserFollowers", "getVideos"};
        for (int u = 0; u < 2; u++) {
            GlobalHelper.setFirstAuto(false);
            MainActivity main = me(users[u][0], users[u][1], users[u][2]);
            for (int i = 0; i < 3; i++) {
                main.findViewById(ids[i]).performClick();
                RecyclerView list = list(main, rows[u][i]);
                SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.base_fragment_swipe);
                // Sets the spinner by hand because the refresh listener is called directly, not
                // through a swipe. The test then checks that the answer turns it off.
                swipe.setRefreshing(true);
                // Holds the request this screen's refresh sends, so the state between refresh and
                // answer can be checked.
                List<Runnable> held = hold(requests[i]);
                ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager()
                        .findFragmentById(R.id.realAllContent)).onRefresh();
                idle();
                // Before any answer, refresh has already removed every row.
                assertEquals(0, list.getChildCount());
                release(held);
                // After the answer, the same count is back and the spinner is off. This also
                // covers screens whose answer is empty, where the expected count is 0.
                assertEquals(rows[u][i], list.getAdapter().getItemCount());
                assertEquals(false, swipe.isRefreshing());
                main.findViewById(R.id.base_fragment_back).performClick();
                idle();
            }
        }
    }

    @Test
    public void answersThatArriveAfterTheUserLeftAScreenAreDroppedQuietly() {
        MainActivity main = loginAs("13800000004", "444444");
        // 资料回来之前换到粉丝页；粉丝页（空的）回复之前又返回
        List<Runnable> user = hold("getUser");
        main.findViewById(R.id.main_tab_me).performClick();
        idle();
        List<Runnable> fans = hold("getUserFollowers");
        main.findViewById(R.id.personal_fans_num).performClick();
        idle();
        // The profile answer arrives while the fans screen is showing, and the fans answer arrives
        // after going back. The test only requires that neither answer throws.
        release(user);
        main.findViewById(R.id.base_fragment_back).performClick();
        idle();
        release(fans);
        // 关注页点一个人，资料回来之前返回
        main.findViewById(R.id.personal_follow_num).performClick();
        RecyclerView follows = list(main, 1);
        // Tapping a followed user asks for their details. The answer is released after going back.
        List<Runnable> member = hold("getMemberInfo");
        follows.getChildAt(0).performClick();
        main.findViewById(R.id.base_fragment_back).performClick();
        idle();
        release(member);
        // An answer that arrives after the user left that screen starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
