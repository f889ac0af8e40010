/*
 * Edits the user's nickname. The current name arrives as the "nickName" intent extra and is shown
 * as the hint. Save sends the trimmed, non-empty text through Util.updateUserInfo with 2 and
 * "nickName", or shows a toast when it is empty. Back closes the screen, and cancel empties the
 * field. The fields are bound by ButterKnife before initView uses them.
 */
package com.quanoto.hengji.ui.update;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quanoto.hengji.R;
import com.quanoto.hengji.support.util.ToastUtil;
import com.quanoto.hengji.support.util.Util;

public class UpdateNameActivity extends Activity implements View.OnClickListener {

    @Bind(R.id.update_name_back)
    ImageView mBack;
    @Bind(R.id.update_name_save)
    TextView mSave;
    @Bind(R.id.update_name_name)
    EditText mName;
    @Bind(R.id.update_name_cancel)
    ImageView mCancel;

    private static final String TAG = "UpdateNameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_name);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // A missing extra yields null, so no hint is shown.
        String hint_name = getIntent().getStringExtra("nickName");
        mName.setHint(hint_name);
        mSave.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mName.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_name_save:
                // Trimmed, so a name of only spaces is rejected instead of being saved.
                String nickName = mName.getText().toString().trim();
                if (!TextUtils.isEmpty(nickName)) {
                    Util.updateUserInfo(this,
                            2,
                            "nickName",
                            nickName);
                } else {
                    ToastUtil.showToast("用户名不能为空");
                }
                break;
            case R.id.update_name_back:
                finish();
                break;
            case R.id.update_name_cancel:
                // Empties the input; the hint with the current name shows again while the field is
                // empty.
                mName.setText("");
                break;
        }
    }
}
