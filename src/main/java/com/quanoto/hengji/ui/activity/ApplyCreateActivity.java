/*
 * Lets the signed-in user fill in and submit an application form with personal details and three
 * identity card photos. On creation it binds views, reads the user's id and token, and requests
 * any earlier application, whose fields and image URLs prefill the form. Tapping a photo slot
 * records the slot in IDCARD_FLAG and mCardImageView and starts photo selection; onActivityResult
 * routes the camera or gallery result into cropping, saves the crop to a per-slot local file and
 * uploads it, and the upload callback stores the returned URL. commit sends everything only when
 * every field and all three URLs are present.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.qqtheme.framework.picker.OptionPicker;

import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.ApplyBean;
import com.quanoto.hengji.bean.ImageConstant;
import com.quanoto.hengji.bean.UserSecurity;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.global.ImageLoaderOptions;
import com.quanoto.hengji.http.request.RequestCallback;
import com.quanoto.hengji.support.util.ImageUtil;
import com.quanoto.hengji.support.util.JsonUtil;
import com.quanoto.hengji.support.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyCreateActivity extends Activity implements View.OnClickListener{

    private static final String TAG = ApplyCreateActivity.class.getSimpleName();

    /**
     * Slot keys compared against IDCARD_FLAG in onActivityResult and in the upload callback; they
     * are never sent to the server, which receives the separate type strings front, obverse and
     * hand instead.
     */
    private static final String IDCARD_FRONT = "idCard_front";
    private static final String IDCARD_OBVERSE = "idCard_obverse";
    private static final String IDCARD_HEAD = "idCard_head";
    /**
     * Which photo slot the current pick, crop and upload flow targets. It is empty until a photo
     * view is tapped, and it is read in onActivityResult and when the upload starts.
     */
    private static String IDCARD_FLAG = "";

    @Bind(R.id.apply_back)
    ImageView mBack;
    @Bind(R.id.apply_name_et)
    EditText mNameEt;
    @Bind(R.id.apply_name)
    PercentRelativeLayout mName;
    @Bind(R.id.apply_gender_tv)
    TextView mGenderTv;
    @Bind(R.id.apply_gender)
    PercentRelativeLayout mGender;
    @Bind(R.id.apply_phone_et)
    EditText mMobileEt;
    @Bind(R.id.apply_phone)
    PercentRelativeLayout mPhone;
    @Bind(R.id.apply_IDCard_et)
    EditText mIDCardEt;
    @Bind(R.id.apply_IDCard)
    PercentRelativeLayout mIDCard;
    @Bind(R.id.apply_intro_et)
    EditText mWorksEt;
    @Bind(R.id.apply_intro)
    PercentRelativeLayout mIntro;
    @Bind(R.id.apply_type_et)
    EditText mTypeEt;
    @Bind(R.id.apply_type)
    PercentRelativeLayout mType;
    @Bind(R.id.apply_live_intro_et)
    EditText mLiveIntroEt;
    @Bind(R.id.apply_live_intro)
    PercentRelativeLayout mLiveIntro;
    @Bind(R.id.apply_IDCard_front)
    ImageView mIDCardFront;
    @Bind(R.id.apply_IDCard_obverse)
    ImageView mIDCardObverse;
    @Bind(R.id.apply_IDCard_hand)
    ImageView mIDCardHand;
    @Bind(R.id.apply_commit)
    TextView mCommit;

    private App mApplication;
    private UserSecurity mUserSecurity;
    private String mId;
    private String mCardImagePath;  //证件照本地地址
    /**
     * Server URLs of the three photos, filled either from the earlier application or from a
     * finished upload; commit refuses to submit while any of them is still null.
     */
    private String frontUri;
    private String ObverseUri;
    private String HeadUri;
    private ImageView mCardImageView;   // 上传成功后用于显示图片的控件
    private ImageUtil mImageUtil;
    private OptionPicker mOptionPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_create);
        // Must run before initData and initView, because the server callback and the listener
        // setup both write to or read the bound fields.
        ButterKnife.bind(this);
        initData();
        initView();
    }

    private void initData() {
        mApplication = (App) getApplication();
        mUserSecurity = mApplication.getUserSecurity();
        // mId names the local photo files and is passed to every upload, so it is read here before
        // any photo can be picked.
        mId = mUserSecurity.getId();
        mImageUtil = new ImageUtil();
        // The request is asynchronous, so initView runs first and setApplyInfo fills the fields
        // later, whenever the response arrives.
        getApplyInfo();
    }

    private void initView() {
        mOptionPicker = new OptionPicker(this, new String[]{
                "男", "女"
        });
        // Index 1 preselects the second option, 女; the picked text goes straight into mGenderTv,
        // which commit later maps to a code.
        mOptionPicker.setSelectedIndex(1);
        mOptionPicker.setLineColor(Color.TRANSPARENT);
        mOptionPicker.setSubmitTextColor(Color.BLACK);
        mOptionPicker.setCancelTextColor(Color.GRAY);
        mOptionPicker.setTextColor(Color.BLACK);

        mOptionPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                mGenderTv.setText(option);
            }
        });

        mBack.setOnClickListener(this);
        mName.setOnClickListener(this);
        mIDCardFront.setOnClickListener(this);
        mIDCardObverse.setOnClickListener(this);
        mIDCardHand.setOnClickListener(this);
        mCommit.setOnClickListener(this);
        mGender.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_back:
                finish();
                break;
            case R.id.apply_gender:
                mOptionPicker.show();
                break;
            case R.id.apply_IDCard_front:
                IDCARD_FLAG = IDCARD_FRONT;
                mCardImageView = mIDCardFront;
                // All three slots pass the same temporary file name, so what tells them apart
                // later is only the IDCARD_FLAG and mCardImageView values set just before.
                mImageUtil.showSelectPhotoForm(this, "tempCard.jpg");
                break;
            case R.id.apply_IDCard_obverse:
                mCardImageView = mIDCardObverse;
                IDCARD_FLAG = IDCARD_OBVERSE;
                mImageUtil.showSelectPhotoForm(this, "tempCard.jpg");
                break;
            case R.id.apply_IDCard_hand:
                mCardImageView = mIDCardHand;
                IDCARD_FLAG = IDCARD_HEAD;
                mImageUtil.showSelectPhotoForm(this, "tempCard.jpg");
                break;
            case R.id.apply_commit:
                commit();
                break;
        }
    }

    /**
     * 获取入驻申请信息接口
     */
    public void getApplyInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access-token", mUserSecurity.getAuthmark());
        // Only onSuccess is overridden, and the whole response is handed to setApplyInfo, which
        // decides whether it holds data.
        App.mHttpHandle.getApplyInfo(params, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                setApplyInfo(jsonObject);
            }
        });
    }

    //设置申请信息
    private void setApplyInfo(JSONObject response) {
        try {
            String code = response.getString("code");
            String result = response.getString("result");
            // Only code 10000 with a result other than the text "null" fills the form; org.json's
            // getString turns a JSON null into that text, so a user with no earlier application
            // keeps an untouched form, and any other code leaves the form as it is.
            if ("10000".equals(code) && !"null".equals(result)) {
                ApplyBean applyBean = JsonUtil.parseJsonToBean(result, ApplyBean.class);
                mNameEt.setText(applyBean.getRealname());
                mGenderTv.setText(applyBean.getGender());
                mMobileEt.setText(applyBean.getMobile());
                mIDCardEt.setText(applyBean.getIdcard());
                mWorksEt.setText(applyBean.getWorks());
                mTypeEt.setText(applyBean.getType());
                mLiveIntroEt.setText(applyBean.getIntro());
                // Keeping the three server URLs lets commit pass its completeness check without
                // the user uploading the photos again.
                frontUri = applyBean.getFront();
                ObverseUri = applyBean.getReverse();
                HeadUri = applyBean.getInhand();
                ImageUtil.displayImage(frontUri, mIDCardFront, ImageLoaderOptions.fadein);
                ImageUtil.displayImage(ObverseUri, mIDCardObverse, ImageLoaderOptions.fadein);
                ImageUtil.displayImage(HeadUri, mIDCardHand, ImageLoaderOptions.fadein);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 申请入驻接口
     */
    private void commit() {
        String name = mNameEt.getText().toString().trim();
        String mobile = mMobileEt.getText().toString().trim();
        String IDCard = mIDCardEt.getText().toString().trim();
        String works = mWorksEt.getText().toString().trim();
        String type = mTypeEt.getText().toString().trim();
        String liveIntro = mLiveIntroEt.getText().toString().trim();
        String gender = mGenderTv.getText().toString().trim();
        // Text fields are compared after trimming, so input of only spaces counts as empty; a
        // photo counts as present once its URL is non-null.
        if ("".equals(name) || "".equals(mobile) || "".equals(IDCard) || "".equals(works)
                || "".equals(type) || "".equals(liveIntro) || "".equals(gender) ||
                frontUri == null || ObverseUri == null || HeadUri == null) {
            ToastUtil.showToast("资料不完整");
        } else {
            // Worked example: a picked 女 is sent as gender 2 and 男 as 1; any other text, such as a
            // prefilled server value that matches neither, is sent unchanged.
            switch (gender) {
                case "男":
                    gender = "1";
                    break;
                case "女":
                    gender = "2";
                    break;
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access-token", mUserSecurity.getAuthmark());
            params.put("realname", name);
            params.put("gender", gender);
            params.put("mobile", mobile);
            params.put("idcard", IDCard);
            params.put("works", works);
            params.put("type", type);
            params.put("intro", liveIntro);
            params.put("front", frontUri);
            params.put("reverse", ObverseUri);
            params.put("inhand", HeadUri);
            App.mHttpHandle.applyCreate(params, new RequestCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        String code = jsonObject.getString("code");
                        // Only code 10000 shows the success message and closes the screen; any
                        // other code leaves the form open with no message.
                        if ("10000".equals(code)) {
                            ToastUtil.showToast("申请成功，请等待审核结果");
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "return:" + requestCode + " " + resultCode);
        switch (requestCode) {
            case 11: // 拍摄完成回调
                // Any non-zero result starts cropping of the photo the camera wrote to
                // ImageConstant.imageUri; 0, the value of Activity.RESULT_CANCELED, skips it.
                if (resultCode != 0) {
                    mImageUtil.beginCrop(this, ImageConstant.imageUri);
                }
                break;
            case 13: // 访问相册完成回调
                if (resultCode != 0) {
                    // The gallery's chosen image comes back as the intent's data URI and is
                    // cropped in place of the camera file.
                    Uri originalUri = data.getData();
                    mImageUtil.beginCrop(this, originalUri);
                }
                break;
            case 6709: // 裁剪照片完成回调
                // Only a successful crop goes on to save and upload, and which slot it belongs to
                // is read from IDCARD_FLAG as set by the tap that started this flow.
                if (resultCode == Activity.RESULT_OK) {
                    String type = null;
                    switch (IDCARD_FLAG) {
                        case IDCARD_FRONT:
                            // Worked example: with mId 42 the front slot saves to
                            // /sdcard/Image/42_cardImage01.jpg and uploads with type front; the
                            // other two slots use 02 and 03 with obverse and hand, so each slot
                            // keeps its own local file.
                            mCardImagePath = "/sdcard/Image/" + mId + "_cardImage01.jpg";
                            type = "front";
                            break;
                        case IDCARD_OBVERSE:
                            mCardImagePath = "/sdcard/Image/" + mId + "_cardImage02.jpg";
                            type = "obverse";
                            break;
                        case IDCARD_HEAD:
                            mCardImagePath = "/sdcard/Image/" + mId + "_cardImage03.jpg";
                            type = "hand";
                            break;
                    }

                    // The cropped image's location is taken from the EXTRA_OUTPUT extra of the
                    // returned intent and copied to the slot's path, which the upload then reads.
                    Uri uri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    ImageUtil.saveImageFromUri(uri.toString(), mCardImagePath);
                    sendImageToServer(type);
                }
                break;
        }
    }

    /**
     * 上传图片到服务器接口地址
     */
    private void sendImageToServer(String type) {
        // Copying the fields into finals also fixes path and view, so a later tap that reassigns
        // mCardImagePath or mCardImageView cannot redirect where this upload's result is shown.
        final String flag = IDCARD_FLAG;
        final String path = mCardImagePath;
        final ImageView view = mCardImageView;
        ImageUtil.sendImageToServer(mId, path, type, new RequestCallback<String>() {
            @Override
            public void onSuccess(String imageUrl) {
                // The slot is the one the upload started for, even if another slot was tapped since.
                switch (flag) {
                    case IDCARD_FRONT:
                        frontUri = imageUrl;
                        break;
                    case IDCARD_OBVERSE:
                        ObverseUri = imageUrl;
                        break;
                    case IDCARD_HEAD:
                        HeadUri = imageUrl;
                        break;
                }
                String imageUri = "file://" + path;
                mImageUtil.setImage(imageUri, view);
            }
        });
    }

}
