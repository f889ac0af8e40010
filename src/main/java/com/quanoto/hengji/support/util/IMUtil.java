/*
 * Wraps the Tencent IM SDK for live rooms: it logs the user in, creates or joins a room's group,
 * sends text and custom control messages, and turns incoming messages into IMGroupMessage lists
 * for a UI Handler. One shared instance holds the current room's conversation, RoomBean, Handler
 * and listener. joinIMGroup (or initTIMGroup) must run before any send, and onDestroy clears that
 * state when the room is left. Results reach the Handler by what code: 1 for a room closed by its
 * creator, 3 for a message list, 4 for member profiles, 5 for a member count and 6 for a gift
 * payload. Custom messages carry a type code, optionally followed by '&' and data.
 */
package com.quanoto.hengji.support.util;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.IMGroupMessage;
import com.quanoto.hengji.bean.RoomBean;
import com.quanoto.hengji.bean.UserBean;
import com.quanoto.hengji.bean.UserSecurity;
import com.quanoto.hengji.global.App;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupMemberSuccV2;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IMUtil {

    public final static String M_EXTFIELD1 = "m_extfield1";
    public final static String M_EXTFIELD2 = "m_extfield2";
    public final static String M_EXTFIELD3 = "m_extfield3";
    public final static String M_EXTFIELD4 = "m_extfield4";
    public final static String M_EXTFIELD5 = "m_extfield5";

    public final static String IM_MSG_TYPE_1 = "1"; // 进入房间
    public final static String IM_MSG_TYPE_2 = "2"; // 离开房间
    public final static String IM_MSG_TYPE_3 = "3"; // 关闭直播间
    public final static String IM_MSG_TYPE_4 = "4"; // 消息类型为4，特效礼物类型，后面添加&礼物ID

    private static String TAG = IMUtil.class.getSimpleName();

    private static final String APP_ID_AT_3RD = "YOUR_APP_ID_AT_3RD";
    private static final int SDK_APP_ID = 0;

    /**
     * Created lazily by getInstance. Because every caller shares this instance, the room fields
     * below describe only one room at a time.
     */
    private static IMUtil mIMUtil = null;

    /**
     * Set by initTIMGroup and cleared by onDestroy. sendMessage, sendRedPacketMessage and the
     * listener all read it, so sends need initTIMGroup to have run first.
     */
    private TIMConversation mConversation = null;
    /**
     * The current room. The member filter, the creator check on close messages and quitIMGroup all
     * read it.
     */
    private RoomBean mRoomBean = null;
    /**
     * Receives every result this class posts. It is kept after onDestroy, which only drops its
     * pending messages.
     */
    private Handler mHandler;
    /**
     * Kept so the same listener object can be removed on re-init or onDestroy. Without it, a
     * second registration would deliver each message twice.
     */
    private TIMMessageListener mMessageListener;

    private IMUtil() {

    }

    /**
     * Returns the one shared instance, creating it on first use.
     */
    public static IMUtil getInstance() {
        if (mIMUtil == null) {
            mIMUtil = new IMUtil();
        }
        return mIMUtil;
    }

    /**
     * 是否登录IM
     */
    public boolean isLoginIM(String userId) {

        TIMManager.getInstance().getLoginUser();
        return true;
    }

    /**
     * 登录IM
     */
    public void loginIM(final UserSecurity userSecurity) {
        // Login goes ahead only when isLoginIM reports true. The account type and identifier come
        // from the UserBean inside userSecurity, and the signature comes from userSecurity itself.
        if (isLoginIM(userSecurity.getId())) {
            TIMUser user = new TIMUser();

            UserBean userInfo = userSecurity.getUser();

            user.setAccountType(userInfo.getType());
            user.setAppIdAt3rd(APP_ID_AT_3RD);
            user.setIdentifier(userInfo.getId());

            TIMManager.getInstance().login(SDK_APP_ID, user, userSecurity.getUserSig(), new TIMCallBack() {
                @Override
                public void onSuccess() {
                    // Only after a successful login are the nickname and avatar pushed to the IM
                    // profile. Doing it earlier would go to a session that does not exist yet.
                    setNickName(userSecurity.getUser().getNickName());

                    setFaceUrl(userSecurity.getUser().getHeadImage());
                }

                @Override
                public void onError(int code, String desc) {
                    // A failed login is only logged. No retry happens, and the caller is not told.
                    LogUtil.e(TAG, "login failed. code: " + code + " errmsg: " + desc);
                }
            });
        }
    }


    /***
     * 设置昵称
     */
    public void setNickName(String nickName) {
        // The result is only logged, so callers cannot tell whether the nickname was stored.
        TIMFriendshipManager.getInstance().setNickName(nickName, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                LogUtil.e(TAG, "setNickName failed: " + code + " desc");
            }

            @Override
            public void onSuccess() {
                LogUtil.e(TAG, "setNickName succ");
            }
        });
    }


    public void setFaceUrl(String faceUrl) {
        // Like setNickName, the outcome is only logged.
        TIMFriendshipManager.getInstance().setFaceUrl(faceUrl, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                LogUtil.e(TAG, "setFaceUrl failed: " + code + " desc");
            }

            @Override
            public void onSuccess() {
                LogUtil.e(TAG, "setFaceUrl succ");
            }
        });
    }


    /**
     * 设置群成员自定义信息
     */
    public void modifyGroupMemberInfoSetCustomInfo(String groupId, String identifier, String key, byte[] value) {
        // Forwards to the SDK for the given group and member. Failure is logged with its code and
        // text, and nothing reaches the Handler.
        TIMGroupManager.getInstance().modifyGroupMemberInfoSetCustomInfo(groupId, identifier, key, value, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, i + "----" + s);
            }

            @Override
            public void onSuccess() {
                LogUtil.e(TAG, "onSuccess");

            }
        });

    }

    public void createAVChatGroup(String groupName) {
        // The Intent is built before the request so both callbacks fill in and broadcast the same
        // object under the "createAvChatAction" action.
        final Intent mIntent = new Intent();
        mIntent.setAction("createAvChatAction");
        TIMGroupManager.getInstance().createAVChatroomGroup(groupName, new TIMValueCallBack<String>() {
            @Override
            public void onError(int i, String s) {
                Toast.makeText(App.mContext, R.string.TEXT_CREATE_GROUP_FAIL, Toast.LENGTH_SHORT).show();
                // The same broadcast fires on failure too, with an empty groupId, so receivers
                // stop there.
                mIntent.putExtra("groupId", "");
                LocalBroadcastManager.getInstance(App.mContext).sendBroadcast(mIntent);
            }

            @Override
            public void onSuccess(String s) {
                // On success, the new group id from the SDK is the payload that receivers read as
                // "groupId".
                mIntent.putExtra("groupId", s);
                LocalBroadcastManager.getInstance(App.mContext).sendBroadcast(mIntent);
            }
        });
    }

    public void initTIMGroup(RoomBean roomBean, TIMMessageListener timMessageListener, Handler handler) {
        // Room and Handler are stored before anything else because the listener and later sends
        // read them.
        this.mRoomBean = roomBean;
        mHandler = handler;

        // 创建IMConversation
        mConversation = TIMManager.getInstance().getConversation(
                TIMConversationType.Group,  //会话类型：群聊
                mRoomBean.getGroupId()); //群ID
        // 注册消息监听
        // 重连时 joinIMGroup 会再走到这里：先注销上一个监听，每条消息只处理一次
        TIMManager.getInstance().removeMessageListener(mMessageListener);
        // Remembering the new listener lets the next initTIMGroup or onDestroy remove it.
        mMessageListener = timMessageListener;
        TIMManager.getInstance().addMessageListener(timMessageListener);

        App mApp = (App) App.mContext;
        // Only non-creators announce themselves with a type 1 message. This runs after the
        // conversation exists, so the send has a target.
        if (!mApp.isCreator()) {
            sendJoinGroupMsg();
        }

    }

    /**
     * Each call returns a new inner-class listener. It reads this singleton's current fields, not
     * a snapshot of them.
     */
    public TIMMessageListenerUtil getTIMMessageListener() {
        return new TIMMessageListenerUtil();
    }

    /**
     * The group state is set up after the join request answers. On failure the room still gets
     * its conversation and listener, so sends fail through their callbacks, and a toast tells the
     * user.
     */
    public void joinIMGroup(final RoomBean roomBean, final TIMMessageListener timMessageListener, final Handler handler) {
        // The Handler is set at once, before the join request answers, and initTIMGroup sets it
        // again.
        mHandler = handler;

        TIMGroupManager mTIMGroupManager = TIMGroupManager.getInstance();
        mTIMGroupManager.applyJoinGroup(roomBean.getGroupId(), App.mContext.getString(R.string.apply_join) + roomBean.getGroupId(), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Toast.makeText(App.mContext, R.string.TEXT_JOIN_GROUP_FAIL, Toast.LENGTH_SHORT).show();
                initTIMGroup(roomBean, timMessageListener, handler);
            }

            @Override
            public void onSuccess() {
                initTIMGroup(roomBean, timMessageListener, handler);

                // Only a successful join loads the member count and first member list. After a
                // failed join, those Handler codes stay quiet until a join or leave message
                // triggers a refresh.
                getGroupTotalNum(roomBean.getGroupId());

                getGroupMembers(roomBean.getGroupId(), 0L);
            }
        });
    }

    /**
     * 获取群人数
     */
    public void getGroupTotalNum(String groupId) {
        TIMGroupManager mTIMGroupManager = TIMGroupManager.getInstance();
        mTIMGroupManager.getGroupDetailInfo(Collections.singletonList(groupId), new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfo> timGroupDetailInfos) {
                if (timGroupDetailInfos != null && timGroupDetailInfos.size() > 0) {
                    // Uses only the first detail entry and posts one less than its member number
                    // on code 5. For example, 11 members gives 10. Errors post nothing.
                    long total = timGroupDetailInfos.get(0).getMemberNum() - 1L;
                    mHandler.obtainMessage(5, total).sendToTarget();
                }
            }
        });
    }

    /**
     * 获取群成员
     */
    public void getGroupMembers(String groupId, long next) {
        // Passes 256L, no custom list and the paging value next. The callers here always pass 0L,
        // and the result's paging data is not read.
        TIMGroupManager.getInstance().getGroupMembersV2(groupId, 256L, null, next, new TIMValueCallBack<TIMGroupMemberSuccV2>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(TIMGroupMemberSuccV2 timGroupMemberSuccV2) {
                if (timGroupMemberSuccV2 != null) {
                    List<TIMGroupMemberInfo> memberInfoList = timGroupMemberSuccV2.getMemberInfoList();
                    if (memberInfoList != null) {
                        List<String> users = new ArrayList<>();
                        for (TIMGroupMemberInfo mTIMGroupMemberInfo : memberInfoList) {

                            // 排除房间创建者
                            if (mRoomBean != null && !mRoomBean.getUser().getId().equals(mTIMGroupMemberInfo.getUser())) {
                                users.add(mTIMGroupMemberInfo.getUser());
                            }
                        }

                        // Each page result leads to exactly one Handler post on code 4, either an
                        // empty list or the profiles, except when the profile lookup fails.
                        getUsersProfile(users);
                    }
                }

            }
        });
    }

    /**
     * 获取群成员信息
     */
    public void getUsersProfile(List<String> users) {
        // An empty or null list skips the SDK call and posts an empty list on code 4 at once, so
        // the UI can clear its member view.
        if (users == null || users.size() == 0) {
            mHandler.obtainMessage(4, new ArrayList()).sendToTarget();
            return;
        }
        TIMFriendshipManager.getInstance().getUsersProfile(users, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                // On error nothing reaches the Handler, so the UI keeps its previous member list.
                Log.e(TAG, "getFriendsProfile failed: " + code + " desc");
            }

            @Override
            public void onSuccess(List<TIMUserProfile> result) {
                // Profiles are posted in the order the SDK returns them.
                mHandler.obtainMessage(4, result).sendToTarget();
            }
        });
    }

    /**
     * 发送进入直播间消息
     */
    public void sendJoinGroupMsg() {
        sendCustomMessage(IM_MSG_TYPE_1, null);
    }

    /**
     * 发送退出直播间消息
     */
    public void sendLeaveGroupMsg() {
        App mApp = (App) App.mContext;

        // The room creator's leave closes the room for everyone with type 3. Anyone else sends
        // type 2.
        if (mApp.isCreator()) {
            // 关闭直播间
            sendCustomMessage(IM_MSG_TYPE_3, null);
        } else {
            // 离开直播间
            sendCustomMessage(IM_MSG_TYPE_2, null);
        }
    }

    /**
     * 特效礼物的消息
     */
    public void sendPropMessage(String id) {
        // The gift id becomes the data part. For example, id "17" gives the payload "4&17".
        sendCustomMessage(IM_MSG_TYPE_4, id);
    }

    /**
     * 发送文字消息
     */
    public void sendTextMessage(String data) {
        TIMMessage mTIMMessage = new TIMMessage();

        //创建文本消息element并添加到消息内
        TIMTextElem textElem = new TIMTextElem();
        textElem.setText(data);
        // The message is sent only when adding the element returns 0.
        if (mTIMMessage.addElement(textElem) == 0) {
            sendMessage(mTIMMessage);
        }
    }

    public void sendCustomMessage(String type, String data) {
        String msg = type;
        // Data is appended only when it is non-empty. For example, type "4" with data "17" gives
        // "4&17", while type "1" with null gives "1".
        if (data != null && data.length() > 0) {
            msg = msg + "&" + data;
        }

        TIMMessage mTIMMessage = new TIMMessage();

        TIMCustomElem elem = new TIMCustomElem();
        // getBytes uses the platform default charset. The listener decodes as UTF-8, so the two
        // agree on Android, where the default is UTF-8.
        elem.setData(msg.getBytes());
        elem.setDesc("0");

        // A return of 1 from addElement drops the message silently.
        if (1 == mTIMMessage.addElement(elem)) {
            return;
        }

        // A close message (type 3) goes through sendRedPacketMessage, whose callback posts
        // nothing. Every other type goes through sendMessage, which also echoes the sent message
        // to the Handler.
        if (IM_MSG_TYPE_3.equals(type)) {
            sendRedPacketMessage(mTIMMessage);
        } else {
            sendMessage(mTIMMessage);
        }
    }

    private void sendMessage(TIMMessage mTIMMessage) {
        mConversation.sendMessage(mTIMMessage, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                Log.d(TAG, "send message failed. code: " + i + " errmsg: " + s);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                Log.e(TAG, "SendMsg ok");

                // The echo fills sender fields from the locally stored UserSecurity, not from the
                // message, so the UI shows the local user as the author. This holds even when the
                // list is empty; it is still posted on code 3.
                List<IMGroupMessage> messages = new ArrayList<>();
                for (int j = 0; j < msg.getElementCount(); j++) {
                    if (msg.getElement(j) != null) {
                        TIMElem elem = msg.getElement(j);
                        IMGroupMessage message = new IMGroupMessage();
                        message.setElem(elem);
                        message.setSelf(msg.isSelf());
                        message.setTime(msg.timestamp());
                        message.setType(msg.getConversation().getType());
                        App mApp = (App) App.mContext;
                        UserSecurity mUserSecurity = mApp.getUserSecurity();

                        message.setAccountId(mUserSecurity.getId());
                        message.setNickname(mUserSecurity.getUser().getNickName());
                        message.setFaceUrl(mUserSecurity.getUser().getHeadImage());
                        message.setStatus(msg.status());
                        messages.add(message);
                    }
                }
                mHandler.obtainMessage(3, messages).sendToTarget();
            }
        });
    }

    private void sendRedPacketMessage(TIMMessage mTIMMessage) {
        // Success and failure are only logged here. The room-close flow does not wait for
        // delivery.
        mConversation.sendRedPacketMessage(mTIMMessage, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                Log.d("发送消息", "send message failed. code: " + i + " errmsg: " + s);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                Log.e("发送消息", "SendMsg ok");
            }
        });
    }

    private void sendLikeMessage(TIMMessage mTIMMessage) {
        // Same path as sendRedPacketMessage, but using the conversation's like-message send, and
        // its outcome is only logged.
        mConversation.sendLikeMessage(mTIMMessage, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                Log.d("发送消息", "send likeMessage failed. code: " + i + " errmsg: " + s);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                Log.e("发送消息", "SendMsg ok");
            }
        });
    }


    /**
     * 直播间自己退出
     */
    public void quitIMGroup() {
        // Reads mRoomBean, so it must be called before onDestroy, which clears it. The result is
        // ignored.
        TIMGroupManager.getInstance().quitGroup(mRoomBean.getGroupId(), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    public void onDestroy() {
        // 离开房间时注销消息监听，否则下一个房间的消息会被处理两次
        TIMManager.getInstance().removeMessageListener(mMessageListener);
        // Clearing the conversation makes the listener return false for any late message, and it
        // makes sends fail until the next initTIMGroup.
        mConversation = null;
        mRoomBean = null;
        if (mHandler != null) {
            // Drops pending Handler posts so a closed screen does not handle stale results. SDK
            // callbacks that answer later still post to this Handler.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * As an inner class, it reads the outer singleton's conversation, room and Handler each time a
     * batch arrives.
     */
    public class TIMMessageListenerUtil implements TIMMessageListener {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            boolean refresh = false;
            // After onDestroy, batches are ignored and false is returned. A non-null conversation
            // implies initTIMGroup set mRoomBean too.
            if (mConversation == null || mRoomBean.getGroupId() == null) {
                return false;
            }

            if (msgs != null && msgs.size() > 0) {
                // 消息已读
                mConversation.setReadMessage(msgs.get(0));
            }

            // Collects displayable elements from the whole batch. Each element of each message
            // becomes its own IMGroupMessage.
            List<IMGroupMessage> messages = new ArrayList<>();
            for (TIMMessage currMsg : msgs) {
                for (int j = 0; j < currMsg.getElementCount(); j++) {
                    //获取当前元素
                    if (currMsg.getElement(j) != null) {
                        //获取当前元素
                        TIMElem elem = currMsg.getElement(j);

                        //获取当前元素类型
                        TIMElemType elemType = elem.getType();

                        IMGroupMessage message = new IMGroupMessage();
                        message.setElem(elem);
                        message.setSelf(currMsg.isSelf());
                        message.setTime(currMsg.timestamp());
                        message.setType(currMsg.getConversation().getType());

                        // 没有发送者资料的消息不显示
                        if (currMsg.getSenderProfile() != null) {
                            // Sender fields come from the message's own profile, unlike the local
                            // echo in sendMessage.
                            message.setAccountId(currMsg.getSenderProfile().getIdentifier());
                            message.setNickname(currMsg.getSenderProfile().getNickName());
                            message.setFaceUrl(currMsg.getSenderProfile().getFaceUrl());

                            if (elemType == TIMElemType.Custom) {
                                //处理自定义消息
                                TIMCustomElem customElem = (TIMCustomElem) elem;
                                try {
                                    String customText = new String(customElem.getData(), "utf-8");
                                    Log.e("自定义消息", customText);

                                    // Splitting on '&' separates type from data. For example,
                                    // "4&17" gives ["4", "17"], and "1" gives ["1"].
                                    String[] datas = customText.split("&");

                                    String type = datas[0];

                                    if (type != null) {
                                        if (IM_MSG_TYPE_1.equals(type)) {
                                            // 进入房间
                                            refresh = true;
                                        } else if (IM_MSG_TYPE_2.equals(type)) {
                                            // 离开房间
                                            refresh = true;
                                            // A leave message sets refresh but is not displayed.
                                            continue;
                                        } else if (IM_MSG_TYPE_3.equals(type)) {
                                            // 关闭房间，仅接受房间创建者发出的消息
                                            if (mRoomBean.getUser() == null
                                                    || !mRoomBean.getUser().getId().equals(currMsg.getSenderProfile().getIdentifier())) {
                                                // A close message from anyone other than the room's
                                                // user is ignored, as are all close messages when
                                                // the room has no user.
                                                continue;
                                            }
                                            // A valid close posts code 1 and returns at once.
                                            // Messages already collected in this batch are
                                            // discarded, and no refresh runs.
                                            mHandler.obtainMessage(1).sendToTarget();
                                            return false;
                                        } else if (IM_MSG_TYPE_4.equals(type)) {
                                            // 特效礼物
                                            mHandler.obtainMessage(6, datas).sendToTarget();
                                        } else {
                                            // Unknown custom types are neither displayed nor acted
                                            // on.
                                            continue;
                                        }
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    // An element whose bytes cannot be decoded is skipped, and the
                                    // rest of the batch continues.
                                    continue;
                                }
                            }

                            // Text and other non-custom elements reach this point unchanged, as do
                            // join and gift messages.
                            message.setStatus(currMsg.status());

                            messages.add(message);
                        }
                    }
                }
            }

            // Code 3 is posted only when something is displayable. For example, a batch of one
            // text and one leave message posts one item.
            if (messages.size() > 0) {
                mHandler.obtainMessage(3, messages).sendToTarget();
            }

            // Any number of join or leave messages in a batch cause a single refresh of the member
            // count and the first page of members.
            if (refresh) {
                // 刷新在线人数
                getGroupTotalNum(mRoomBean.getGroupId());

                // 刷新人员
                getGroupMembers(mRoomBean.getGroupId(), 0L);
            }

            return true;
        }

    }
}
