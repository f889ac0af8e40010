/*
 * Receives JPush broadcasts and acts only on custom messages. It parses the message JSON into a
 * MessageBean and stores it through a new MessageDao. Broadcasts with any other action are
 * ignored.
 */
package com.quanoto.hengji.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.quanoto.hengji.bean.MessageBean;
import com.quanoto.hengji.db.MessageDao;
import com.quanoto.hengji.support.util.JsonUtil;

/**
 * 接收推送的自定义消息（json：nickName、headImage、title），保存到数据库，消息页从数据库读取
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant avoids a NullPointerException when the intent carries no
        // action.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String json = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            // parseJsonToBean gives null for malformed JSON, so message can be null here.
            MessageBean message = JsonUtil.parseJsonToBean(json, MessageBean.class);
            new MessageDao(context).add(message);
        }
    }
}
