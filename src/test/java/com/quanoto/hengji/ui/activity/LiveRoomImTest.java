/*
 * Tests the live room's IM traffic by playing both ends in one process. The app's logged-in user
 * drives the UI, while helpers briefly log in as another identifier through the same TIMManager to
 * join, listen or send, then log back in as the app user. setUp removes all four test identifiers
 * from the test group and wraps App.mHttpHandle so each backend request raises pending until its
 * callback runs; open waits for pending to reach zero. As asserted here, a member's custom "1"
 * shows a join line and grows the member strip, "4&1" shows a flower and raises praise, and "3"
 * closes the room when the host sends it. tearDown destroys every room that open built.
 */
package com.quanoto.hengji.ui.activity;

import static com.quanoto.hengji.ui.activity.LoginActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanoto.hengji.R;
import com.quanoto.hengji.TestBackend;
import com.quanoto.hengji.bean.RoomBean;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.http.request.HttpResultHandle;
import com.quanoto.hengji.http.request.RequestCallback;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 直播间的 IM：从首页进房、成员人数与头像、聊天、送花、主播关播、再次进房。
 * 房间的另一端是第二个成员，用同样的 IM 调用驱动（App 和 IMUtil 每个进程只有一个房间）。
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomImTest {

    private static final String GROUP = "@TGS#a600001";
    /**
     * Shared no-op callback, also used by AvActivityTest; failures of calls made with it go
     * unseen, so tests check results through UI state instead.
     */
    static final TIMCallBack NO_CALLBACK = new TIMCallBack() {
        @Override
        public void onError(int code, String desc) {
        }

        @Override
        public void onSuccess() {
        }
    };

    private App app;
    /** 已发出、还没回来的后台请求 */
    private int pending;
    /**
     * Controllers are kept so tearDown can destroy each room; a test that destroys a room itself
     * must remove it from here first.
     */
    private final List<ActivityController<Av2Activity>> rooms = new ArrayList<>();
    /** 第二个成员收到的消息内容（文字或自定义消息的文本） */
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() {
        TestBackend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        // 群成员留在进程里的 IM 服务中：每个测试从空群开始
        for (String id : new String[]{"10001", "10002", "10003", "10004"}) {
            // Before any app login getUserSecurity is null, so as leaves the process logged in as
            // the last id.
            as(id, () -> TIMGroupManager.getInstance().quitGroup(GROUP, NO_CALLBACK));
        }
        HttpResultHandle http = App.mHttpHandle;
        App.mHttpHandle = (HttpResultHandle) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{HttpResultHandle.class}, (proxy, method, args) -> {
                    // Every method is assumed to take its callback at args[1]; the replacement
                    // lambda decrements pending and then forwards only onSuccess, so pending
                    // counts calls still waiting for that callback.
                    RequestCallback<Object> callback = (RequestCallback<Object>) args[1];
                    pending++;
                    args[1] = (RequestCallback<Object>) result -> {
                        pending--;
                        callback.onSuccess(result);
                    };
                    return method.invoke(http, args);
                });
    }

    @After
    public void tearDown() {
        for (ActivityController<Av2Activity> room : rooms) {
            // Taking each room through pause, stop and destroy ends its lifecycle so it does not
            // outlive the test.
            room.pause().stop().destroy();
        }
    }

    /** 以另一个账号执行 IM 调用，再登回本应用的用户 */
    private void as(String id, Runnable calls) {
        login(id);
        calls.run();
        // Logs back in only when the app has a user; otherwise the process stays logged in as id.
        if (app.getUserSecurity() != null) {
            login(app.getUserSecurity().getId());
        }
    }

    private static void login(String id) {
        TIMUser user = new TIMUser();
        user.setIdentifier(id);
        TIMManager.getInstance().login(0, user, "", NO_CALLBACK);
    }

    /** 第二个成员：设昵称、进群、监听群消息 */
    private void member(String id, String nickName, String group) {
        as(id, () -> {
            TIMFriendshipManager.getInstance().setNickName(nickName, NO_CALLBACK);
            TIMGroupManager.getInstance().applyJoinGroup(group, "", NO_CALLBACK);
            // Added while logged in as id, the listener records "identifier content" for every
            // element of every message, for example "10003 你好" or "10003 4&1"; it stays registered
            // for the rest of the test.
            TIMManager.getInstance().addMessageListener(msgs -> {
                for (TIMMessage msg : msgs) {
                    for (int i = 0; i < msg.getElementCount(); i++) {
                        received.add(msg.getSenderProfile().getIdentifier() + " " + content(msg.getElement(i)));
                    }
                }
                return true;
            });
        });
    }

    private static String content(TIMElem elem) {
        // Any element that is not text is cast as a custom element, and its bytes are decoded with
        // the platform default charset, matching getBytes in send.
        return elem instanceof TIMTextElem ? ((TIMTextElem) elem).getText() : new String(((TIMCustomElem) elem).getData());
    }

    /** 第二个成员在群里发一条文字（text）或自定义消息（custom） */
    private void send(String id, String group, String text, String custom) {
        TIMMessage message = new TIMMessage();
        if (text != null) {
            TIMTextElem elem = new TIMTextElem();
            elem.setText(text);
            message.addElement(elem);
        } else {
            TIMCustomElem elem = new TIMCustomElem();
            elem.setData(custom.getBytes());
            message.addElement(elem);
        }
        // The message is built under the current login and sent under id, so the group sees id as
        // sender.
        as(id, () -> TIMManager.getInstance().getConversation(TIMConversationType.Group, group)
                .sendMessage(message, new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onSuccess(TIMMessage msg) {
                    }
                }));
        TestBackend.await(() -> true);
    }

    /** 打开应用启动的直播间 */
    private Av2Activity open() {
        // peek leaves the intent queued and get then takes it; only this first started activity is
        // opened, and it must be Av2Activity.
        TestBackend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Av2Activity.class.getName(), intent.getComponent().getClassName());
        ActivityController<Av2Activity> room = Robolectric.buildActivity(Av2Activity.class, intent).setup();
        rooms.add(room);
        Av2Activity activity = room.get();
        // Waits until every backend request the room started has called back, so names and counts
        // are filled in before any assertion.
        TestBackend.await(() -> pending == 0);
        return activity;
    }

    /** 观众登录后在首页点直播中的那一场 */
    private Av2Activity enterFromHome(MainActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.splash_recyclerView);
        // Waits for both home rows; row 0 is clicked as the live one.
        TestBackend.await(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.splash_item_cover).performClick();
        return open();
    }

    private static String text(Av2Activity room, int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    /** 聊天列表的行：“名字：内容” */
    private static List<String> lines(Av2Activity room) {
        RecyclerView list = (RecyclerView) room.findViewById(R.id.av_msg_list);
        // Measuring and laying out at 1000 by 10000 makes the RecyclerView bind its rows so
        // getChildCount covers the messages; rows beyond that height would not be attached.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Name and content are joined with nothing between, so the colon in "阿花：你好" comes from
            // the row's own text.
            lines.add(((TextView) row.findViewById(R.id.item_msg_name)).getText() + ""
                    + ((TextView) row.findViewById(R.id.item_msg_content)).getText());
        }
        return lines;
    }

    private static int members(Av2Activity room) {
        // Reads the adapter's item count rather than attached children, so no layout is needed.
        return ((RecyclerView) room.findViewById(R.id.av_members_list)).getAdapter().getItemCount();
    }

    @Test
    public void aViewerEntersTheLiveRoomFromTheHomeListAndSeesTheHostAndTheCount() {
        // Host 10001 joins first; the viewer sees the host's name, but the count and strip list
        // only the viewer, and the host's listener gets the viewer's custom "1".
        member("10001", "主播小美", GROUP);
        Av2Activity room = enterFromHome(loginAs("13800000003", "333333"));

        assertEquals("主播小美", text(room, R.id.av_name));
        // 主播不算在人数和头像里
        assertEquals("1", text(room, R.id.av_total_members));
        assertEquals(1, members(room));
        assertEquals("0", text(room, R.id.av_praise));
        assertEquals(Collections.singletonList("系统消息：阿花 进入了房间"), lines(room));
        assertEquals(Collections.singletonList("10003 1"), received);
    }

    @Test
    public void anotherMemberJoiningUpdatesTheHostsCountAndMemberStrip() {
        // 主播阿杰从“我”开始预告的那一场：建 IM 群，通知后台开播，进直播间
        MainActivity main = loginAs("13800000002", "222222");
        main.findViewById(R.id.main_tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestBackend.await(() -> main.findViewById(R.id.personal_float).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.personal_float).performClick();
        TestBackend.await(() -> shadowOf(app).getLatestPopupWindow() != null);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popupWindow_live).performClick();
        Av2Activity host = open();
        RoomBean live = host.getRoomInfo();
        // Status "1" and a non-empty group id on the room info show the host's room was started.
        assertEquals("1", live.getStatus());
        assertTrue(live.getGroupId(), live.getGroupId().length() > 0);
        assertEquals("0", text(host, R.id.av_total_members));
        assertEquals(0, members(host));

        // Both the join and the custom "1" are needed before the host's count and strip change to
        // one member.
        member("10004", "小李", live.getGroupId());
        send("10004", live.getGroupId(), null, "1");
        TestBackend.await(() -> members(host) == 1);
        assertEquals("1", text(host, R.id.av_total_members));
        assertEquals(Collections.singletonList("系统消息：小李 进入了房间"), lines(host));
    }

    @Test
    public void aFailedJoinIsToldAndALineSentAfterItFailsWithoutACrash() {
        RecyclerView list = (RecyclerView) loginAs("13800000003", "333333").findViewById(R.id.splash_recyclerView);
        TestBackend.await(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.splash_item_cover).performClick();
        TestBackend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // 进房前 IM 掉线：进群失败
        ReflectionHelpers.setField(TIMManager.getInstance(), "loginUser", null);
        Av2Activity room = open();
        TestBackend.await(() -> app.getString(R.string.TEXT_JOIN_GROUP_FAIL).equals(ShadowToast.getTextOfLatestToast()));
        room.findViewById(R.id.av_chat).performClick();
        TestBackend.await(() -> true);
        EditText input = (EditText) room.findViewById(R.id.av_msg_input);
        input.setText("你好");
        room.findViewById(R.id.av_msg_send).performClick();
        TestBackend.await(() -> true);
        // After the failed join the input is still cleared on send, and no chat line is added.
        assertEquals("", input.getText().toString());
        assertTrue(lines(room).isEmpty());
    }

    @Test
    public void theViewersChatLineAndFlowerShowOnceAndReachTheOtherMemberButBlankInputSendsNothing() {
        member("10004", "小李", GROUP);
        Av2Activity room = enterFromHome(loginAs("13800000003", "333333"));
        received.clear();
        room.findViewById(R.id.av_chat).performClick();
        EditText input = (EditText) room.findViewById(R.id.av_msg_input);

        // Whitespace-only input adds no line and reaches no one; the later " 你好 " shows trimmed,
        // as "阿花：你好" and "10003 你好".
        input.setText("   ");
        room.findViewById(R.id.av_msg_send).performClick();
        TestBackend.await(() -> true);
        assertEquals(Collections.singletonList("系统消息：阿花 进入了房间"), lines(room));
        assertTrue(received.isEmpty());

        input.setText(" 你好 ");
        room.findViewById(R.id.av_msg_send).performClick();
        TestBackend.await(() -> lines(room).size() == 2);
        assertEquals("", input.getText().toString());
        // The flower adds a line, raises praise to "1" and reaches the other member as custom
        // "4&1".
        room.findViewById(R.id.av_flower).performClick();
        TestBackend.await(() -> "1".equals(text(room, R.id.av_praise)));
        assertEquals(Arrays.asList("系统消息：阿花 进入了房间", "阿花：你好", "阿花： 送出一朵花"), lines(room));
        assertEquals(Arrays.asList("10003 你好", "10003 4&1"), received);
    }

    @Test
    public void anotherMembersLineAndFlowerReachTheViewer() {
        member("10004", "小李", GROUP);
        Av2Activity room = enterFromHome(loginAs("13800000003", "333333"));
        send("10004", GROUP, null, "1");
        send("10004", GROUP, "晚上好", null);
        send("10004", GROUP, null, "4&1");

        assertEquals(Arrays.asList("系统消息：阿花 进入了房间", "系统消息：小李 进入了房间", "小李：晚上好", "小李： 送出一朵花"),
                lines(room));
        assertEquals("1", text(room, R.id.av_praise));
        assertEquals(2, members(room));
    }

    @Test
    public void aFlowerWithNoBalanceShowsTheRechargeToastAndChangesNoCount() {
        // Here 10003 is the other member and the app user is 13800000004, named 小李; the flower
        // shows the recharge notice and sends nothing.
        member("10003", "阿花", GROUP);
        Av2Activity room = enterFromHome(loginAs("13800000004", "444444"));
        received.clear();
        room.findViewById(R.id.av_flower).performClick();
        TestBackend.await(() -> "余额不足,请去充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(room, R.id.av_praise));
        assertEquals(Collections.singletonList("系统消息：小李 进入了房间"), lines(room));
        assertTrue(received.isEmpty());
    }

    @Test
    public void theHostsCloseMessageTakesTheViewerToTheLiveOverScreen() {
        member("10001", "主播小美", GROUP);
        member("10004", "小李", GROUP);
        Av2Activity room = enterFromHome(loginAs("13800000003", "333333"));
        received.clear();
        // 只认主播发的关播消息
        send("10004", GROUP, null, "3");
        // A "3" from a non-host member leaves the room open.
        assertFalse(room.isFinishing());

        send("10001", GROUP, null, "3");
        assertTrue(room.isFinishing());
        Intent over = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveOverActivity.class.getName(), over.getComponent().getClassName());
        assertEquals("10001", over.getStringExtra("creatorId"));
        assertFalse(over.getBooleanExtra("isCreator", true));
        assertEquals(2L, over.getLongExtra("total_viewer", -1));
        // 观众发出离开消息
        assertTrue(received.toString(), received.contains("10003 2"));
    }

    @Test
    public void aSecondRoomAfterLeavingTheFirstShowsEachLineOnce() {
        member("10004", "小李", GROUP);
        MainActivity main = loginAs("13800000003", "333333");
        Av2Activity first = enterFromHome(main);
        first.findViewById(R.id.av_close).performClick();
        assertTrue(first.isFinishing());
        TestBackend.await(() -> pending == 0);
        // The first controller is removed before destroying it so tearDown does not destroy it
        // twice.
        rooms.remove(0).pause().stop().destroy();

        Av2Activity second = enterFromHome(main);
        send("10004", GROUP, "还在吗", null);
        // Each line must appear once in the second room, so a handler left over from the first
        // room would show as a duplicate.
        assertEquals(Arrays.asList("系统消息：阿花 进入了房间", "小李：还在吗"), lines(second));
    }
}
