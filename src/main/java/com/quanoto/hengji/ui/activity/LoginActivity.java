/*
 * Signs the user in by one of two routes. Automatic sign-in sends the saved access token to
 * getUser when the auto flag is set. Manual sign-in sends the mobile number and password from the
 * form. Both requests share mLoginCallback. It checks the response code, stores the user and
 * follow list on the App, saves profile fields through GlobalHelper and SPUtil, signs into IM, and
 * then replaces this screen with MainActivity.
 */
package com.quanoto.hengji.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.UserBean;
import com.quanoto.hengji.bean.UserSecurity;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.http.helper.GlobalHelper;
import com.quanoto.hengji.http.request.RequestCallback;
import com.quanoto.hengji.support.util.IMUtil;
import com.quanoto.hengji.support.util.JsonUtil;
import com.quanoto.hengji.support.util.SPUtil;
import com.quanoto.hengji.support.util.ToastUtil;
import com.quanoto.hengji.support.util.Util;
import com.quanoto.hengji.ui.base.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面（启动页）。已登录过且保存了token时，直接用token获取当前用户并进入主界面。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mAccount;
    private EditText mPassword;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initData() {
        // 自动登录
        String token = GlobalHelper.getUserAccessToken();
        // Both conditions must hold: saveUser sets the flag after a successful login, and the
        // saved token must be non-empty. The form stays usable while the request is in flight.
        if (GlobalHelper.getFirstAuto() && !TextUtils.isEmpty(token)) {
            HashMap<String, String> params = new HashMap<>();
            // The saved token is sent under the parameter name "access-token".
            params.put("access-token", token);
            App.mHttpHandle.getUser(params, mLoginCallback);
        }
    }

    @Override
    protected void initView() {
        mAccount = (EditText) findViewById(R.id.login_account);
        mPassword = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                // Both fields are trimmed. If either ends up empty, a toast is shown and no
                // request is sent.
                String account = mAccount.getText().toString().trim();
                String password = mPassword.getText().toString().trim();
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    ToastUtil.showToast("账号和密码不能为空");
                    break;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("mobile", account);
                params.put("password", password);
                App.mHttpHandle.login(params, mLoginCallback);
                break;
        }
    }

    /**
     * 登录和自动登录的结果相同：result = {userSecurity, followIds}
     */
    private RequestCallback<JSONObject> mLoginCallback = new RequestCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject object) {
            try {
                String code = object.getString("code");
                // Only the code "10000" counts as success. Any other code shows the server's msg
                // and leaves the user on this screen.
                if (!"10000".equals(code)) {
                    ToastUtil.showToast(object.getString("msg"));
                    return;
                }
                // result arrives as a JSON string nested inside the response, so it is parsed a
                // second time here. A missing key throws a JSONException; it is caught below and
                // printed, and nothing is shown to the user.
                JSONObject result = new JSONObject(object.getString("result"));
                UserSecurity userSecurity = JsonUtil.parseJsonToBean(result.getString("userSecurity"), UserSecurity.class);
                // The TypeToken keeps the element type, so followIds is read as a list of strings,
                // not as raw objects.
                List<String> followList = (List<String>) JsonUtil.parseJsonToList(result.getString("followIds"), new TypeToken<ArrayList<String>>(){}.getType());
                mApp.setUserSecurity(userSecurity);
                mApp.setFollowList(followList);
                saveUser(userSecurity);
                IMUtil.getInstance().loginIM(userSecurity);
                // This runs only after the App state, the local storage and the IM login calls.
                // finish() takes the login screen off the back stack.
                startActivity(new Intent(mActivity, MainActivity.class));
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 保存用户信息到本地
     */
    private void saveUser(UserSecurity userSecurity) {
        UserBean user = userSecurity.getUser();
        // The authmark becomes the access token that initData sends on the next launch.
        GlobalHelper.setUserAccessToken(userSecurity.getAuthmark());
        GlobalHelper.setUserId(userSecurity.getId());
        GlobalHelper.setUserNickName(user.getNickName());
        GlobalHelper.setUserGender(user.getGender());
        // 资料页的年龄由服务器的生日算出，与生日选择器的存法相同
        if (user.getBirthday() != null) {
            SPUtil.putString("birthday", user.getBirthday());
            try {
                // The birthday must be in yyyy-MM-dd form, for example "1990-05-20". If parsing
                // fails, the raw birthday string is still saved but the stored age is left
                // unchanged.
                GlobalHelper.setUserAge(String.valueOf(Util.getAgeByBirthday(new SimpleDateFormat("yyyy-MM-dd").parse(user.getBirthday()))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        GlobalHelper.setUserHeadImage(user.getHeadImage());
        GlobalHelper.setUserSignature(user.getSignature());
        // Turns automatic sign-in on for the next launch.
        GlobalHelper.setFirstAuto(true);
        // 个人界面读取的认证和送出钻石数
        SPUtil.putString("auth", user.getAuth());
        // The contribute count is stored as text; for example, 120 is saved as "120".
        SPUtil.putString("expend", String.valueOf(user.getContribute()));
    }
}
