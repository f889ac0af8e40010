/*
 * Robolectric tests for the recharge page, opened from the "me" tab as 阿花 through `openFromMe`.
 * `pay` waits for three cards, picks one, chooses WeChat or Alipay, then waits until the page has
 * started PaymentActivity with the charge the backend built. Each test then feeds a payment result
 * back through `receiveResult` and checks the toast and the balance shown.
 */
package com.quanoto.hengji.ui.activity;

import static com.quanoto.hengji.ui.activity.LoginActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;
import com.quanoto.hengji.R;
import com.quanoto.hengji.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * 充值页：充值卡列表、选卡、微信 / 支付宝向后台要 charge 并发起支付、支付结果
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    /** 以阿花（普通用户，余额 100）登录，在“我”里点 id 打开的页面 */
    static <T extends Activity> T openFromMe(Class<T> type, int id) {
        MainActivity main = loginAs("13800000003", "333333");
        main.findViewById(R.id.main_tab_me).performClick();
        // Lets the tab's pending work run before polling for the profile name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestBackend.await(() -> "阿花".equals(text(main, R.id.personal_name)));
        main.findViewById(id).performClick();
        // Consumes the intent that the clicked row started and checks that it targets the expected
        // page.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Builds the page from that same intent and takes it through its full setup lifecycle.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Unlike PersonalFragmentTest.text, this version has no null check, so an id that is not in
     * the layout throws.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** 点第 position 张卡，在支付方式对话框里点 payButton，返回发起的支付 */
    private static IntentForResult pay(RechargeActivity recharge, int position, int payButton) {
        GridView grid = (GridView) recharge.findViewById(R.id.recharge_grid);
        // The three cards come from the backend, so this waits until all of them are loaded.
        TestBackend.await(() -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // The latest dialog is the payment-method choice, where `payButton` is either the WeChat
        // button or the Alipay button.
        ShadowDialog.getLatestDialog().findViewById(payButton).performClick();
        // 最近一次启动的先是充值页自己，收到 charge 后才是支付页
        TestBackend.await(() -> PaymentActivity.class.getName().equals(
                shadowOf(recharge).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        // Consumes the PaymentActivity intent, so its charge can be read and the same intent can
        // later be passed to `receiveResult`.
        return shadowOf(recharge).getNextStartedActivityForResult();
    }

    @Test
    public void anUnpaidWechatChargeShowsPaymentFailedAndLeavesTheBalance() {
        RechargeActivity recharge = openFromMe(RechargeActivity.class, R.id.personal_center_percent_diamond);
        // 阿花 starts with a balance of 100.
        assertEquals("100", text(recharge, R.id.diamond_num));
        GridView grid = (GridView) recharge.findViewById(R.id.recharge_grid);
        TestBackend.await(() -> grid.getAdapter().getCount() == 3);
        TextView first = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_recharge_price);
        assertEquals("¥ 6元", first.getText().toString());

        IntentForResult payment = pay(recharge, 0, R.id.wx_pay);
        // 交给支付的是后台为这张卡、这个渠道建的 charge
        String charge = payment.intent.getStringExtra("charge");
        // The ¥6 card is sent as amount 600, which is its price in fen.
        assertTrue(charge, charge.contains("\"channel\":\"wx\"") && charge.contains("\"amount\":600"));

        // 支付页给出的回答交回充值页
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, payment.intent).create().get();
        shadowOf(recharge).receiveResult(payment.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // A failed payment leaves the balance at 100.
        assertEquals("100", text(recharge, R.id.diamond_num));
    }

    @Test
    public void aPaidAlipayChargeRaisesTheShownBalanceByTheCardsAmount() {
        RechargeActivity recharge = openFromMe(RechargeActivity.class, R.id.personal_center_percent_diamond);
        IntentForResult payment = pay(recharge, 1, R.id.ali_pay);
        assertTrue(payment.intent.getStringExtra("charge").contains("\"channel\":\"alipay\""));

        // 只有测试能给出“已付款”的回答
        shadowOf(recharge).receiveResult(payment.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Paying for the second card raises the balance from 100 to 3100, an increase of 3000.
        assertEquals("3100", text(recharge, R.id.diamond_num));
    }
}
