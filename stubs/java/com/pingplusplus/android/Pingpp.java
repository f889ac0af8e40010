/*
 * Stand-in for the Ping++ payment client (not served by any reachable registry).
 * Billing here charges nothing: createPayment starts PaymentActivity, which always answers that
 * the charge was not paid.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {

    // RechargeActivity reads the payment's answer under this request code.
    public static final int REQUEST_CODE_PAYMENT = 1;

    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("charge", charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
