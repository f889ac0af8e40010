/*
 * Shows the signed-in user's profile (avatar, nickname, gender, age, signature, certification) and
 * lets the user edit each item. onCreate binds the views and calls initData, which reads the user
 * from the App object and derives the avatar file path. It then calls initView, which builds the
 * gender and date pickers, hooks up clicks and fills the fields from SPUtil preferences. Picker
 * edits are written straight to SPUtil and passed to Util.updateUserInfo. Name, signature and
 * certification edits open other activities, and onActivityResult rereads the preference when they
 * return. A new avatar goes through ImageUtil's photo selection and crop, and the cropped file is
 * saved and uploaded before the view is refreshed.
 */
package com.quanoto.hengji.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.ImageConstant;
import com.quanoto.hengji.bean.UserSecurity;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.http.request.RequestCallback;
import com.quanoto.hengji.support.util.ImageUtil;
import com.quanoto.hengji.support.util.SPUtil;
import com.quanoto.hengji.support.util.Util;
import com.quanoto.hengji.ui.update.UpdateAuthActivity;
import com.quanoto.hengji.ui.update.UpdateNameActivity;
import com.quanoto.hengji.ui.update.UpdateSignatureActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PersonalDataActivity extends Activity implements View.OnClickListener{
    @Bind(R.id.personal_info_back)
    ImageView mBack;
    @Bind(R.id.personal_info_image)
    CircleImageView mHeadimage;
    @Bind(R.id.personal_info_layout_name)
    PercentRelativeLayout mLayoutName;
    @Bind(R.id.personal_info_name)
    TextView mName;
    @Bind(R.id.personal_info_layout_gender)
    PercentRelativeLayout mLayoutSex;
    @Bind(R.id.personal_info_sex)
    TextView mGender;
    @Bind(R.id.personal_info_layout_age)
    PercentRelativeLayout mLayoutAge;
    @Bind(R.id.personal_info_age)
    TextView mAge;
    @Bind(R.id.personal_info_layout_signature)
    PercentRelativeLayout mLayoutSignature;
    @Bind(R.id.personal_info_signature)
    TextView mSignature;
    @Bind(R.id.personal_info_layout_auth)
    PercentRelativeLayout mAuth;
    @Bind(R.id.personal_info_auth)
    TextView mAuthTv;

    /**
     * Both hold the preference values read in setUserInfo; the option picker stores gender as the
     * code "1" or "2", not as the label.
     */
    private String mPersonalGender, mPersonalAge;

    private UserSecurity mUserSecurity;
    private String mImagePath, mImageUri, mId;


    private ImageUtil mImageUtil;
    private String TAG = PersonalDataActivity.class.getSimpleName();
    private DatePicker mDatePicker;
    private OptionPicker mOptionPicker;
    private App mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personal_info);
        ButterKnife.bind(this);
        // initData must come before initView, because initView ends in setUserInfo, which needs
        // the mImageUtil, mImageUri and mUserSecurity that initData sets.
        initData();
        initView();
    }

    private void initData() {
        mApplication = (App) getApplication();
        mUserSecurity = mApplication.getUserSecurity();
        mId = mUserSecurity.getId();

        mImageUtil = new ImageUtil();
        mImagePath = "/sdcard/Image/" + mId + "_headImage.jpg";
        mImageUri = "file://" + mImagePath;
    }

    private void initView() {

        mDatePicker = new DatePicker(this, DatePicker.YEAR_MONTH_DAY);
        // The picker offers birth years from 1966 through 2016 only.
        mDatePicker.setRange(1966, 2016);
        mDatePicker.setLineColor(Color.TRANSPARENT);
        mDatePicker.setSubmitTextColor(Color.BLACK);
        mDatePicker.setCancelTextColor(Color.GRAY);
        mDatePicker.setTextColor(Color.BLACK);
        mDatePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String Year, String month, String day) {
                // The picked parts are joined with dashes, so "1990", "05", "08" become
                // "1990-05-08". This one string is both parsed to work out the age and stored as
                // the birthday preference.
                String birday = Year + "-" + month + "-" + day;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = sdf.parse(birday);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String age = String.valueOf(Util.getAgeByBirthday(date));
                String local_birthday = SPUtil.getString("birthday");
                // The age text, both preferences and Util.updateUserInfo change only when the
                // birthday differs from the stored one, so picking the same date again does
                // nothing.
                if (!birday.equals(local_birthday)) {
                    mAge.setText(age);
                    SPUtil.putString("age", age);
                    SPUtil.putString("birthday", birday);
                    Util.updateUserInfo(PersonalDataActivity.this, 4, "birthday",
                            birday);
                }
            }
        });

        mOptionPicker = new OptionPicker(this, new String[]{"男", "女"});
        // Index 1 preselects the second option, "女".
        mOptionPicker.setSelectedIndex(1);
        mOptionPicker.setLineColor(Color.TRANSPARENT);
        mOptionPicker.setSubmitTextColor(Color.BLACK);
        mOptionPicker.setCancelTextColor(Color.GRAY);
        mOptionPicker.setTextColor(Color.BLACK);
        mOptionPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                // Each option's label is shown in mGender and then replaced by its code, "男"
                // becoming "1" and "女" becoming "2". The code, not the label, is compared and
                // stored below.
                switch (option) {
                    case "男":
                        mGender.setText(option);
                        option = "1";
                        break;
                    case "女":
                        mGender.setText(option);
                        option = "2";
                        break;
                }
                String gender = SPUtil.getString("gender");
                // As with the birthday, the preference and Util.updateUserInfo are touched only
                // when the code differs from the stored "gender" value.
                if (!option.equals(gender)) {
                    SPUtil.putString("gender", option);
                    Util.updateUserInfo(PersonalDataActivity.this, 3, "gender", option);
                }

            }
        });

        mBack.setOnClickListener(this);
        mHeadimage.setOnClickListener(this);
        mLayoutName.setOnClickListener(this);
        mLayoutSex.setOnClickListener(this);
        mLayoutAge.setOnClickListener(this);
        mLayoutSignature.setOnClickListener(this);
        mAuth.setOnClickListener(this);
        // setUserInfo runs last, once the pickers and listeners exist, to fill the views from
        // preferences.
        setUserInfo();
    }

    /**
     * 设置用户信息
     */
    private void setUserInfo() {
        mPersonalGender = SPUtil.getString("gender");
        mPersonalAge = SPUtil.getString("age");
        String name = SPUtil.getString("nickName");
        String signature = SPUtil.getString("signature");
        String auth = SPUtil.getString("auth");

        // The avatar loads from the local file derived in initData, not from anything in the user
        // object.
        mImageUtil.setImage(mImageUri, mHeadimage);
        mName.setText(name);
        mAge.setText(mPersonalAge);
        mSignature.setText(signature);
        String type = mUserSecurity.getUser().getType();
        // Only "1" shows 男; any other stored value, including an empty or missing one, shows 女.
        if ("1".equals(mPersonalGender)) {
            mGender.setText("男");
        } else {
            mGender.setText("女");
        }
        // 判断用户类型，不是 "p" 类型时显示认证信息
        if (!"p".equals(type)) {
            mAuth.setVisibility(View.VISIBLE);
        }
        // 设置认证信息
        if (auth != null && !"".equals(auth)) {
            mAuthTv.setText(auth + "");
        } else {
            mAuthTv.setText("暂无认证");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            /**********************************
             * 点击返回按钮
             **********************************/
            case R.id.personal_info_back:
                finish();
                break;
            /**********************************
             * 点击头像更改图片
             **********************************/
            case R.id.personal_info_image:
                // The same fixed temporary name, tempImage0.jpg, is passed to ImageUtil on every
                // avatar change.
                String HeadImageName = "tempImage0.jpg";
                mImageUtil.showSelectPhotoForm(this, HeadImageName);
                break;
            /**********************************
             * 点击名字跳转到更改名字页面
             **********************************/
            case R.id.personal_info_layout_name:
                Intent update_name = new Intent(this, UpdateNameActivity.class);
                String name = mName.getText().toString().trim();
                update_name.putExtra("nickName", name);
                // Request codes 2, 5 and 6 are matched in onActivityResult, which rereads the
                // preference instead of the result intent. The label therefore changes only if the
                // editing screen has written the new value to SPUtil. The current text goes along
                // as an extra.
                startActivityForResult(update_name, 2);
                break;
            case R.id.personal_info_layout_gender:
                mOptionPicker.show();
                break;
            case R.id.personal_info_layout_age:
                mDatePicker.show();
                break;
            case R.id.personal_info_layout_signature:
                Intent update_signature = new Intent(this, UpdateSignatureActivity.class);
                String signature = mSignature.getText().toString().trim();
                update_signature.putExtra("signature", signature);
                startActivityForResult(update_signature, 5);
                break;
            case R.id.personal_info_layout_auth:
                Intent update_auth = new Intent(this, UpdateAuthActivity.class);
                String auth = mAuthTv.getText().toString().trim();
                update_auth.putExtra("auth", auth);
                startActivityForResult(update_auth, 6);
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "return:" + requestCode + " " + resultCode);

        // For 2, 5 and 6 the result code is not checked, so the label is refreshed from
        // preferences even after a cancelled edit.
        switch (requestCode) {
            case 2:
                String name = SPUtil.getString("nickName");
                mName.setText(name);
                break;

            case 5:
                String signature = SPUtil.getString("signature");
                mSignature.setText(signature);
                break;

            case 6:
                String auth = SPUtil.getString("auth");
                mAuthTv.setText(auth != null && !"".equals(auth) ? auth : "暂无认证");
                break;

            case 11:
                // Codes 11 and 13 both lead to ImageUtil.beginCrop. Code 11 crops the image at
                // ImageConstant.imageUri, and code 13 crops the URI returned in the result intent.
                // A cancelled result skips the crop.
                if (resultCode != Activity.RESULT_CANCELED) {
                    mImageUtil.beginCrop(this, ImageConstant.imageUri);
                }
                break;
            case 13:
                if (resultCode != Activity.RESULT_CANCELED) {
                    Uri originalUri = data.getData();
                    mImageUtil.beginCrop(this, originalUri);
                }
                break;
            case 6709:
                // For 6709 only RESULT_OK continues: the cropped image at the EXTRA_OUTPUT URI is
                // copied to mImagePath, and that file is uploaded under the name "headImage".
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    ImageUtil.saveImageFromUri(uri.toString(), mImagePath);
                    ImageUtil.sendImageToServer(mId, mImagePath, "headImage", new RequestCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            // The avatar view reloads from mImageUri only after the upload
                            // succeeds, and the server's response string is then passed to
                            // Util.updateUserInfo.
                            mImageUtil.setImage(mImageUri, mHeadimage);
                            Util.updateUserInfo(PersonalDataActivity.this, 1, "headImage", response);
                        }
                    });
                }
                break;
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.watch(this);
    }
}
