/*
 * Shows a static about screen with no title bar; its one click listener, on the back view, closes
 * it.
 */
package com.quanoto.hengji.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.quanoto.hengji.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the platform throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about_us);
        findViewById(R.id.about_us_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click routed here closes the screen, whichever view it came from.
        finish();
    }
}
