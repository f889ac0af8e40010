/*
 * Shows a list of RoomBean rooms as cards and turns taps on them into actions. onBindViewHolder
 * fills each SplashHolder and tags the cover with its holder and the head image with its room.
 * coverOnClick reads the tag and stores the room in mRoomBean and the holder in mHolder. A live
 * room then triggers a Tencent IM login and opens Av2Activity; any other room shows a follow
 * popup. The adapter's own onClick handles the head image and both popup buttons. Cover and head
 * taps do nothing when the signed-in user hosts the room.
 */
package com.quanoto.hengji.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.RoomBean;
import com.quanoto.hengji.bean.UserBean;
import com.quanoto.hengji.bean.UserSecurity;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.global.ImageLoaderOptions;
import com.quanoto.hengji.support.util.FollowUtil;
import com.quanoto.hengji.support.util.ImageUtil;
import com.quanoto.hengji.support.util.LogUtil;
import com.quanoto.hengji.support.util.Util;
import com.quanoto.hengji.ui.activity.Av2Activity;
import com.quanoto.hengji.ui.activity.OtherPersonActivity;
import com.quanoto.hengji.ui.adapter.holder.SplashHolder;
import com.quanoto.hengji.widget.AppMessage.AppMessage;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SplashAdapter extends RecyclerView.Adapter<SplashHolder> implements View.OnClickListener {

    private static final String TAG = SplashAdapter.class.getSimpleName();
    // IM SDK AppId
    private static final int SDK_APPID = 0;
    /**
     * Holds the Activity passed in; createRoom casts it back to Activity for AppMessage alerts.
     */
    private Context mContext;
    /**
     * Backing list held by reference; getItemCount treats null as an empty list.
     */
    private ArrayList<RoomBean> mRoomList;
    /**
     * Holder of the most recently tapped cover; followUser changes the type icon on this holder
     * after a follow change.
     */
    private SplashHolder mHolder;
    /**
     * Room of the most recently tapped cover. The popup's OK button and the IM login success
     * callback both read it.
     */
    private RoomBean mRoomBean;
    /**
     * Set again from App on every bind. It holds user ids that are compared with a room host's id
     * to pick the booking icon and the popup hint.
     */
    private List<String> mFollowList;
    /**
     * Only one popup is tracked at a time. It is set to null after each dismissal, so later null
     * checks skip a second dismiss.
     */
    private PopupWindow mPopupWindow;
    /**
     * Set when the popup opens: true means the host is already followed, and OK will unfollow.
     */
    private boolean mIsFollow;
    private App mApp;

    public SplashAdapter(Activity context, ArrayList<RoomBean> roomList) {
        mContext = context;
        mRoomList = roomList;
        // The application context must be the App subclass, or this cast throws.
        mApp = (App) mContext.getApplicationContext();
    }

    @Override
    public SplashHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_splash, parent, false);
        CardView card = (CardView) view.findViewById(R.id.splash_item_room);
        // setElevation only exists from API 21, so both card styles are applied only on 21 and up.
        if (Build.VERSION.SDK_INT >= 21) {
            card.setElevation(20f);
            card.setRadius(20f);
        }
        return new SplashHolder(view);
    }

    @Override
    public void onBindViewHolder(final SplashHolder holder, int position) {
        // Read on every bind so that follow changes made elsewhere show up when a card is rebound.
        mFollowList = mApp.getFollowList();
        RoomBean roomBean = mRoomList.get(position);
        ImageUtil.displayImage(roomBean.getPosterImg().trim(), holder.mLive_cover, ImageLoaderOptions.fadein);
        ImageUtil.displayImage(roomBean.getUser().getHeadImage(), holder.mLive_headImage, ImageLoaderOptions.headImage);
        holder.mLive_title.setText(roomBean.getTitle());
        holder.mLive_nickName.setText(roomBean.getUser().getNickName());
        holder.mLive_label.setText(roomBean.getSubtitle());

        // Status "1" shows the live icon and clears the date; "2" shows a booking icon and the
        // start time. Any other value clears both, so a recycled holder keeps neither from its
        // previous room.
        switch (roomBean.getStatus()) {
            case "1":
                holder.mLive_type.setImageResource(R.drawable.icon_live_going);
                holder.mLive_date.setText("");
                break;
            case "2":
                holder.mLive_type.setImageResource(R.drawable.icon_live_bespeak_no);
                // For a scheduled room, a followed host switches the icon to the booked variant.
                // followUser later flips this same icon after a follow or unfollow.
                if (mFollowList.contains(roomBean.getUser().getId())) {
                    holder.mLive_type.setImageResource(R.drawable.icon_live_bespeak_yes);
                }
                holder.mLive_date.setTextColor(ContextCompat.getColor(mContext, R.color.colorOrange));
                holder.mLive_date.setText(roomBean.getStartbjStr());
                break;
            default:
                holder.mLive_type.setImageDrawable(null);
                holder.mLive_date.setText("");
                break;
        }

        // The cover carries its holder, so coverOnClick can look up the holder's current adapter
        // position at tap time. The head image carries the room directly.
        holder.mLive_cover.setTag(holder);
        holder.mLive_headImage.setTag(roomBean);

        // Cover taps go to the coverOnClick field. Head taps go to this adapter's onClick, which
        // dispatches by view id.
        holder.mLive_cover.setOnClickListener(coverOnClick);
        holder.mLive_headImage.setOnClickListener(this);


    }

    @Override
    public int getItemCount() {
        return mRoomList == null ? 0 : mRoomList.size();
    }

    @Override
    public void onClick(View v) {
        // The head image opens the host's profile, cancel only closes the popup, and OK follows or
        // unfollows the host of mRoomBean. The signed-in user's authmark is used as the access
        // token.
        switch (v.getId()) {

            case R.id.splash_item_headImage:
                RoomBean info = (RoomBean) v.getTag();
                if (!isOwnProgram(info)) {
                    ShowPersonalInfo(info);
                }
                break;

            case R.id.splash_popupWindow_cancel:
                mPopupWindow.dismiss();
                mPopupWindow = null;
                break;
            case R.id.splash_popupWindow_ok:
                // Both the id and mIsFollow come from state set by the last cover tap, so this
                // branch relies on showInitPopupWindow having run first.
                String id = mRoomBean.getUser().getId();
                String account = mApp.getUserSecurity().getAuthmark();
                followUser(mIsFollow, account, id);
                mPopupWindow.dismiss();
                mPopupWindow = null;
                break;
        }
    }

    /**
     * 处理cover点击事件
     */
    private View.OnClickListener coverOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mHolder = (SplashHolder) v.getTag();
            // getAdapterPosition gives the holder's current place in the list, for example after
            // an item above it is removed, rather than the position it was bound at.
            int position = mHolder.getAdapterPosition();
            mRoomBean = mRoomList.get(position);
            // Status "1" means live and joins the room; every other status, including "2", opens
            // the follow popup instead.
            if ("1".equals(mRoomBean.getStatus())) {
                if (!isOwnProgram(mRoomBean)) {
                    // Clears the App's creator flag before joining as a viewer.
                    mApp.setCreator(false);
                    createRoom();
                }
            } else {
                if (!isOwnProgram(mRoomBean)) {
                    showInitPopupWindow(v);
                }
            }
        }
    };


    /**
     * isFollow true unfollows and resets the icon to the unbooked image; false follows and sets
     * the booked image. The icon belongs to mHolder, the card tapped last.
     */
    private void followUser(boolean isFollow, String account, String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access-token", account);
        params.put("followUid", id);
        if (isFollow) {
            FollowUtil.unFollowUser(params, mHolder.mLive_type, R.drawable.icon_live_bespeak_no);
        } else {
            FollowUtil.followUser(params, mHolder.mLive_type, R.drawable.icon_live_bespeak_yes);
        }

    }

    /**
     * 创建直播间
     */
    private void createRoom() {
        // With no network only an alert appears and no login is attempted. Otherwise the entering
        // alert stays visible until login success cancels all messages.
        if (Util.isNetworkAvailable(mContext)) {
            AppMessage.makeAlertText((Activity) mContext, mContext.getString(R.string.TEXT_IS_ENTERING)).show();
            loginIM();
        } else {
            AppMessage.makeAlertText((Activity) mContext, mContext.getString(R.string.TEXT_NETWORK_ERROR)).show();
        }
    }

    /**
     * Initialises the IM SDK, builds a TIMUser from the stored user's type and id, and logs in
     * with the stored user signature. On success it opens Av2Activity for whatever mRoomBean holds
     * when the callback runs. Errors are only logged, and the entering alert is left showing.
     */
    private void loginIM() {
        // 登录之前要初始IMSDK
        TIMManager.getInstance().init(mApp);
        TIMUser user = new TIMUser();
        // 得到个人信息
        UserBean userInfo = mApp.getUserSecurity().getUser();
        user.setAccountType(userInfo.getType());

        user.setAppIdAt3rd("YOUR_APP_ID_AT_3RD");
        user.setIdentifier(userInfo.getId());

        // TIM登录
        TIMManager.getInstance().login(
                SDK_APPID,
                user,
                mApp.getUserSecurity().getUserSig(),    //用户帐号签名
                new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        LogUtil.e(TAG, "login failed. code: " + code + " errmsg: " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        LogUtil.e(TAG, "login succ");
                        //之前使用 AppMessage 提示正在进入直播间，现在登陆成功后直接关闭 AppMessage
                        AppMessage.cancelAll();
                        Av2Activity.startActivity(mRoomBean);
                    }
                });

    }

    /**
     * ShowPersonalinfo
     */
    private void ShowPersonalInfo(RoomBean info) {
        // The host's UserBean travels under the person_info extra key.
        Intent intent = new Intent(mContext, OtherPersonActivity.class);
        intent.putExtra("person_info", info.getUser());
        mContext.startActivity(intent);
    }

    /**
     * 是否是用户自己的节目
     */
    private boolean isOwnProgram(RoomBean roomBean) {
        UserSecurity userSecurity = mApp.getUserSecurity();
        // Own program means the signed-in user's id string equals the host's id string.
        return userSecurity.getId().equals(roomBean.getUser().getId());
    }


    /**
     * 显示PopupWindow
     */
    private void showInitPopupWindow(View parent) {

        // mIsFollow is fixed here and read later by the OK button. The hint keeps its layout text
        // for a followed host and switches to the follow prompt otherwise.
        String id = mRoomBean.getUser().getId();
        mIsFollow = mFollowList.contains(id);
        View popupWindowView = View.inflate(mContext, R.layout.splash_popupwindow, null);
        TextView cancel = (TextView) popupWindowView.findViewById(R.id.splash_popupWindow_cancel);
        TextView ok = (TextView) popupWindowView.findViewById(R.id.splash_popupWindow_ok);
        TextView hint = (TextView) popupWindowView.findViewById(R.id.splash_popupWindow_hint);
        if (!mIsFollow) {
            hint.setText(R.string.follow_user);
        }
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // A focusable full-screen window. The background drawable lets it respond to outside
        // touches and the back key.
        mPopupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Appears at bottom gravity in the window of the tapped cover.
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        // 触摸弹窗空白处时关闭弹窗，返回 false 不消费事件
        popupWindowView.setOnTouchListener((View v, MotionEvent event) -> {
            // The check avoids dismissing a popup that a button has already closed and cleared.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
            return false;
        });
    }
}
