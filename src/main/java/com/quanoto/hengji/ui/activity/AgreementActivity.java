/*
 * Shows the user agreement in a screen with no title bar. The back view is the only view given a
 * click listener, so any click that reaches onClick closes the screen.
 */
package com.quanoto.hengji.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.quanoto.hengji.R;

/**
 * 用户协议
 */
public class AgreementActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView; asking for it after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_agreement);
        findViewById(R.id.agreement_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
