/*
 * Drives the "Me" tab's floating button against TestBackend for two anchor accounts. With an
 * upcoming parade, the button opens a popup offering go-live, edit and delete; for an anchor who
 * is already live, it reopens the room as creator. anchor logs in and then wraps App.mHttpHandle
 * so that the first parameter map of each request method is recorded in SENT, letting tests check
 * what was sent. tapFloat, popup and started step through the UI, each waiting with
 * TestBackend.await, and home refreshes the home list until it matches a predicate. SENT is static
 * and is cleared only in anchor, so anchor must come first in each test.
 */
package com.quanoto.hengji.ui.activity;

import static com.quanoto.hengji.ui.activity.LoginActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanoto.hengji.R;
import com.quanoto.hengji.TestBackend;
import com.quanoto.hengji.bean.RoomBean;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.http.request.HttpResultHandle;
import com.quanoto.hengji.ui.fragment.SplashFragment;
import com.quanoto.hengji.widget.AppMessage.AppMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * “我”的浮动按钮：没有直播间时打开发布页；直播中时以主播身份回到直播间，关闭后直播结束；
 * 有预告时弹出预告框：马上开播、编辑、删除
 */
@RunWith(RobolectricTestRunner.class)
public class GoLiveFromMeTest {

    /** 各请求（HttpResultHandle 的方法名）头一回发往后台的参数 */
    static final Map<String, Map<String, String>> SENT = new HashMap<>();

    @Before
    public void setUp() {
        // Resetting the backend and cancelling queued app messages keeps one test's data and
        // notices out of the next.
        TestBackend.reset();
        AppMessage.cancelAll();
    }

    /** 登录（登录页也登录 IM），再记下发往后台的请求 */
    @SuppressWarnings("unchecked")
    static MainActivity anchor(String mobile, String password) {
        MainActivity main = loginAs(mobile, password);
        // Cleared after login so that login's own requests are not kept; putIfAbsent below keeps
        // only the first call per method name, so a repeated request never overwrites it.
        SENT.clear();
        HttpResultHandle http = App.mHttpHandle;
        // A dynamic proxy implements interfaces only, so this relies on HttpResultHandle being
        // one; after recording, every call goes on unchanged to the previous handler.
        App.mHttpHandle = (HttpResultHandle) Proxy.newProxyInstance(HttpResultHandle.class.getClassLoader(),
                new Class[]{HttpResultHandle.class}, (proxy, method, args) -> {
                    // args[0] is taken to be the parameter map for every method, keyed by method
                    // name such as "startLive" or "dissolveParade".
                    SENT.putIfAbsent(method.getName(), (Map<String, String>) args[0]);
                    return method.invoke(http, args);
                });
        return main;
    }

