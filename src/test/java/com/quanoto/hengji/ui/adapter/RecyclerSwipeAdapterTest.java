/*
 * Checks under Robolectric that opening one swipe row of the message adapter closes the other. Two
 * blank messages are bound through the adapter's own create and bind methods, and each row's
 * SwipeLayout gets a fixed 400×80 layout. The rows are then opened in turn. After a fresh layout
 * pass, the adapter's open positions and the rows' statuses must show only the second row open.
 */
package com.quanoto.hengji.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.daimajia.swipe.SwipeLayout;
import com.quanoto.hengji.bean.MessageBean;
import com.quanoto.hengji.ui.adapter.holder.MessageHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecyclerSwipeAdapterTest {

    @Test
    public void openingAMessageRowClosesTheOtherOpenRow() {
        MessageAdapter adapter = new MessageAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(new MessageBean(), new MessageBean())));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        SwipeLayout first = row(adapter, parent, 0);
        SwipeLayout second = row(adapter, parent, 1);

        // open(false) skips the animation, so the row is open at once and isOpen can be checked on
        // the next line.
        first.open(false);
        assertTrue(adapter.isOpen(0));

        second.open(false);
        assertTrue(adapter.isOpen(1));
        assertFalse(adapter.isOpen(0));
        assertEquals(1, adapter.getOpenItems().size());
        // 第一行再次布局（如被复用绑定）时是合上的
        layOut(first);
        assertEquals(SwipeLayout.Status.Close, first.getOpenStatus());
        assertEquals(SwipeLayout.Status.Open, second.getOpenStatus());
    }

    private static SwipeLayout row(MessageAdapter adapter, FrameLayout parent, int position) {
        MessageHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        layOut(holder.mSwipeLayout);
        return holder.mSwipeLayout;
    }

    private static void layOut(SwipeLayout layout) {
        // Forces the next measure to run onMeasure and the layout call to run onLayout. Without
        // it, a second pass with the same 400×80 bounds would be skipped, and the check after
        // layOut(first) would not see a fresh layout.
        layout.requestLayout();
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 80);
    }
}
