/*
 * Plain RecyclerView adapter for group chat rows that reads each message's element the same way as
 * the base-adapter message list. Custom data is decoded as UTF-8 and split on '&'. Code "1"
 * becomes a room-entry line under the system label, code "4" becomes a flower line, and Text
 * elements show their text. Name taps go through MsgHolder to a MyListItemListener with the row's
 * adapter position.
 */
package com.quanoto.hengji.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.IMGroupMessage;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMTextElem;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class MGroupMessageAdapter extends RecyclerView.Adapter<MGroupMessageAdapter.MsgHolder> {

    private List<IMGroupMessage> list;

    private Context context;

    /**
     * Read only in onCreateViewHolder, which passes it into each new holder.
     */
    private MyListItemListener mMsgListItemClickListener;

    public MGroupMessageAdapter(List<IMGroupMessage> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public MsgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_msg_list, null);
        // Each holder keeps the listener it was created with, so changing the listener later
        // leaves existing holders on the old one.
        return new MsgHolder(view, mMsgListItemClickListener);
    }

    /**
     * Call this before the list first creates its rows; holders created earlier never see the new
     * listener.
     */
    public void setOnListItemListener(MyListItemListener listItemListener) {
        mMsgListItemClickListener = listItemListener;
    }

    @Override
    public void onBindViewHolder(MsgHolder holder, int position) {
        IMGroupMessage entity = list.get(position);
        TIMElem elem = entity.getElem();
        TIMElemType type = elem.getType();
        String nickname = entity.getNickname();
        // Stays the row text for any other element type or custom code.
        String msgtxt = "哈哈哈";
        if (type == TIMElemType.Custom) {
            // 自定义消息
            TIMCustomElem customElem = (TIMCustomElem) elem;
            try {
                String customText = new String(customElem.getData(), "utf-8");
                Log.e("自定义消息", customText);
                String[] datas = customText.split("&");
                if (datas != null) {
                    String customType = datas[0];
                    if (customType != null) {
                        if ("1".equals(customType)) {
                            msgtxt = nickname + " 进入了房间";
                            // The nickname was already copied into the content text above, so
                            // replacing it here only changes the name line.
                            nickname = context.getString(R.string.TEXT_SYS_MSG);
                        } else if ("4".equals(customType)){
                            msgtxt = " 送出一朵花";
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {

            }
        } else if (type == TIMElemType.Text) {
            TIMTextElem timTextElem = (TIMTextElem) elem;
            msgtxt = timTextElem.getText();
        }
        // Names always get a ": " suffix here, including the system label.
        holder.tv_name.setText(nickname + ": ");
        holder.tv_content.setText(msgtxt);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return list == null ? 0 : list.size();
    }


    class MsgHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_name;
        private TextView tv_content;
        private MyListItemListener mListener;

        public MsgHolder(View itemView, MyListItemListener listener) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.item_msg_name);
            tv_content = (TextView) itemView.findViewById(R.id.item_msg_content);
            // Only the name view is clickable; taps elsewhere on the row are not forwarded.
            tv_name.setOnClickListener(this);
            mListener = listener;
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // The position is read at tap time, so it follows later inserts and removals;
                // during a row's removal it can be RecyclerView.NO_POSITION (-1), which is passed
                // on unchanged.
                mListener.onItemClick(view, getAdapterPosition());
            }
        }

    }
}
