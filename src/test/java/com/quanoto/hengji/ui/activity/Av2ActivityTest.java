/*
 * Robolectric tests of Av2Activity for both roles. setUp resets the backend and registers a back
 * and a front camera with ShadowCamera. open() logs in, sets the role on App, starts the room with
 * Av2Activity.startActivity, and builds the activity from the intent that produced. The creator
 * test reads the streamer's config, hooks its status listener, and makes the renderer's first
 * surface call by hand, then toggles beauty and walks the lifecycle. The viewer tests check the
 * player's source, its pause and resume, and that leaving clears it.
 */
package com.quanoto.hengji.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import com.quanoto.hengji.R;
import com.quanoto.hengji.TestBackend;
import com.quanoto.hengji.bean.RoomBean;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.support.util.JsonUtil;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ralviria.recordlib.service.core.KSYStreamer;
import com.ralviria.recordlib.service.core.KSYStreamerConfig;
import com.ralviria.recordlib.service.streamer.StreamRecorder;
import com.ralviria.recordlib.service.streamer.camera.CameraController;
import com.ralviria.recordlib.service.streamer.preview.SurfaceStreamRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 双向直播间：主播按房间和 intent 配好推流器，就绪 (1000) 后推流，授权服务器拒绝 (-1001)；美颜开关；
 * 观众用播放器看房间的流；暂停、恢复、销毁传到推流器和播放器
 */
@RunWith(RobolectricTestRunner.class)
public class Av2ActivityTest {

    /**
     * Push and play URLs of the room built by room(). The streamer and player are checked against
     * them.
     */
    private static final String PUSH_URL = "rtmp://127.0.0.1/push/600001";
    private static final String PLAY_URL = "rtmp://127.0.0.1/live/600001";

    private App app;

