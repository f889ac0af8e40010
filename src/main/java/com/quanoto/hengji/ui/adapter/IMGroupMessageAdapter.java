/*
 * Builds the rows of a group chat list as a name line and a content line from each message's
 * single element. Text elements show their own text. Custom elements carry UTF-8 data whose first
 * '&'-separated field picks the wording. Any other element type keeps a fixed default. Tapping a
 * sender name reaches the inherited item listener, except on system-labelled rows.
 */
package com.quanoto.hengji.ui.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.IMGroupMessage;
import com.quanoto.hengji.ui.adapter.holder.IMGroupMessageHolder;
import com.quanoto.hengji.ui.base.BaseRecyclerAdapter;
import com.quanoto.hengji.ui.base.BaseRecyclerViewHolder;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMTextElem;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class IMGroupMessageAdapter extends BaseRecyclerAdapter<IMGroupMessage>{

    public IMGroupMessageAdapter(List<IMGroupMessage> imGroupMessages) {
        super(imGroupMessages);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void showViewHolder(BaseRecyclerViewHolder holder, final int position) {
        final IMGroupMessageHolder messageHolder = (IMGroupMessageHolder) holder;
        final IMGroupMessage message = mItemDataList.get(position);
        final TIMElem elem = message.getElem();
        TIMElemType type = elem.getType();
        String nickname = message.getNickname();
        // This default text is shown as is for element types other than Custom and Text, and for
        // custom codes other than "1" and "4".
        String msgtxt = "哈哈哈";
        if (type == TIMElemType.Custom) {
            // 自定义消息
            TIMCustomElem customElem = (TIMCustomElem) elem;
            try {
                String customText = new String(customElem.getData(), "utf-8");
                Log.e("自定义消息", customText);
                // Only the field before the first '&' is read; data with no '&' is taken whole, so
                // "1" and "1&x" both select the room-entry line.
                String customType = customText.split("&")[0];
                if (customType != null) {
                    if ("1".equals(customType)) {
                        msgtxt = nickname + " 进入了房间";
                        // The sender's name moves into the content, and the name slot takes the
                        // system label; the click check below compares against that same label.
                        nickname = mApp.getString(R.string.TEXT_SYS_MSG);
                    } else if ("4".equals(customType)){
                        msgtxt = " 送出一朵花";
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (type == TIMElemType.Text) {
            TIMTextElem timTextElem = (TIMTextElem) elem;
            msgtxt = timTextElem.getText();
        }
        messageHolder.mName.setText(nickname + mApp.getString(R.string.TEXT_SYS));
        messageHolder.mContent.setText(msgtxt);
        if (mOnItemClickListener != null &&
                !mApp.getString(R.string.TEXT_SYS_MSG).equals(nickname)){
            messageHolder.mName.setOnClickListener(v -> {
                mOnItemClickListener.onItemClick(messageHolder.itemView, position, message);
            });
        } else {
            // Recycled holders may still carry a handler from an earlier row, so it is cleared
            // whenever no click should apply.
            messageHolder.mName.setOnClickListener(null);
        }

    }

    @Override
    protected BaseRecyclerViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mApp, R.layout.item_msg_list, null);
        return new IMGroupMessageHolder(view);
    }
}
