/*
 * Edits the user's personal signature. The current value comes in the "signature" intent extra and
 * is shown as the hint, and a watcher shows the trimmed length of the input in mNumber as the user
 * types. Save passes non-empty trimmed text to Util.updateUserInfo with 5 and "signature", and
 * otherwise shows a toast. Back finishes the activity. ButterKnife.bind has to follow
 * setContentView and precede initView, which reads the bound fields.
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

public class UpdateSignatureActivity extends Activity implements View.OnClickListener {

    @Bind(R.id.update_signature_save)
    TextView mSave;
    @Bind(R.id.update_signature_back)
    ImageView mBack;
    @Bind(R.id.update_signature_signature)
    EditText mSignature;
    @Bind(R.id.update_signature_number)
    TextView mNumber;
    @Bind(R.id.update_signature_item)
    PercentRelativeLayout mItem;

    private static final String TAG = "UpdateSignatureActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_signature);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // With no extra, getStringExtra gives null and the field shows no hint.
        String hint_signature = getIntent().getStringExtra("signature");
        mSignature.setHint(hint_signature);
        mSignature.addTextChangedListener(TextChanged);
        mSave.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_signature_back:
                finish();
                break;
            case R.id.update_signature_save:
                // Trimmed before the empty check, so whitespace alone counts as no signature.
                String sign = mSignature.getText().toString().trim();
                if (!TextUtils.isEmpty(sign)) {
                    Util.updateUserInfo(this,
                            5,
                            "signature",
                            sign);
                } else {
                    ToastUtil.showToast("个性签名不能为空");
                }
                break;
        }
    }

    /**
     * Only afterTextChanged acts, so the counter updates once per edit.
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
            // Reads the field again and counts the trimmed text, so "  hi " shows 2, the same
            // length that save would send.
            int number = mSignature.getText().toString().trim().length();
            mNumber.setText(String.valueOf(number));
        }
    };
}
