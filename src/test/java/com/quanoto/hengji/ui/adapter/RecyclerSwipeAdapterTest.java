package com.quanoto.hengji.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daimajia.swipe.SwipeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecyclerSwipeAdapterTest {

    private static final int SWIPE_ID = 0x7f0f0001;

    /** Rows like fragment_message_item: a SwipeLayout with a delete button under the surface. */
    static class RowAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context ctx = parent.getContext();
            SwipeLayout row = new SwipeLayout(ctx);
            row.setId(SWIPE_ID);
            row.addView(new FrameLayout(ctx), new FrameLayout.LayoutParams(100, -1, Gravity.RIGHT));
            row.addView(new FrameLayout(ctx), new FrameLayout.LayoutParams(-1, -1));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            mItemManger.bind(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            return 2;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return SWIPE_ID;
        }
    }

    private static SwipeLayout row(RowAdapter adapter, ViewGroup parent, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        SwipeLayout layout = (SwipeLayout) holder.itemView;
        layOut(layout);
        return layout;
    }

    private static void layOut(SwipeLayout layout) {
        layout.requestLayout();
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 80);
    }

    @Test
    public void openingARowClosesTheOtherOpenRow() {
        RowAdapter adapter = new RowAdapter();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        SwipeLayout first = row(adapter, parent, 0);
        SwipeLayout second = row(adapter, parent, 1);

        first.open(false);
        assertTrue(adapter.isOpen(0));

        second.open(false);
        assertTrue(adapter.isOpen(1));
        assertFalse(adapter.isOpen(0));
        assertEquals(1, adapter.getOpenItems().size());
        // the first row is laid out again closed, as when it is rebound
        layOut(first);
        assertEquals(SwipeLayout.Status.Close, first.getOpenStatus());
        assertEquals(SwipeLayout.Status.Open, second.getOpenStatus());
    }
}
