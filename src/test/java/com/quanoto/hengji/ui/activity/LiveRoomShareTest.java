/*
 * Logs in as a viewer and opens the live "周末聊天" room from the home list. It then clicks each of
 * the three share buttons in the room's share popup and checks that each starts a system chooser.
 * The chooser's wrapped intent must carry the "(周末聊天)正在直播" text and Api.SHARE_URL followed by room
 * id "2".
 */
package com.quanoto.hengji.ui.activity;

import static com.quanoto.hengji.ui.activity.LoginActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quanoto.hengji.R;
import com.quanoto.hengji.TestBackend;
import com.quanoto.hengji.http.Api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * 直播间的分享：QQ / 微信 / 新浪三个按钮都把房间的文字和分享链接交给系统的分享选择器
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomShareTest {

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    @Test
    public void eachShareButtonHandsTheChooserTheRoomsTextAndLink() {
        MainActivity main = loginAs("13800000003", "333333");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.splash_recyclerView);
        TestBackend.await(() -> list.getAdapter().getItemCount() == 2);
        // The adapter count can be two before rows are attached; idling lets them attach so the
        // loop below can find the title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 首页点正在直播的那一场进房间
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("周末聊天".equals(((TextView) row.findViewById(R.id.splash_item_title)).getText().toString())) {
                row.findViewById(R.id.splash_item_cover).performClick();
            }
        }
        // Waits until the next started activity is Av2Activity; peek leaves it queued so the
        // following get takes exactly that intent.
        TestBackend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                && Av2Activity.class.getName().equals(shadowOf(RuntimeEnvironment.getApplication())
                .peekNextStartedActivity().getComponent().getClassName()));
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Av2Activity av = Robolectric.buildActivity(Av2Activity.class, room).setup().get();
        TestBackend.await(() -> av.findViewById(R.id.av_share) != null);

        av.findViewById(R.id.av_share).performClick();
        // Each button is looked up in this same content view, so the popup is expected to stay
        // open across clicks.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int button : new int[]{R.id.qq_share, R.id.weixin_share, R.id.sina_share}) {
            popup.findViewById(button).performClick();
            // The chooser is taken from the activity's own queue, unlike the room intent, which
            // came from the application's; each click consumes one entry.
            Intent chooser = shadowOf(av).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            String text = send.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text, text.contains("(周末聊天)正在直播"));
            // The link is SHARE_URL with the room id appended, "2" for this room.
            assertTrue(text, text.contains(Api.SHARE_URL + "2"));
        }
    }
}
