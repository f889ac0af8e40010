/*
 * Stand-in for the Ping++ payment screen (not served by any reachable registry).
 * No payment channel exists here, so the charge is never paid: the answer is always RESULT_OK with
 * pay_result "fail", the way the caller expects every outcome to come back.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", "fail");
        result.putExtra("error_msg", "no payment channel");
        setResult(RESULT_OK, result);
        finish();
    }
}
