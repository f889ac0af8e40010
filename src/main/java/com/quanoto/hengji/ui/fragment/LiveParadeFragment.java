/*
 * Lets the user schedule a live broadcast by giving a title, one of three labels, a vertical or
 * landscape direction, a cover image and a start time, then posts it to the server. initView wires
 * the views during onCreateView, and onActivityCreated then records the current date and time. The
 * time dialog updates hour, minute and dayOffset, and its OK button turns them into beginTime
 * through settingParadeTime and swapDays. The cover is picked or shot, cropped and uploaded, and
 * the key the upload returns is sent as posterImg. In edit mode the room data from ReleaseActivity
 * prefill the form, and liveId is also sent.
 */
package com.quanoto.hengji.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.ImageConstant;
import com.quanoto.hengji.bean.RoomBean;
import com.quanoto.hengji.bean.UserSecurity;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.http.request.RequestCallback;
import com.quanoto.hengji.support.util.ImageUtil;
import com.quanoto.hengji.support.util.ToastUtil;
import com.quanoto.hengji.ui.activity.ReleaseActivity;
import com.quanoto.hengji.widget.AppMessage.AppMessage;
import com.quanoto.hengji.widget.PickView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveParadeFragment extends Fragment implements   View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
	private static final String TAG = LiveParadeFragment.class.getSimpleName();
	public static String IMAGE_FILE_LOCATION = "file:///sdcard/image/temp.jpg";

	private Context mContext;
	private View mView;
	private RelativeLayout mRelativeLayout;
	private int dayOffset = 0;
	/**
	 * day is recomputed from today plus dayOffset when OK is pressed, so the value the day picker
	 * writes into it is not what ends up in beginTime.
	 */
	private int hour, minute, today, day, month, year;
	private int thisMonth, thisYear; // 今天的年月，每次选时间都从它们起算
	private EditText mEditTextLiveTitle; // 发布直播的标题信息

	private TextView mBegin;
	private TextView tv_begin;
	private RadioGroup mLiveLabels;// 选择直播的种类

	private App mApp;
	private ImageUtil mImageUtil;
	private UserSecurity mSelfUserInfo;
	private String mImagePath;
	/**
	 * Built from mImagePath in onActivityCreated; the file path is fixed per user, so each crop
	 * overwrites the same file behind this URI.
	 */
	private String mImageUri; // 预告封面的存储地址
	private ImageView mParade; // 预告封面
	private Uri imageUri;

	private RadioGroup mDirection;
	private String mLabelString;
	private String mTitleString;
	private String mDirectionString;
	private Dialog TimeDialog;

	private StringRequest request;
	private String start_date, beginTime;
	private String coverName = "";
	private String liveId;
	/**
	 * Sent as posterImg. In edit mode it starts as the existing poster URL, and after an upload it
	 * becomes the string the server returned.
	 */
	private String key;
	private boolean isUpdate = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		
		// The date fields below are a snapshot taken once here; every later time pick counts its
		// day offset from this today, month and year.
		mApp = (App) mContext.getApplicationContext();
		mSelfUserInfo = mApp.getUserSecurity();
		mImageUtil = new ImageUtil();
		// This runs after initView, which checks the landscape radio only for an edited landscape parade.
		mDirectionString = mDirection.getCheckedRadioButtonId() == R.id.parade_landscape ? "2" : "1";
		this.mImagePath = "/sdcard/Image/" + mSelfUserInfo.getId() + "_parade.jpg";
		this.mImageUri = "file://" + mImagePath;

		final Time t = new Time();
		t.setToNow();
		year = thisYear = t.year;
		month = thisMonth = t.month + 1;
		today = day = t.monthDay;
		hour = t.hour;
		minute = t.minute;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_live_bespeak, container, false);
		initView();
		return mView;
	}

	private void initView()
	{
		// The release button is looked up in the hosting activity's layout, not in this fragment's
		// view, so it depends on ReleaseActivity's layout.
		this.mBegin = (TextView) getActivity().findViewById(R.id.release_begin);

		this.mBegin.setOnClickListener(this);
		// The cast requires the host to be a ReleaseActivity; any other host throws
		// ClassCastException here.
		ReleaseActivity activity = (ReleaseActivity) getActivity();
		this.isUpdate = activity.getIsUpdate();
		mEditTextLiveTitle = (EditText) mView.findViewById(R.id.parade_title);
		mDirection = (RadioGroup) mView.findViewById(R.id.parade_direction_RadioGroup);
		mLiveLabels = (RadioGroup) mView.findViewById(R.id.fragment_live_label);
		mParade = (ImageView) mView.findViewById(R.id.live_cover);
		mRelativeLayout = (RelativeLayout) mView.findViewById(R.id.select_time);
		tv_begin = (TextView) mView.findViewById(R.id.release_start_time);
		// This check runs before the listener is attached. onActivityCreated sets the matching
		// direction string.
		mDirection.check(R.id.parade_vertical);

		mRelativeLayout.setOnClickListener(this);
		mParade.setOnClickListener(this);
		mLiveLabels.setOnCheckedChangeListener(this);
		mDirection.setOnCheckedChangeListener(this);
		// The label and direction checks below happen after the listeners are attached, so
		// onCheckedChanged fills mLabelString and mDirectionString from the prefilled room.
		if (isUpdate)
		{	//如果是预告的编辑
			RoomBean roomInfo = activity.getRoomInfo();
			mEditTextLiveTitle.setText(roomInfo.getTitle());
			liveId = roomInfo.getId();
			ImageLoader.getInstance().displayImage(roomInfo.getPosterImg(), mParade);
			beginTime = roomInfo.getStartDate();
			tv_begin.setText(beginTime);
			key=roomInfo.getPosterImg();
			selectTab(roomInfo.getSubtitle());
			mDirection.check("2".equals(roomInfo.getDirection()) ? R.id.parade_landscape : R.id.parade_vertical);
		}

	}

	/**
	 * Maps a stored label text back to its tab; any other text checks nothing, and mLabelString
	 * then stays empty until the user picks a tab.
	 */
	private void selectTab(String intro)
	{
		switch (intro)
		{
		case "娱乐":
			mLiveLabels.check(R.id.tab_11);
			break;
		case "户外":
			mLiveLabels.check(R.id.tab_12);
			break;
		case "大杂烩":
			mLiveLabels.check(R.id.tab_13);
			break;
		}
	}

	/**
	 * 响应按钮点击事件
	 */
	@Override
	public void onClick(View v)
	{
		// btn_ok and btn_cancel exist only inside the time dialog, so these cases assume
		// onTimePicker has already created TimeDialog.
		switch (v.getId())
		{
		case R.id.release_begin:
			onReleaseParade();
			break;

		case R.id.btn_cancel:
			TimeDialog.dismiss();
			break;
		case R.id.select_time:
			onTimePicker();
			break;
		case R.id.live_cover:
			// The same temp name is used for every cover pick, so a new pick replaces the previous
			// temp image.
			coverName = "tempImage0.jpg";
			mImageUtil.showSelectPhotoForm(this, coverName, getActivity());
			break;
		case R.id.btn_ok:
			settingParadeTime();
			TimeDialog.dismiss();
			tv_begin.setText(this.beginTime);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Both radio groups share this listener; their button ids differ, so the id alone tells
		// whether a label or a direction changed.
		switch (checkedId)
		{
		case R.id.tab_11:
			mLabelString = "娱乐";
			break;
		case R.id.tab_12:
			mLabelString = "户外";
			break;
		case R.id.tab_13:
			mLabelString = "大杂烩";
			break;
		case R.id.parade_vertical:
			mDirectionString = "1";
			break;
		case R.id.parade_landscape:
			mDirectionString = "2";
			break;

		default:
			break;
		}
	}

	public void onTimePicker()
	{
		View view = View.inflate(mContext, R.layout.time_picker, null);
		TimeDialog = new Dialog(mContext, R.style.dialog);
		TimeDialog.setContentView(view);
		final TextView btn_ok = (TextView) TimeDialog.findViewById(R.id.btn_ok);
		TextView btn_cancel = (TextView) TimeDialog.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		PickView hour_pv = (PickView) TimeDialog.findViewById(R.id.hour_pv);
		PickView minute_pv = (PickView) TimeDialog.findViewById(R.id.minute_pv);
		PickView day_pv = (PickView) TimeDialog.findViewById(R.id.day_pv);
		List<String> hours = new ArrayList<>();
		List<String> minutes = new ArrayList<>();
		List<String> days = new ArrayList<>();
		days.add("今天");
		days.add("明天");
		days.add("后天");
		for (int i = 0; i < 24; i++)
			hours.add(i < 10 ? "0" + i : "" + i);
		for (int i = 0; i < 60; i++)
			minutes.add(i < 10 ? "0" + i : "" + i);
		hour_pv.setData(hours, hour);
		hour_pv.setOnSelectListener(new PickView.onSelectListener()
		{
			@Override
			public void onSelect(String text)
			{
				hour = Integer.parseInt(text);
			}
		});
		minute_pv.setData(minutes, minute);
		minute_pv.setOnSelectListener(new PickView.onSelectListener()
		{
			@Override
			public void onSelect(String text)
			{
				minute = Integer.parseInt(text);
			}
		});
		// dayOffset (0, 1 or 2) is also the list index, so the dialog reopens
		// on the last picked day.
		day_pv.setData(days, dayOffset);
		day_pv.setOnSelectListener(new PickView.onSelectListener()
		{

			@Override
			public void onSelect(String text)
			{
				if (text.equals("明天"))
				{
					day = today+1;
					dayOffset=1;
				}
				else if (text.equals("今天"))
				{
					day = today;
					dayOffset=0;
				}
				else if (text.equals("后天"))
				{
					day = today+2;
					dayOffset=2;
				}
			}
		});

		Window TimeDialogWindow = TimeDialog.getWindow();
		WindowManager.LayoutParams lp = TimeDialogWindow.getAttributes();

		TimeDialogWindow.setGravity(Gravity.BOTTOM);
		// The dialog spans the full width and half the screen height at the bottom.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = this.getActivity().getWindowManager().getDefaultDisplay().getHeight() / 2;
		TimeDialogWindow.setAttributes(lp);
		TimeDialog.setCanceledOnTouchOutside(true);
		TimeDialog.show();
	}

	/**
	 * Each call rebuilds the date from the snapshot plus dayOffset rather than from the last
	 * result, so repeated OKs never push the day further ahead. Example: today 30 in a 30-day
	 * month 4 with dayOffset 2 gives day 32, which swapDays turns into day 2 of month 5, for
	 * year-05-02 hh:mm:00.
	 */
	private void settingParadeTime()
	{
		year = thisYear;
		month = thisMonth;
		day = today + dayOffset;
		swapDays();
		String m = "";
		String d = "";
		String h = "";
		String mi = "";
		if (month < 10)
		{
			m = "0" + month;
		}
		else
		{
			m = "" + month;
		}

		if (day < 10)
		{
			d = "0" + day;
		}
		else
		{
			d = "" + day;
		}

		if (hour < 10)
		{
			h = "0" + hour;
		}
		else
		{
			h = "" + hour;
		}

		if (minute < 10)
		{
			mi = "0" + minute;
		}
		else
		{
			mi = "" + minute;
		}
		// start_date holds only month, day, hour and minute; beginTime adds the year in front and
		// seconds fixed at 00.
		this.start_date = m + "-" + d + " " + h + ":" + mi;
		this.beginTime = year + "-" + this.start_date + ":00";
	}

	public void onReleaseParade()
	{
		// Checks run in order (title, label, time, cover), and only the first missing item is
		// reported.
		mTitleString = mEditTextLiveTitle.getText().toString().trim();
		if (TextUtils.isEmpty(mTitleString))
		{// 判断是否输入直播的标题
			AppMessage.makeAlertText(getActivity(), getString(R.string.TEXT_EMPTY_TITLE)).show();
		}
		else if (TextUtils.isEmpty(mLabelString))
		{// 判断是否选择标签
			AppMessage.makeAlertText(getActivity(), getString(R.string.TEXT_EMPTY_LABEL)).show();
		}
		else if (TextUtils.isEmpty(this.beginTime))
		{
			AppMessage.makeAlertText(getActivity(), getString(R.string.TEXT_EMPTY_TIME)).show();
		}
		else if (App.isSameDrawable(mParade, R.drawable.icon_cover_bg))
		{
			AppMessage.makeAlertText(getActivity(), getString(R.string.TEXT_EMPTY_COVER)).show();
		}
		else
		{
			sendParadeToMyServer();
			// The activity finishes straight after the request is queued, without waiting for the
			// reply.
			getActivity().finish();
		}
	}

	// 闰年的判断
	private boolean isLeapYear()
	{
		// Gregorian rule: divisible by 4 and not by 100, or divisible by 400.
		if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Rolls an overflowing day into the next month and the month into the next year. Example: day
	 * 33 in month 12 becomes day 2, month 13, and then month 1 of year plus one. Nothing changes
	 * when dayOffset is 0.
	 */
	public void swapDays()
	{
		if (dayOffset != 0)
		{
			// Indexed by month number 1 to 12; slot 0 is padding so month can index directly.
			int Days[] = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
			if (isLeapYear())
			{
				Days[2] = 29;
			}

			if (day == 0)
			{
				month--;
				day = Days[month];
			}
			else if (day > Days[month])
			{
				day = day - Days[month];
				month++;
			}
			if (month == 0)
			{
				year--;
				month = 12;
			}
			else if (month == 13)
			{
				month = 1;
				year++;
			}
		}
	}

	/*****************************************
	 * 剪切预告大图
	 **********************************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		
		case 11://相机返回的结果
			// A cancelled camera or gallery step leaves the cover unchanged; the crop step goes on
			// only on RESULT_OK.
			if (resultCode != Activity.RESULT_CANCELED) {// 只有当有数据返回的时候执行截图代码
				// Any result other than RESULT_CANCELED starts the crop on ImageConstant.imageUri.
				mImageUtil.beginCrop(this, ImageConstant.imageUri);
			}
			break;
		case 13: // 手机相册
			if (resultCode != Activity.RESULT_CANCELED)
			{
				// For a gallery pick, the chosen image's URI comes from the result intent's data.
				Uri origin = data.getData();
				// 得到原始的图片后开始裁剪
				mImageUtil.beginCrop(this, origin);
			}
			break;
		case 6709: // 裁剪后的
			if (resultCode == Activity.RESULT_OK) // 只有 RESULT_OK 带回裁剪结果，出错时没有
			{
				Uri imageUri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				// The cropped image is copied to mImagePath first, and that same local file is
				// what gets uploaded.
				ImageUtil.saveImageFromUri(imageUri.toString(), mImagePath);

				ImageUtil.sendImageToServer(mSelfUserInfo.getId(), mImagePath, "parade", new RequestCallback<String>()
				{
					@Override
					public void onSuccess(String t)
					{
						// The cover view is updated only once the upload succeeds, so the shown
						// cover always matches the key that will be sent.
						key = t;
						ImageUtil.displayImage(mImageUri, mParade, null);
						// Both ImageLoader caches are cleared because the fixed per-user path
						// means older copies would be stored under the same URI.
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().clearDiskCache();
					}
				});
			}
			break;

		}
	}

	private void sendParadeToMyServer()
	{
		Map<String, String> params = new HashMap<>();
		params.put("access-token", mSelfUserInfo.getAuthmark());
		// The status is always sent as 2 for a scheduled broadcast; liveId is added only when
		// editing, which tells the server which broadcast to update.
		params.put("status", "2");
		params.put("posterImg", key);
		params.put("title", this.mTitleString);
		params.put("subtitle", this.mLabelString);
		params.put("startDate", this.beginTime);
		params.put("direction", this.mDirectionString);
		if (this.isUpdate)
		{
			params.put("liveId", this.liveId);

		}
		App.mHttpHandle.startLive(params, new RequestCallback<JSONObject>()
		{
			@Override
			public void onSuccess(JSONObject arg)
			{
				try
				{
					String code = arg.getString("code");
					if ("10000".equals(code))
					{
						// The application context is used because the activity is already
						// finishing when this reply arrives. Any code other than 10000 shows the
						// error toast, and a reply with no code only prints the exception and
						// shows no toast.
						ToastUtil.showToast(App.mContext.getString(R.string.TEXT_PARADE_SUCC));
					}
					else
					{
						ToastUtil.showToast(App.mContext.getString(R.string.TEXT_PARADE_ERROR));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

}