    @Before
    public void setUp() {
        TestBackend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        // Cameras 0 (back, orientation 90) and 1 (front, orientation 270) are registered before
        // each test, since the streamer opens a camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    @Test
    public void creatorStreamsTheRoomWithTheIntentsSettingsAndTheRefusedLicenceStopsThePush() {
        // The creator opens with a maximum bitrate of 800 and resolution 2, passed through the
        // intent.
        ActivityController<Av2Activity> controller = open("13800000001", "111111", true,
                () -> Av2Activity.startActivity(room(), false, 800, 2));
        Av2Activity activity = controller.get();
        assertEquals(View.VISIBLE, activity.mStreamView.getVisibility());
        KSYStreamer streamer = activity.getStreamer();
        KSYStreamerConfig config = streamer.getConfig();
        assertEquals(PUSH_URL, config.getUrl());
        // Frame rate 15. Min and initial bitrates are 60% and 80% of the 800 maximum: 480 and 640.
        assertEquals(15, config.getFrameRate());
        assertEquals(800, config.getMaxAverageVideoBitrate());
        assertEquals(480, config.getMinAverageVideoBitrate());
        assertEquals(640, config.getInitAverageVideoBitrate());
        assertEquals(2, config.getVideoResolution());

        // 记下推流器报的状态，照样交给直播间
        List<Integer> statuses = Collections.synchronizedList(new ArrayList<>());
        // Wrapping the activity's own listener records every status without changing how the room
        // reacts.
        streamer.setOnStatusListener((what, arg1, arg2, msg) -> {
            statuses.add(what);
            activity.mOnStatusListener.onStatus(what, arg1, arg2, msg);
        });
        // GL 线程在显示表面建好后的第一次调用：打开相机，报 1000，直播间随即 startStream
        SurfaceStreamRenderer renderer = ReflectionHelpers.getField(streamer, "renderer");
        // The test makes this first renderer call itself, passing null GL and config.
        renderer.onSurfaceCreated(null, null);
        TestBackend.await(() -> statuses.contains(-1001));
        // The order 1000 then -1001 shows the push was refused only after the ready status.
        assertEquals(Arrays.asList(1000, -1001), statuses.subList(0, 2));
        StreamRecorder recorder = ReflectionHelpers.getField(streamer, "recorder");
        // After the refusal the recorder holds no ffStreamer.
        assertNull(recorder.ffStreamer);

        // 美颜默认开 (19)，点一下关 (0)，再点开
        View beauty = activity.findViewById(R.id.av_beauty);
        assertEquals(19, renderer.filterType);
        beauty.performClick();
        assertEquals(0, renderer.filterType);
        // One tap reaches both the renderer's filter type and the recorder's beautyEnabled flag.
        assertFalse(ReflectionHelpers.<Boolean>getField(recorder, "beautyEnabled"));
        beauty.performClick();
        assertEquals(19, renderer.filterType);
        assertTrue(ReflectionHelpers.<Boolean>getField(recorder, "beautyEnabled"));

        // Gets the real Camera the streamer opened, so its shadow can report preview and release
        // state.
        CameraController.CameraDevice camera = ReflectionHelpers.getField(streamer, "camera");
        ShadowCamera shadowCamera = shadowOf(camera.camera);
        // Pause stops the preview and resume restarts it on the same Camera object.
        controller.pause();
        assertFalse(shadowCamera.isPreviewing());
        controller.resume();
        assertTrue(shadowCamera.isPreviewing());
        controller.pause().stop().destroy();
        // Destroy releases the camera and drops the recorder.
        assertTrue(shadowCamera.isReleased());
        assertNull(ReflectionHelpers.getField(streamer, "recorder"));
    }

    @Test
    public void viewerPlaysTheRoomsUrlAndPausesAndResumesWithTheScreen() {
        ActivityController<Av2Activity> controller = open("13800000003", "333333", false,
                () -> Av2Activity.startActivity(room()));
        Av2Activity activity = controller.get();
        assertEquals(View.VISIBLE, activity.mPlayerView.getVisibility());
        // A viewer gets no streamer at all.
        assertNull(activity.getStreamer());
        KSYMediaPlayer player = ReflectionHelpers.getField(activity, "mMediaPlayer");
        // dataSource is read from the player's field to confirm the room's play URL was handed
        // over.
        assertEquals(PLAY_URL, ReflectionHelpers.getField(player, "dataSource"));
        // Playback starts asynchronously, so the test waits for it.
        TestBackend.await(player::isPlaying);

        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();
        assertTrue(player.isPlaying());
        controller.pause().stop().destroy();
    }

    @Test
    public void aViewerLeavingTheRoomReleasesThePlayer() {
        ActivityController<Av2Activity> controller = open("13800000003", "333333", false,
                () -> Av2Activity.startActivity(room()));
        KSYMediaPlayer player = ReflectionHelpers.getField(controller.get(), "mMediaPlayer");
        // Playback must have begun, so there is a source for leaving to clear.
        TestBackend.await(player::isPlaying);
        // 进房请求的回复先送到，再离开
        TestBackend.await(() -> ReflectionHelpers.<java.util.Set<?>>getField(App.mRequestQueue, "mCurrentRequests").isEmpty());
        // The full lifecycle down to destroy is what must clear the player's source.
        controller.pause().stop().destroy();
        // 不再拉流
        assertNull(ReflectionHelpers.getField(player, "dataSource"));
    }

    /** 登录，以主播或观众身份按 start 开直播间 */
    private ActivityController<Av2Activity> open(String mobile, String password, boolean creator, Runnable start) {
        // Logs in through the real login screen with LoginActivityTest's helper.
        LoginActivity login = LoginActivityTest.submit(mobile, password);
        TestBackend.await(login::isFinishing);
        // Discards the intent login started after success, so the next one read is the intent from
        // start.
        shadowOf(login).getNextStartedActivity();
        // The role set here decides between streamer and player, as the tests' assertions show.
        app.setCreator(creator);
        start.run();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Av2Activity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so the streamer or player
        // exists on return.
        return Robolectric.buildActivity(Av2Activity.class, intent).setup();
    }

    private static RoomBean room() {
        // The room started 30 minutes ago, so its timer begins from a positive elapsed time.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - 30 * 60000L));
        // Built from JSON the way a server reply would be. url is what viewers play and pushurl
        // what the creator pushes to.
        return JsonUtil.parseJsonToBean("{\"id\":\"2\",\"groupId\":\"@TGS#a600001\",\"title\":\"周末聊天\","
                + "\"startDate\":\"" + start + "\",\"url\":\"" + PLAY_URL + "\",\"pushurl\":\"" + PUSH_URL + "\","
                + "\"user\":{\"id\":\"10001\",\"nickName\":\"主播小美\",\"type\":\"v\"}}", RoomBean.class);
    }
}
