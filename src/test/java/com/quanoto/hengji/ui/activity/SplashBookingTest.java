/*
 * Robolectric test of the booking popup on the home list, run as account 13800000004, which does
 * not follow host 10002 at the start. Tapping a parade card's cover opens a popup whose hint
 * depends on whether the host is followed. Cancel only closes it. OK follows the host, or
 * unfollows once followed, and after the backend answers the card's booking icon flips and the
 * app's follow list changes. The test reuses the row, text and image helpers and currentApp from
 * LiveRoomSocialTest, and the login helper from LoginActivityTest.
 */
package com.quanoto.hengji.ui.activity;

import static com.quanoto.hengji.ui.activity.LiveRoomSocialTest.currentApp;
import static com.quanoto.hengji.ui.activity.LiveRoomSocialTest.image;
import static com.quanoto.hengji.ui.activity.LiveRoomSocialTest.rows;
import static com.quanoto.hengji.ui.activity.LiveRoomSocialTest.text;
import static com.quanoto.hengji.ui.activity.LoginActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.quanoto.hengji.R;
import com.quanoto.hengji.TestBackend;
import com.quanoto.hengji.global.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 首页预约：点预告的封面弹出预约框，确定即关注（或取消关注）主播并换预约图标，取消只关闭
 */
@RunWith(RobolectricTestRunner.class)
public class SplashBookingTest {

    /** 点封面，返回弹出的预约框 */
    private static PopupWindow book(App app, View card) {
        card.findViewById(R.id.splash_item_cover).performClick();
        // The popup is taken as the latest one the application shadow has seen.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Checking here makes a popup that failed to open fail at the tap rather than later.
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void aParadesBookingPopupFollowsOrUnfollowsTheHostAndFlipsTheIconOrJustCloses() throws Exception {
        TestBackend.reset();
        App app = currentApp();
        // 小李只关注了主播小美
        MainActivity main = loginAs("13800000004", "444444");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.splash_recyclerView);
        // The list must hold two items before rows are read.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 2);
        // The second row is the parade card, "明早爬山", by host 10002.
        View card = rows(list).get(1);
        assertEquals("明早爬山", text(card, R.id.splash_item_title));
        // An unfollowed host shows the not-booked icon.
        assertEquals(R.drawable.icon_live_bespeak_no, image(card, R.id.splash_item_type));

        PopupWindow popup = book(app, card);
        // When the host is not followed the popup asks to follow.
        assertEquals(app.getString(R.string.follow_user), text(popup.getContentView(), R.id.splash_popupWindow_hint));
        popup.getContentView().findViewById(R.id.splash_popupWindow_cancel).performClick();
        assertFalse(popup.isShowing());
        // Cancel closes the popup without following the host.
        assertFalse(app.getFollowList().contains("10002"));

        book(app, card).getContentView().findViewById(R.id.splash_popupWindow_ok).performClick();
        // The icon flips only after the backend confirms the follow.
        TestBackend.await(() -> image(card, R.id.splash_item_type) == R.drawable.icon_live_bespeak_yes);
        assertTrue(app.getFollowList().contains("10002"));

        popup = book(app, card);
        // Once the host is followed the same popup asks whether to unfollow.
        assertEquals("是否取消关注该主播？", text(popup.getContentView(), R.id.splash_popupWindow_hint));
        popup.getContentView().findViewById(R.id.splash_popupWindow_ok).performClick();
        // OK closes the popup at once, while the icon and follow list change only after the reply.
        assertFalse(popup.isShowing());
        TestBackend.await(() -> image(card, R.id.splash_item_type) == R.drawable.icon_live_bespeak_no);
        assertFalse(app.getFollowList().contains("10002"));
    }
}