    /** 切到“我”，等资料到了再点浮动按钮 */
    static void tapFloat(MainActivity main) {
        main.findViewById(R.id.main_tab_me).performClick();
        idle();
        View fab = main.findViewById(R.id.personal_float);
        // The button becomes visible only once the profile data has arrived, so clicking earlier
        // would hit a hidden view.
        TestBackend.await(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
    }

    static View popup() {
        // Waits until any popup exists and returns the latest one's content; a dismissed popup
        // still counts, which is why the back-key test waits for a different instance.
        TestBackend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** 等应用打开 cls 页面 */
    static Intent started(Class<?> cls) {
        List<Intent> found = new ArrayList<>();
        TestBackend.await(() -> {
            // Drains every intent started so far and keeps those whose component class is cls;
            // intents for other screens are consumed and lost. found survives retries, so an early
            // match is kept, and the first match is returned.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    found.add(next);
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** 主播阿杰在预告框里删掉预告，再点浮动按钮打开的发布页 */
    static ReleaseActivity releaseWithNoRoom(MainActivity main) {
        tapFloat(main);
        popup().findViewById(R.id.popupWindow_delete).performClick();
        // Waits for the deletion notice; the second tap, with no parade left, must open the
        // release screen, which is then built from its intent.
        TestBackend.await(() -> texts(main.findViewById(android.R.id.content)).contains("删除成功"));
        tapFloat(main);
        return Robolectric.buildActivity(ReleaseActivity.class, started(ReleaseActivity.class)).setup().get();
    }

    /** 下拉刷新首页，直到各行（标题 -> 行）合乎 test */
    static Map<String, View> home(MainActivity main, Predicate<Map<String, View>> test) {
        main.findViewById(R.id.main_tab_home).performClick();
        idle();
        // The home fragment is taken to be the first fragment in the manager.
        SplashFragment splash = (SplashFragment) main.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.splash_recyclerView);
        Map<String, View> rows = new HashMap<>();
        TestBackend.await(() -> {
            // Each retry refreshes, waits until the adapter has items and idles so rows are
            // attached. It then rebuilds rows keyed by title from the attached children only;
            // duplicate titles keep the last row.
            splash.onRefresh();
            TestBackend.await(() -> list.getAdapter().getItemCount() > 0);
            idle();
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.put(text(list.getChildAt(i), R.id.splash_item_title), list.getChildAt(i));
            }
            return test.test(rows);
        });
        return rows;
    }

    static boolean isLive(View row) {
        // A missing row counts as not live, so predicates can pass rows.get of an absent title; a
        // row is live when its type icon shows icon_live_going.
        return row != null && App.isSameDrawable((ImageView) row.findViewById(R.id.splash_item_type), R.drawable.icon_live_going);
    }

    static void idle() {
        // Advances the main looper's clock by 100 ms, running everything due in that window, not
        // just what is already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view instanceof TextView) {
            result.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            result.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return result;
    }

    /** 以主播身份打开的直播间（有切换摄像头按钮） */
    static Av2Activity creatorsRoom(Intent intent) {
        Av2Activity av = Robolectric.buildActivity(Av2Activity.class, intent).setup().get();
        // The creator flag and a visible switch-camera button are the two signs that the room
        // opened as host.
        assertTrue(((App) av.getApplication()).isCreator());
        assertEquals(View.VISIBLE, av.findViewById(R.id.av_switch_camera).getVisibility());
        return av;
    }

    @Test
    public void withNoRoomTheButtonOpensTheReleaseScreenAfterTheDeletedParadeLeftTheHomeList() {
        MainActivity main = anchor("13800000002", "222222");
        // With no room left, the release screen opens with no extras at all.
        assertNull(releaseWithNoRoom(main).getIntent().getExtras());
        // "3" is the deleted parade's liveId; the home list must then lose "明早爬山" while keeping
        // "周末聊天".
        assertEquals("3", SENT.get("dissolveParade").get("liveId"));
        home(main, rows -> !rows.containsKey("明早爬山") && rows.containsKey("周末聊天"));
    }

    @Test
    public void goingLiveFromTheParadePopupOpensTheCreatorsRoomAndListsItLive() {
        MainActivity main = anchor("13800000002", "222222");
        tapFloat(main);
        assertEquals("明早爬山", text(popup(), R.id.popupWindow_title));
        popup().findViewById(R.id.popupWindow_live).performClick();

        RoomBean room = creatorsRoom(started(Av2Activity.class)).getRoomInfo();
        assertEquals("3", SENT.get("startLive").get("liveId"));
        // Going live sends status "1" while editing sends "2", so the same startLive request
        // serves both paths; the new room's group id must equal the one sent.
        assertEquals("1", SENT.get("startLive").get("status"));
        assertEquals(SENT.get("startLive").get("groupId"), room.getGroupId());
        assertTrue(room.getGroupId().startsWith("@AVChatRoom#"));
        home(main, rows -> isLive(rows.get("明早爬山")));
    }

    @Test
    public void editingTheParadeFromThePopupSendsItsLiveIdAndChangesIt() {
        MainActivity main = anchor("13800000002", "222222");
        tapFloat(main);
        popup().findViewById(R.id.popupWindow_update).performClick();
        ReleaseActivity release = Robolectric.buildActivity(ReleaseActivity.class, started(ReleaseActivity.class)).setup().get();

        // 表单里是原来的预告（标签、时间和封面都在，才发布得了）
        EditText title = (EditText) release.findViewById(R.id.parade_title);
        assertEquals("明早爬山", title.getText().toString());
        ImageView cover = (ImageView) release.findViewById(R.id.live_cover);
        // The form publishes only with tag, time and cover set, so the test waits until the cover
        // is no longer the placeholder before clicking begin.
        TestBackend.await(() -> !App.isSameDrawable(cover, R.drawable.icon_cover_bg));

        title.setText("明早改去看海");
        release.findViewById(R.id.release_begin).performClick();
        assertTrue(release.isFinishing());
        assertEquals("3", SENT.get("startLive").get("liveId"));
        assertEquals("2", SENT.get("startLive").get("status"));
        assertEquals("2", SENT.get("startLive").get("direction")); // 横屏的预告还是横屏
        home(main, rows -> rows.containsKey("明早改去看海") && !rows.containsKey("明早爬山"));
    }

    @Test
    public void aLiveAnchorReentersAsCreatorAndClosingTheRoomEndsTheLive() {
        MainActivity main = anchor("13800000001", "111111");
        tapFloat(main);
        Intent intent = started(Av2Activity.class);
        // VIDEO_RECONNECT marks a return to a live that is already running rather than a new one.
        assertTrue(intent.getBooleanExtra(Av2Activity.VIDEO_RECONNECT, false));
        Av2Activity av = creatorsRoom(intent);
        assertEquals("2", av.getRoomInfo().getId());

        av.findViewById(R.id.av_close).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Closing asks for confirmation first; only the positive button finishes the room and
        // sends dissolveRoom with liveId "2".
        assertEquals(main.getString(R.string.TEXT_QUIT_NOTICE), text(confirm.getWindow().getDecorView(), R.id.txt_title_ltv));
        confirm.findViewById(R.id.btn_pos_lbtn).performClick();
        assertTrue(av.isFinishing());
        assertEquals("2", SENT.get("dissolveRoom").get("liveId"));

        // 首页只剩预告；“我”的节目里有刚结束的这场
        home(main, rows -> !rows.containsKey("周末聊天") && rows.containsKey("明早爬山"));
        main.findViewById(R.id.main_tab_me).performClick();
        // 等“我”重新载入完（节目数变成 2），再点节目
        TestBackend.await(() -> {
            // Idling inside the loop lets the reload progress between checks.
            idle();
            return "2".equals(text(main.getWindow().getDecorView(), R.id.personal_programme_text));
        });
        main.findViewById(R.id.personal_programme).performClick();
        TestBackend.await(() -> {
            idle();
            return texts(main.findViewById(R.id.realAllContent)).contains("周末聊天");
        });
    }

    @Test
    public void aParadePopupClosedByBackAndOpenedAgainGoesLiveOnce() {
        MainActivity main = anchor("13800000002", "222222");
        tapFloat(main);
        popup();
        PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        first.dismiss(); // 返回键关掉弹框
        main.findViewById(R.id.personal_float).performClick();
        // Waiting for a different PopupWindow instance makes popup() below return the reopened
        // popup, not the dismissed first one.
        TestBackend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != first);
        List<String> starts = new ArrayList<>();
        // Records the URL of every request the queue finishes from here on, so a go-live sent
        // twice would show as two "/livevideo/start" entries.
        App.mRequestQueue.addRequestFinishedListener(request -> starts.add(request.getUrl()));
        popup().findViewById(R.id.popupWindow_live).performClick();
        started(Av2Activity.class);
        // Gives any late second request a full second to finish before counting.
        long settled = System.currentTimeMillis() + 1000;
        TestBackend.await(() -> System.currentTimeMillis() > settled);
        assertEquals(1, starts.stream().filter(url -> url.endsWith("/livevideo/start")).count());
    }
}
