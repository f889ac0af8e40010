/*
 * Edits the user's "auth" text. The current value arrives as the "auth" intent extra and is shown
 * as the input's hint, and a text watcher keeps a live count of the trimmed length in mNumber.
 * Save sends the trimmed text through Util.updateUserInfo when it is not empty and shows a toast
 * otherwise, and back closes the screen. ButterKnife.bind must run after setContentView and before
 * initView, because initView uses the bound fields.
 */
package com.quanoto.hengji.ui.update;

import android.app.Activity;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quanoto.hengji.R;
import com.quanoto.hengji.support.util.ToastUtil;
import com.quanoto.hengji.support.util.Util;

public class UpdateAuthActivity extends Activity implements View.OnClickListener {

    private static final String TAG = UpdateAuthActivity.class.getSimpleName();
    /**
     * These fields are package-private because the generated binder assigns them directly.
     */
    @Bind(R.id.update_auth_save)
    TextView mSave;
    @Bind(R.id.update_auth_back)
    ImageView mBack;
    @Bind(R.id.update_auth_signature)
    EditText mSignature;
    @Bind(R.id.update_auth_number)
    TextView mNumber;
    @Bind(R.id.update_auth_item)
    PercentRelativeLayout mItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_auth);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // If the extra is absent, getStringExtra returns null and no hint is shown.
        String auth = getIntent().getStringExtra("auth");
        mSignature.setHint(auth);
        mSignature.addTextChangedListener(TextChanged);
        mSave.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_auth_back:
                finish();
                break;
            case R.id.update_auth_save:
                // Trimming makes an input of only spaces count as empty, so it is rejected with
                // the toast.
                String sign = mSignature.getText().toString().trim();
                if (!TextUtils.isEmpty(sign)) {
                    // The number and key are passed to Util.updateUserInfo as they stand; the
                    // sibling screens pass 2 with "nickName" and 5 with "signature".
                    Util.updateUserInfo(this,
                            6,
                            "auth",
                            sign);
                } else {
                    ToastUtil.showToast("认证不能为空");
                }
                break;
        }
    }

    /**
     * Only afterTextChanged does anything; the other two callbacks are empty.
     */
    private TextWatcher TextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts the trimmed text, so an input of "  ab " shows 2, the same length that save
            // would send.
            int number = mSignature.getText().toString().trim().length();
            mNumber.setText(String.valueOf(number));
        }
    };
}
