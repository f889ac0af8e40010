/*
 * Shows stored messages as swipeable rows with a name, an avatar and a title, and removes them
 * through a delete button. The inherited item manager tracks which swipe layouts are open by
 * position. The delete handler removes the row from the shared list and the screen, then deletes
 * the database record by id and closes all open rows. The list passed in is changed in place.
 */
package com.quanoto.hengji.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.MessageBean;
import com.quanoto.hengji.db.MessageDao;
import com.quanoto.hengji.global.ImageLoaderOptions;
import com.quanoto.hengji.ui.adapter.holder.MessageHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerSwipeAdapter<MessageHolder>{

    /**
     * Shared with the caller; deletes remove entries from this same list.
     */
    private ArrayList<MessageBean> mMessages;
    private Context mContext;

    public MessageAdapter(Context context, ArrayList<MessageBean> messages) {
        this.mContext = context;
        this.mMessages = messages;
    }


    @Override public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(
          parent.getContext()).inflate(R.layout.fragment_message_item, parent, false);
        return new MessageHolder(itemView);
    }

    @Override public void onBindViewHolder(final MessageHolder holder, final int position) {

        final MessageBean message = mMessages.get(position);

        holder.mName.setText(message.getNickName());
        ImageLoader.getInstance().displayImage(message.getHeadImage(), holder.mHeadimage, ImageLoaderOptions.fadein);
        holder.mContent.setText(message.getTitle());
        // The bound message is stored on the row view so code holding only the view can reach it.
        holder.itemView.setTag(message);
        holder.mSwipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        holder.mSwipeLayout.addSwipeListener(mSimpleSwipeListener);

        holder.mSwipeLayout.setOnDoubleClickListener(onDoubleClickListener);

        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                //这里需要先移除显示项，再删除数据数据。
                // The data removal uses the row's position at tap time; a row already removed has
                // none, so a second tap during its removal does nothing.
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) return;
                mItemManger.removeShownLayouts(holder.mSwipeLayout);
                mMessages.remove(current);
                notifyItemRemoved(current);
                // Rebinding the rows after the removed one refreshes the positions they register
                // with the swipe manager.
                notifyItemRangeChanged(current, mMessages.size());
                // The record is deleted by the id of the message captured at bind time, not by
                // looking it up at the current position.
                MessageDao messageDao = new MessageDao(mContext);
                messageDao.deleteById(message.getId());
                // Closing every row after the delete keeps no swipe layout open at positions that
                // have just shifted.
                mItemManger.closeAllItems();
            }
        });

        // Registers this row's swipe layout with the manager under the bound position, so its open
        // or closed state is restored when the holder is reused.
        mItemManger.bind(holder.itemView, position);
    }

    @Override public int getItemCount() {
        return mMessages == null ? 0 : mMessages.size();
    }
    /**
     * The same view id for every position; each row layout must contain a SwipeLayout with this
     * id.
     */
    @Override public int getSwipeLayoutResourceId(int position) {
        return R.id.message_swipe;
    }

    private SwipeLayout.DoubleClickListener onDoubleClickListener = new SwipeLayout.DoubleClickListener() {

        @Override
        public void onDoubleClick(SwipeLayout layout, boolean surface) {
        }
    };

    private SimpleSwipeListener mSimpleSwipeListener = new SimpleSwipeListener() {
        @Override
        public void onOpen(SwipeLayout layout) {

        }
    };
}
