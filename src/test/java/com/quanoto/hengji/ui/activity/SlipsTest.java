/*
 * Robolectric tests that run the app's screens against a live test backend and the in-process IM
 * library, each test checking one separate behaviour. Results are checked by asking the backend
 * directly through server, not only by reading the screen. setUp resets TestBackend and caches the
 * App. Every Av2Activity opened through room is kept in rooms so tearDown can destroy it, because
 * only one IM instance exists per process. The tests switch the IM identity with imAs and wait on
 * asynchronous effects with TestBackend.await. They cover the end-of-live statistics, the host's
 * back confirmation, going live, editing a parade, paging and refreshing the ranking, profile
 * cards and follows, and changing the head image.
 */
package com.quanoto.hengji.ui.activity;

import static com.quanoto.hengji.ui.activity.LoginActivityTest.loginAs;
import static com.quanoto.hengji.ui.activity.LoginActivityTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanoto.hengji.R;
import com.quanoto.hengji.TestBackend;
import com.quanoto.hengji.bean.RoomBean;
import com.quanoto.hengji.bean.UserBean;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.support.dialog.ContributionDialog;
import com.quanoto.hengji.support.util.JsonUtil;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * 会给出错误结果的几处小错（每个测试对应一处修正）
 */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest {

    private App app;
    /**
     * Holds the controller of every room opened by the current test, in opening order, for
     * tearDown.
     */
    private final List<ActivityController<Av2Activity>> rooms = new ArrayList<>();

    @Before
    public void setUp() {
        // This runs first in every test, so each test starts from the backend's reset state.
        TestBackend.reset();
        app = (App) RuntimeEnvironment.getApplication();
    }

    /** 关掉本测试开的直播间，免得它的 IM 监听留到下一个测试（IM 在进程里只有一份） */
    @After
    public void tearDown() {
        for (ActivityController<Av2Activity> room : rooms) {
            // The full pause, stop and destroy sequence runs the room's teardown, which includes
            // removing its IM listeners.
            room.pause().stop().destroy();
        }
    }

    private Av2Activity room(Intent intent) {
        // setup() runs create, start and resume before the controller is stored, so the room is
        // live and registered when it is returned.
        rooms.add(Robolectric.buildActivity(Av2Activity.class, intent).setup());
        return rooms.get(rooms.size() - 1).get();
    }

    /** 直接向后台要数据，核对界面做的事 */
    private static String server(String path) {
        // The base URL comes from the hengji.server.url system property, with the path appended. A
        // Scanner using the \A delimiter reads the whole body as one token.
        try (InputStream in = new URL(System.getProperty("hengji.server.url") + path).openStream()) {
            // Only the result field is returned, still as a JSON string. When that key is missing,
            // null comes back.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).optString("result", null);
        } catch (Exception e) {
            // Any network or parse failure becomes an AssertionError, so callers fail the test
            // without declaring checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static RoomBean liveOf(String uid) {
        return JsonUtil.parseJsonToBean(server("/1/livevideo/olive?uid=" + uid), RoomBean.class);
    }

    private static UserBean user(String uid) {
        return JsonUtil.parseJsonToBean(server("/1/user/info?uid=" + uid), UserBean.class);
    }

    private static void login(String mobile, String password) {
        // submit returns a screen, and the wait ends once it is finishing, which is taken as the
        // login having completed.
        TestBackend.await(submit(mobile, password)::isFinishing);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** IM 里换成另一个账号（模拟同一群里的另一位成员） */
    private static void imAs(String id) {
        TIMUser user = new TIMUser();
        user.setIdentifier(id);
        // The IM login uses app id 0, an empty signature and the NONE callback, so its outcome is
        // never checked directly.
        TIMManager.getInstance().login(0, user, "", NONE);
    }

    /**
     * Ignores both outcomes. Tests see the effect of IM calls only through the screens they drive.
     */
    private static final TIMCallBack NONE = new TIMCallBack() {
        @Override
        public void onError(int code, String desc) {
        }

        @Override
        public void onSuccess() {
        }
    };

    /**
     * Same as NONE, for message sends.
     */
    private static final TIMValueCallBack<TIMMessage> SENT = new TIMValueCallBack<TIMMessage>() {
        @Override
        public void onError(int code, String desc) {
        }

        @Override
        public void onSuccess(TIMMessage message) {
        }
    };

    private OtherPersonActivity profile(String uid) {
        // The profile receives the UserBean that the backend returns for uid, the same data a
        // caller would pass in PERSON_INFO.
        Intent intent = new Intent(app, OtherPersonActivity.class).putExtra(OtherPersonActivity.PERSON_INFO, user(uid));
        return Robolectric.buildActivity(OtherPersonActivity.class, intent).setup().get();
    }

    @Test
    public void theEndOfLiveScreenShowsThePraiseAndViewerCountsTheRoomShowed() {
        RoomBean room = liveOf("10001");
        // The host identity joins the room's group first so that it can later send the close
        // message into it.
        imAs("10001");
        TIMGroupManager.getInstance().applyJoinGroup(room.getGroupId(), "", NONE);
        login("13800000003", "333333");
        Av2Activity av = room(new Intent(app, Av2Activity.class).putExtra(Av2Activity.ROOM_INFO, room));
        // Waits until the room has loaded its member count, so the viewer count read later is not
        // the initial "0".
        TestBackend.await(() -> !"0".equals(text(av, R.id.av_total_members)));
        // Each flower tap must add exactly one to the praise label: the first gives "1" and the
        // second "2".
        av.findViewById(R.id.av_flower).performClick();
        TestBackend.await(() -> "1".equals(text(av, R.id.av_praise)));
        av.findViewById(R.id.av_flower).performClick();
        TestBackend.await(() -> "2".equals(text(av, R.id.av_praise)));
        String viewers = text(av, R.id.av_total_members);

        // 主播关播：IM 里发来类型 3
        imAs("10001");
        TIMMessage close = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        // The custom element carries the bytes of "3", which the room handles as the host closing
        // the live.
        elem.setData("3".getBytes());
        close.addElement(elem);
        TIMManager.getInstance().getConversation(TIMConversationType.Group, room.getGroupId()).sendRedPacketMessage(close, SENT);
        // IM switches back to the viewer account before waiting for the room to react to the close
        // message.
        imAs("10003");
        TestBackend.await(av::isFinishing);

        Intent over = shadowOf(av).getNextStartedActivity();
        assertEquals(LiveOverActivity.class.getName(), over.getComponent().getClassName());
        LiveOverActivity viewer = Robolectric.buildActivity(LiveOverActivity.class, over).setup().get();
        // The viewer version of the end page shows the viewer count in total_koala_coin.
        assertEquals(viewers, text(viewer, R.id.total_koala_coin));
        // 主播那一版的统计页读同样的两项
        LiveOverActivity creator = Robolectric.buildActivity(LiveOverActivity.class,
                new Intent(over).putExtra("isCreator", true)).setup().get();
        assertEquals("2", text(creator, R.id.total_value));
        assertEquals(viewers, text(creator, R.id.total_view_creator));
    }

    @Test
    public void backInTheCreatorsRoomAsksFirstAndTheRoomStaysUntilConfirmed() {
        login("13800000001", "111111");
        // Marking the app as creator opens the room in host mode, where back asks for
        // confirmation.
        app.setCreator(true);
        Intent intent = new Intent(app, Av2Activity.class).putExtra(Av2Activity.ROOM_INFO, liveOf("10001"))
                .putExtra(Av2Activity.VIDEO_RECONNECT, false).putExtra(Av2Activity.VIDEO_BITRATE, 800)
                .putExtra(Av2Activity.VIDEO_RESOLUTION, 1);
        Av2Activity av = room(intent);

        // A down and an up event are both sent, making one complete back press.
        av.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        av.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertFalse(av.isFinishing());
        // While the dialog is open the backend must still report status "1" for the room, so back
        // alone has not ended the live.
        assertEquals("1", liveOf("10001").getStatus());

        confirm.findViewById(R.id.btn_pos_lbtn).performClick();
        assertTrue(av.isFinishing());
        // Confirming finishes the room, and the backend then returns no live record for 10001.
        TestBackend.await(() -> liveOf("10001") == null);
    }

    @Test
    public void goingLiveFromAParadeOnTheMeTabSendsOneStartAndOpensOneRoomAt800WithResolution1() {
        MainActivity main = loginAs("13800000002", "222222");
        main.findViewById(R.id.main_tab_me).performClick();
        TestBackend.await(() -> "主播阿杰".equals(text(main, R.id.personal_name)));
        List<String> starts = new CopyOnWriteArrayList<>();
        // Counts every finished request whose URL ends with /livevideo/start. A copy-on-write list
        // allows the listener to add entries while the waits read the list.
        App.mRequestQueue.addRequestFinishedListener(request -> {
            if (request.getUrl().endsWith("/livevideo/start")) {
                starts.add(request.getUrl());
            }
        });
        main.findViewById(R.id.personal_float).performClick();
        TestBackend.await(() -> shadowOf(app).getLatestPopupWindow() != null);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popupWindow_live).performClick();

        List<Intent> started = new ArrayList<>();
        // Drains the started-activity queue, keeping only Av2Activity intents, until at least one
        // has appeared.
        TestBackend.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && Av2Activity.class.getName().equals(next.getComponent().getClassName())) {
                started.add(next);
            }
            return !started.isEmpty();
        });
        // 再等一秒，看有没有第二次开播请求
        long settled = System.currentTimeMillis() + 1000;
        // Waits one extra second so that a second start request would have time to finish and be
        // counted.
        TestBackend.await(() -> System.currentTimeMillis() > settled);
        assertEquals(1, starts.size());
        assertEquals(800, started.get(0).getIntExtra(Av2Activity.VIDEO_BITRATE, 0));
        assertEquals(1, started.get(0).getIntExtra(Av2Activity.VIDEO_RESOLUTION, 0));
    }

    @Test
    public void anEditedParadeReportsTheServersAnswerAfterTheReleaseScreenHasClosed() {
        login("13800000002", "222222");
        Intent intent = new Intent(app, ReleaseActivity.class).putExtra("getIsUpdate", true)
                .putExtra("paradeInfo", liveOf("10002"));
        ActivityController<ReleaseActivity> controller = Robolectric.buildActivity(ReleaseActivity.class, intent).setup();
        ReleaseActivity release = controller.get();
        ImageView cover = (ImageView) release.findViewById(R.id.live_cover);
        // Waits until the cover no longer shows the icon_cover_bg placeholder, meaning the
        // parade's existing data has loaded into the form.
        TestBackend.await(() -> !App.isSameDrawable(cover, R.drawable.icon_cover_bg));
        ((EditText) release.findViewById(R.id.parade_title)).setText("改到下午爬山");
        release.findViewById(R.id.release_begin).performClick();
        // The release screen finishes and is destroyed right after the tap, before the server
        // replies. The success toast must still appear afterwards.
        assertTrue(release.isFinishing());
        controller.pause().stop().destroy();

        TestBackend.await(() -> app.getString(R.string.TEXT_PARADE_SUCC).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("改到下午爬山", liveOf("10002").getTitle());
    }

    @Test
    public void theRankingsLoadMoreAsksForTheNextPageEachTime() throws Exception {
        List<String> pages = new ArrayList<>();
        App.mRequestQueue.addRequestFinishedListener(request -> {
            String url = request.getUrl();
            if (url.contains("/ranking")) {
                // Keeps everything after the 12-character "currentPage=". For "...&currentPage=2"
                // this gives "2", so it works only when that parameter comes last.
                pages.add(url.substring(url.indexOf("currentPage=") + 12));
            }
        });
        ContributionDialog ranking = ranking(Robolectric.setupActivity(Activity.class), "1");
        RecyclerView list = (RecyclerView) ranking.getDialog().findViewById(R.id.contribution_rv);
        // The first page of ranking 1 shows one row.
        TestBackend.await(() -> list.getAdapter() != null && list.getChildCount() == 1);

        // 列表已到底时再往下滑：滚动监听收到下滑，随后停住
        Field field = RecyclerView.class.getDeclaredField("mScrollListeners");
        field.setAccessible(true);
        RecyclerView.OnScrollListener listener = ((List<RecyclerView.OnScrollListener>) field.get(list)).get(0);
        // Each pass is a downward scroll followed by idle, and each must add one request: page 2
        // on the first pass, page 3 on the second.
        for (int requests = 2; requests <= 3; requests++) {
            listener.onScrolled(list, 0, 10);
            listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
            int n = requests;
            TestBackend.await(() -> pages.size() == n);
        }
        // Pages must arrive in order with no page asked for twice.
        assertEquals(Arrays.asList("1", "2", "3"), pages);
    }

    private static ContributionDialog ranking(Activity activity, String liveId) {
        ContributionDialog ranking = new ContributionDialog();
        ranking.setLiveID(liveId);
        ranking.show(activity.getFragmentManager(), "ContributionDialog");
        // The dialog object exists only after the fragment transaction runs, so callers get a
        // ranking whose views can be looked up.
        TestBackend.await(() -> ranking.getDialog() != null);
        return ranking;
    }

    @Test
    public void aRefreshOfTheRankingThatComesBackEmptyOrFailsStopsTheSpinner() {
        ContributionDialog ranking = ranking(Robolectric.setupActivity(Activity.class), "2");
        Dialog dialog = ranking.getDialog();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) dialog.findViewById(R.id.contribution_refresh);
        // Ranking 2 ends its first load with contribution_tv visible, the empty state. That state
        // must stop the spinner on a refresh.
        TestBackend.await(() -> dialog.findViewById(R.id.contribution_tv).getVisibility() == View.VISIBLE);
        refresh.setRefreshing(true);
        ranking.onRefresh();
        TestBackend.await(() -> !refresh.isRefreshing());

        // With the backend offline the refresh fails. The spinner must still stop, and the network
        // error toast must show.
        TestBackend.offline();
        refresh.setRefreshing(true);
        ranking.onRefresh();
        TestBackend.await(() -> !refresh.isRefreshing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.TEXT_NETWORK_ERROR), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheRankingBeforeTheTappedUsersProfileArrivesOpensNothing() {
        List<String> done = new CopyOnWriteArrayList<>();
        App.mRequestQueue.addRequestFinishedListener(request -> done.add(request.getUrl()));
        Activity activity = Robolectric.setupActivity(Activity.class);
        ContributionDialog ranking = ranking(activity, "1");
        RecyclerView list = (RecyclerView) ranking.getDialog().findViewById(R.id.contribution_rv);
        TestBackend.await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        ranking.dismiss();
        // Running the pending transactions removes the dialog at once, before the profile request
        // for the tapped row returns.
        activity.getFragmentManager().executePendingTransactions();
        // Waits until the /user/info request has finished, so its late answer has been delivered
        // before checking that no screen opened.
        TestBackend.await(() -> done.stream().anyMatch(url -> url.contains("/user/info")));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anotherUsersLiveCardShowsTheHostsName() {
        login("13800000003", "333333");
        OtherPersonActivity other = profile("10001");
        TestBackend.await(() -> "周末聊天".equals(text(other, R.id.item_live_title)));
        // The live card on 10001's profile must show the host's nickname.
        assertEquals("主播小美", text(other, R.id.item_live_nickName));
    }

    @Test
    public void aFollowMadeAfterTheMeTabReloadedTheListShowsOnTheProfile() {
        MainActivity main = loginAs("13800000004", "444444");
        OtherPersonActivity first = profile("10002");
        first.findViewById(R.id.other_follow).performClick();
        // A hidden follow button means the first follow has been recorded.
        TestBackend.await(() -> first.findViewById(R.id.other_follow).getVisibility() == View.GONE);

        // “我”的Tab取当前用户时换掉应用里的关注列表
        main.findViewById(R.id.main_tab_me).performClick();
        // Opening the "me" tab reloads the current user and replaces the app's follow list; after
        // that it shows 2 follows.
        TestBackend.await(() -> "关注 2".equals(text(main, R.id.personal_follow_num)));

        OtherPersonActivity second = profile("10003");
        second.findViewById(R.id.other_follow).performClick();
        TestBackend.await(() -> second.findViewById(R.id.other_follow).getVisibility() == View.GONE);
        // A freshly built profile of 10003 reads the app's follow list, so the follow made after
        // the reload must be in it.
        assertEquals(View.GONE, profile("10003").findViewById(R.id.other_follow).getVisibility());
    }

    @Test
    public void aNewHeadImageChosenOnTheDataPageShowsOnTheMeTab() throws Exception {
        MainActivity main = loginAs("13800000003", "333333");
        main.findViewById(R.id.main_tab_me).performClick();
        TestBackend.await(() -> "阿花".equals(text(main, R.id.personal_name)));
        main.findViewById(R.id.personal_update).performClick();
        Intent update = shadowOf(main).getNextStartedActivityForResult().intent;
        PersonalDataActivity data = Robolectric.buildActivity(PersonalDataActivity.class, update).setup().get();

        // 相册选一张 3×2 的图，裁剪后原样返回
        File photo = new File(app.getCacheDir(), "photo.png");
        // A 3×2 image, whose width of 3 later identifies it on the "me" tab.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", photo);
        data.findViewById(R.id.personal_info_image).performClick();
        // Item index 1 of the picker dialog is the album choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The first result answers the album request with the file's URI. The second answers the
        // crop request with the same file in EXTRA_OUTPUT.
        shadowOf(data).receiveResult(shadowOf(data).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        shadowOf(data).receiveResult(shadowOf(data).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)));
        // The backend's head image name must change to one containing "10003_headImage_", showing
        // that the upload happened.
        TestBackend.await(() -> user("10003").getHeadImage().contains("10003_headImage_"));

        data.finish();
        // The data page returns RESULT_CANCELED, yet the "me" tab must still show the new head
        // image.
        shadowOf(main).receiveResult(update, Activity.RESULT_CANCELED, null);
        ImageView head = (ImageView) main.findViewById(R.id.personal_headImage);
        try {
            TestBackend.await(() -> head.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 3);
        } finally {
            // Removes the image file written to /sdcard/Image, even when the wait fails.
            new File("/sdcard/Image/10003_headImage.jpg").delete();
        }
    }
}
