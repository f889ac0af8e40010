/*
 * Robolectric tests for the release page, opened by an anchor, with its two tabs: announcing a
 * scheduled live and starting a live now. The login, page opening, home-list and request-capture
 * helpers come from GoLiveFromMeTest, and the recorded requests in `SENT` are read by request
 * name. `pickCover` fakes the camera or gallery and then the crop program by returning activity
 * results. `pickTime` drags the time wheels, and `refused` checks the message shown at the top of
 * the page. Each test first leaves fields empty to see each refusal, then fills them in.
 */
package com.quanoto.hengji.ui.activity;

import static com.quanoto.hengji.ui.activity.GoLiveFromMeTest.SENT;
import static com.quanoto.hengji.ui.activity.GoLiveFromMeTest.anchor;
import static com.quanoto.hengji.ui.activity.GoLiveFromMeTest.creatorsRoom;
import static com.quanoto.hengji.ui.activity.GoLiveFromMeTest.home;
import static com.quanoto.hengji.ui.activity.GoLiveFromMeTest.isLive;
import static com.quanoto.hengji.ui.activity.GoLiveFromMeTest.releaseWithNoRoom;
import static com.quanoto.hengji.ui.activity.GoLiveFromMeTest.started;
import static com.quanoto.hengji.ui.activity.GoLiveFromMeTest.text;
import static com.quanoto.hengji.ui.activity.GoLiveFromMeTest.texts;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quanoto.hengji.R;
import com.quanoto.hengji.TestBackend;
import com.quanoto.hengji.bean.RoomBean;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.ui.fragment.LiveParadeFragment;
import com.quanoto.hengji.ui.fragment.LiveStartFragment;
import com.quanoto.hengji.widget.AppMessage.AppMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * 发布页：两个Tab和返回；发布预告；马上开播。每页先漏填，看它被拒
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseActivityTest {

    /** 宿主的媒体库：targetSdk 22 的应用打开相机时，系统先让它登记 file: 输出地址 */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Every other operation is a no-op that returns null or 0.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Each test starts from fresh backend data with no AppMessage showing.
        TestBackend.reset();
        AppMessage.cancelAll();
    }

    @After
    public void tearDown() {
        // 应用把封面存在 /sdcard/Image 下，即外部存储目录里
        new File(Environment.getExternalStorageDirectory(), "Image/10002_parade.jpg").delete();
        new File(Environment.getExternalStorageDirectory(), "Image/10002_cover.jpg").delete();
    }

    /** 点封面选拍照或相册；宿主的相机或相册、再是裁剪程序交回图片（cropResult）；成功时等上传完封面换上 */
    private static void pickCover(ReleaseActivity release, int coverId, boolean camera, int cropResult) throws IOException {
        // The test resource backend/poster.png stands in for the user's picture. REPLACE_EXISTING
        // lets one test call `pickCover` more than once.
        File picture = new File(release.getCacheDir(), "picked.png");
        Files.copy(ReleaseActivityTest.class.getClassLoader().getResourceAsStream("backend/poster.png"),
                picture.toPath(), REPLACE_EXISTING);
        release.findViewById(coverId).performClick();
        // Item 0 is the camera and item 1 is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
        Intent pick = shadowOf(release).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().setData(Uri.fromFile(picture));
        // The camera writes to the EXTRA_OUTPUT path the app supplied and returns no data. The
        // gallery returns the picture's Uri as the result data.
        if (camera) {
            Files.copy(picture.toPath(), Paths.get(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), REPLACE_EXISTING);
            picked = null;
        }
        shadowOf(release).receiveResult(pick, Activity.RESULT_OK, picked);
        // Once a picture is returned, the app starts the crop program for a result. The test
        // writes the picture to the crop's output path as if the crop had produced it.
        Intent crop = shadowOf(release).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picture.toPath(), Paths.get(cropped.getPath()), REPLACE_EXISTING);
        boolean ok = cropResult == Activity.RESULT_OK;
        // A successful crop returns its output Uri. Any other code, such as 404, returns an empty
        // intent.
        shadowOf(release).receiveResult(crop, cropResult, ok ? new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped) : new Intent());
        ImageView cover = (ImageView) release.findViewById(coverId);
        // On success, this waits until the cover no longer shows the placeholder. On failure, the
        // condition holds as long as the placeholder is still there.
        TestBackend.await(() -> ok != App.isSameDrawable(cover, R.drawable.icon_cover_bg));
    }

    /** 开播时间的滚轮：日子往后拨 day 格、小时拨 hour 格，确定 */
    private static void pickTime(ReleaseActivity release, int day, int hour) {
        release.findViewById(R.id.select_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idles so the dialog is laid out before the picker heights are read; a height of 0 would
        // make `drag` move nothing.
        shadowOf(Looper.getMainLooper()).idle();
        drag(dialog.findViewById(R.id.day_pv), day);
        drag(dialog.findViewById(R.id.hour_pv), hour);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    private static void drag(View picker, int rows) {
        float y = picker.getHeight() / 2f;
        // One row is taken as one fifth of the picker's height. For a height of 500, y is 250, and
        // rows = 2 ends at 50, moving up and forward. rows = -1 ends at 350, moving back.
        float to = y - rows * picker.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, to, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
    }

    /** 点发布被拒：等前一条提示（3 秒）过去，页面顶上提示 message */
    private static void refused(ReleaseActivity release, int message) {
        release.findViewById(R.id.release_begin).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(texts(release.findViewById(android.R.id.content)).contains(release.getString(message)));
    }

    @Test
    public void theParadeTabShowsFirstTheTabsSwapTheFormsAndBackCloses() {
        ReleaseActivity release = releaseWithNoRoom(anchor("13800000002", "222222"));
        // Reads the current fragment each time, because switching tabs replaces it.
        Supplier<Fragment> shown = () -> release.getSupportFragmentManager().findFragmentById(R.id.release_content);
        assertTrue(shown.get() instanceof LiveParadeFragment);
        release.findViewById(R.id.release_live_start).performClick();
        // Lets the tab switch's fragment change take effect before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.get() instanceof LiveStartFragment);
        release.findViewById(R.id.release_live_parade).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.get() instanceof LiveParadeFragment);
        release.findViewById(R.id.back_previous).performClick();
        // The back button finishes the page.
        assertTrue(release.isFinishing());
    }

    @Test
    public void aParadeIsRefusedFieldByFieldThenPublishedAndListedAsScheduled() throws IOException {
        // 设备上的此刻
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2031, Calendar.JANUARY, 30, 10, 30).getTimeInMillis());
        // The device clock now reads 2031-01-30 10:30.
        MainActivity main = anchor("13800000002", "222222");
        ReleaseActivity release = releaseWithNoRoom(main);
        refused(release, R.string.TEXT_EMPTY_TITLE);
        ((EditText) release.findViewById(R.id.parade_title)).setText("周日夜跑");
        refused(release, R.string.TEXT_EMPTY_LABEL);
        // Label tab_12 is sent as subtitle "户外". Landscape is sent as direction "2".
        release.findViewById(R.id.tab_12).performClick();
        release.findViewById(R.id.parade_landscape).performClick();
        refused(release, R.string.TEXT_EMPTY_TIME);
        pickTime(release, 1, 2);
        // One day forward and two hours forward from 10:30 gives 2031-01-31 12:30. The minutes
        // stay at 30.
        assertEquals("2031-01-31 12:30:00", text(release.findViewById(R.id.select_time), R.id.release_start_time));
        // 改成后天、再改回明天：每次都从今天算
        pickTime(release, 1, 0);
        assertEquals("2031-02-01 12:30:00", text(release.findViewById(R.id.select_time), R.id.release_start_time));
        pickTime(release, -1, 0);
        assertEquals("2031-01-31 12:30:00", text(release.findViewById(R.id.select_time), R.id.release_start_time));
        refused(release, R.string.TEXT_EMPTY_COVER);
        // Refused attempts send no startLive request.
        assertNull(SENT.get("startLive"));
        pickCover(release, R.id.live_cover, false, Activity.RESULT_OK);

        release.findViewById(R.id.release_begin).performClick();
        assertTrue(release.isFinishing());
        Map<String, String> sent = SENT.get("startLive");
        // A scheduled announcement is sent with status "2".
        assertEquals("2", sent.get("status"));
        assertEquals("户外", sent.get("subtitle"));
        assertEquals("2", sent.get("direction"));
        assertEquals("2031-01-31 12:30:00", sent.get("startDate"));
        // The poster URL starts with the image host from the `hengji.image.url` system property.
        assertTrue(sent.get("posterImg").startsWith(System.getProperty("hengji.image.url") + "10002_parade_"));
        // A new announcement carries no liveId.
        assertFalse(sent.containsKey("liveId"));
        Map<String, View> rows = home(main, r -> r.containsKey("周日夜跑"));
        // On the home list, the announcement shows only the month, day and time.
        assertEquals("01-31 12:30", text(rows.get("周日夜跑"), R.id.splash_item_number_text));
    }

    @Test
    public void startNowIsRefusedFieldByFieldThenOpensTheCreatorsRoomAndListsItLive() throws IOException {
        // Registers the stub media provider under the "media" authority, so the camera pick below
        // can register its `file:` output.
        Robolectric.buildContentProvider(MediaScanner.class).create("media");
        MainActivity main = anchor("13800000002", "222222");
        ReleaseActivity release = releaseWithNoRoom(main);
        release.findViewById(R.id.release_live_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View start = release.findViewById(R.id.release_begin);
        start.performClick();
        // On this tab, refusals appear as toasts, not as messages at the top of the page.
        assertEquals(release.getString(R.string.TEXT_EMPTY_TITLE), ShadowToast.getTextOfLatestToast());
        ((EditText) release.findViewById(R.id.start_title)).setText("现在开播");
        start.performClick();
        assertEquals(release.getString(R.string.TEXT_EMPTY_LABEL), ShadowToast.getTextOfLatestToast());
        // Label tab_13 is sent as subtitle "大杂烩".
        release.findViewById(R.id.tab_13).performClick();
        release.findViewById(R.id.start_landscape).performClick();
        start.performClick();
        assertEquals(release.getString(R.string.TEXT_EMPTY_COVER), ShadowToast.getTextOfLatestToast());
        // No room number is requested while the form is refused.
        assertNull(SENT.get("getRoomNumber"));
        ((EditText) release.findViewById(R.id.start_videoBitrate)).setText("1200");
        ((EditText) release.findViewById(R.id.start_videoResolution)).setText("2");
        pickCover(release, R.id.start_cover, true, Activity.RESULT_OK);

        start.performClick();
        Intent intent = started(Av2Activity.class);
        assertTrue(release.isFinishing());
        assertEquals(1200, intent.getIntExtra(Av2Activity.VIDEO_BITRATE, 0));
        assertEquals(2, intent.getIntExtra(Av2Activity.VIDEO_RESOLUTION, 0));
        // The default given here is true, so reading false shows that the extra was set to false.
        assertFalse(intent.getBooleanExtra(Av2Activity.VIDEO_RECONNECT, true));
        Map<String, String> sent = SENT.get("startLive");
        assertEquals("1", sent.get("status"));
        assertEquals("大杂烩", sent.get("subtitle"));
        assertEquals("2", sent.get("direction"));
        RoomBean room = creatorsRoom(intent).getRoomInfo();
        // The creator's room uses the group id sent with startLive, and its push URL ends with the
        // sent room number.
        assertEquals(sent.get("groupId"), room.getGroupId());
        assertTrue(room.getGroupId().startsWith("@AVChatRoom#"));
        assertTrue(room.getPushurl().endsWith("/" + sent.get("roomnum")));
        // The home list shows the new title as live.
        home(main, rows -> isLive(rows.get("现在开播")));
    }

    @Test
    public void aFailedCropKeepsTheCoverAndAStartAnsweredAfterTheTabWasLeftOpensNoRoom() throws IOException {
        ReleaseActivity release = releaseWithNoRoom(anchor("13800000002", "222222"));
        // 裁剪程序出错（android-crop 的 404），没有交回图片
        pickCover(release, R.id.live_cover, false, 404);
        release.findViewById(R.id.release_live_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A failed crop on the start tab keeps the placeholder. The second pick succeeds.
        pickCover(release, R.id.start_cover, false, 404);
        pickCover(release, R.id.start_cover, false, Activity.RESULT_OK);
        ((EditText) release.findViewById(R.id.start_title)).setText("现在开播");
        release.findViewById(R.id.tab_13).performClick();
        // 开播请求回复之前换到预告页
        List<Runnable> held = PersonalFragmentTest.hold("startLive");
        release.findViewById(R.id.release_begin).performClick();
        // Waits until the startLive request is actually held, so the tab switch happens before any
        // answer.
        TestBackend.await(() -> !held.isEmpty());
        release.findViewById(R.id.release_live_parade).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The startLive answer arrives after the tab was left, so the page does not finish and no
        // room opens.
        PersonalFragmentTest.release(held);
        assertFalse(release.isFinishing());
    }
}
