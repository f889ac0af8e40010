/*
 * Robolectric tests for the single-page AvActivity room, each built from roomIntent, whose room
 * names the host "主播" and carries the group id passed in. The viewer test logs the viewer into IM
 * and opens the room. It then logs a second identifier into the same in-process IM service to join
 * the group and post a text, and reads every TextView under the chat list. The creator test opens
 * the room in streamer mode, reports status 3001 from a background thread and searches the content
 * view for the poor-network text.
 */
package com.quanoto.hengji.ui.activity;

import static com.quanoto.hengji.ui.activity.LiveRoomImTest.NO_CALLBACK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanoto.hengji.bean.RoomBean;
import com.quanoto.hengji.bean.UserSecurity;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.support.util.IMUtil;
import com.quanoto.hengji.support.util.JsonUtil;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * 单页版直播间：观众看到经 IM 到达的群消息；推流状态 3001 以“网络状况不佳”提示出来
 */
@RunWith(RobolectricTestRunner.class)
public class AvActivityTest {

    private App app;

    @Before
    public void setUp() {
        // The cast requires the test application to be the app's App class; setUserSecurity and
        // setCreator below change state on this shared object.
        app = (App) RuntimeEnvironment.getApplication();
    }

    @Test
    public void viewerSeesTheRoomsMessagesAsTheyArriveThroughIm() {
        UserSecurity viewer = JsonUtil.parseJsonToBean(
                "{\"id\":\"10003\",\"user\":{\"id\":\"10003\",\"nickName\":\"观众\",\"type\":\"p\"}}", UserSecurity.class);
        app.setUserSecurity(viewer);
        IMUtil.getInstance().loginIM(viewer);
        // Idling the main looper runs anything the IM login posted there before the activity is
        // created.
        ShadowLooper.idleMainLooper();

        AvActivity activity = Robolectric.buildActivity(AvActivity.class, roomIntent("@AVChatRoom#viewer")).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("主播", activity.creator_name.getText().toString());

        // 另一位成员：登录另一个账号，加入群，发言
        TIMUser other = new TIMUser();
        other.setIdentifier("10004");
        // The join and send below run as whichever identifier logged in last, so this login makes
        // them come from 10004 rather than the viewer.
        TIMManager.getInstance().login(0, other, "", NO_CALLBACK);
        TIMFriendshipManager.getInstance().setNickName("小明", NO_CALLBACK);
        TIMGroupManager.getInstance().applyJoinGroup("@AVChatRoom#viewer", "", NO_CALLBACK);
        TIMMessage message = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("大家好");
        message.addElement(text);
        // The callback ignores both outcomes; the assertions instead check what reached the
        // activity once the looper is idled.
        TIMManager.getInstance().getConversation(TIMConversationType.Group, "@AVChatRoom#viewer")
                .sendMessage(message, new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onSuccess(TIMMessage msg) {
                    }
                });
        ShadowLooper.idleMainLooper();

        List<String> rows = texts(activity.rv_msg);
        // The sender's name and the text come out as separate TextViews, so "小明: " and "大家好" are
        // looked for as two entries, not one joined line.
        assertTrue(rows.toString(), rows.contains("小明: "));
        assertTrue(rows.toString(), rows.contains("大家好"));
    }

    @Test
    public void networkStatusFromTheStreamerShowsAsPoorNetwork() throws Exception {
        // Setting the creator flag before the activity is built opens the room in streamer mode,
        // which the camera-preview visibility check confirms.
        app.setCreator(true);
        AvActivity activity = Robolectric.buildActivity(AvActivity.class, roomIntent("@AVChatRoom#creator")).setup().get();
        assertEquals(View.VISIBLE, activity.mCameraPreview.getVisibility());

        // 推流器在自己的线程上报状态
        Thread streamerThread = new Thread(() -> new AvActivityStatusListener(activity).onStatus(3001, 0, 0, null));
        // Join waits for the reporting thread to end; the idle that follows then runs whatever the
        // listener posted to the main looper, which is where the text must show.
        streamerThread.start();
        streamerThread.join();
        ShadowLooper.idleMainLooper();

        assertTrue(texts(activity.findViewById(android.R.id.content)).contains("网络状况不佳"));
    }

    private Intent roomIntent(String groupId) {
        // The room is parsed from JSON so the fields follow the bean's JSON names; only groupId
        // varies, and both stream URLs point at 127.0.0.1.
        RoomBean room = JsonUtil.parseJsonToBean("{\"id\":\"2\",\"groupId\":\"" + groupId + "\",\"title\":\"晚间直播\","
                + "\"url\":\"rtmp://127.0.0.1/live/2\",\"pushurl\":\"rtmp://127.0.0.1/live/2\","
                + "\"user\":{\"id\":\"10001\",\"nickName\":\"主播\",\"type\":\"v\"}}", RoomBean.class);
        return new Intent(app, AvActivity.class).putExtra(Av2Activity.ROOM_INFO, room);
    }

    /**
     * Returns the text of every TextView under view, depth-first, with a parent's text before its
     * children's; a view with no TextView inside gives an empty list.
     */
    private static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view instanceof TextView) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                result.addAll(texts(group.getChildAt(i)));
            }
        }
        return result;
    }
}
