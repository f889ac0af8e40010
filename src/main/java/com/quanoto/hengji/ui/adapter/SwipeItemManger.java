/*
 * Tracks swipe state by adapter position, so recycled row views come back showing the right open
 * or closed state. bind maps each SwipeLayout to its current position and attaches the listeners
 * only once. Swipe callbacks update mOpenPositions, and each layout pass snaps a row open or
 * closed from that set without animation. openItem and closeItem edit the set and make the adapter
 * rebind. closeAllExcept and closeAllItems act on the layouts that have been bound.
 */
package com.quanoto.hengji.ui.adapter;

import android.view.View;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;
import com.quanoto.hengji.ui.adapter.interfaces.SwipeAdapterInterface;
import com.quanoto.hengji.ui.adapter.interfaces.SwipeItemMangerInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 侧滑Item管理：按位置记住哪些行是打开的，行被复用时恢复开合；Single模式下只允许一行打开
 */
public class SwipeItemManger implements SwipeItemMangerInterface {

    private Attributes.Mode mMode = Attributes.Mode.Single;
    /**
     * Holds positions, not views, so the state survives a row view being reused for another
     * position.
     */
    private final Set<Integer> mOpenPositions = new HashSet<>();
    /**
     * Holds every layout bound so far until removeShownLayouts drops it; the close-all methods
     * loop over this set.
     */
    private final Set<SwipeLayout> mShownLayouts = new HashSet<>();
    /**
     * 每个行布局当前绑定的位置
     */
    private final Map<SwipeLayout, Integer> mPositions = new WeakHashMap<>();
    private final SwipeAdapterInterface mAdapter;

    public SwipeItemManger(SwipeAdapterInterface adapter) {
        mAdapter = adapter;
    }

    /**
     * 把行布局登记到position，每次绑定都要调用
     */
    public void bind(View itemView, int position) {
        // The swipe layout id may differ by position, so the adapter is asked for it each time.
        SwipeLayout layout = (SwipeLayout) itemView.findViewById(mAdapter.getSwipeLayoutResourceId(position));
        // A recycled view is already in the map. Rebinding it only updates its position, so
        // listeners are never attached twice.
        if (!mPositions.containsKey(layout)) {
            layout.addSwipeListener(mSwipeListener);
            layout.addOnLayoutListener(mOnLayout);
        }
        mPositions.put(layout, position);
        mShownLayouts.add(layout);
    }

    private final SimpleSwipeListener mSwipeListener = new SimpleSwipeListener() {
        @Override
        public void onStartOpen(SwipeLayout layout) {
            if (mMode == Attributes.Mode.Single) {
                // In Single mode the other rows start closing as soon as one row begins to open,
                // not only once it is fully open.
                closeAllExcept(layout);
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            if (mMode == Attributes.Mode.Single) {
                // Clearing first keeps at most one position in the set in Single mode.
                mOpenPositions.clear();
            }
            // The position is looked up when the row opens, so it is the position from the row's
            // latest bind.
            mOpenPositions.add(mPositions.get(layout));
        }

        @Override
        public void onClose(SwipeLayout layout) {
            mOpenPositions.remove(mPositions.get(layout));
        }
    };

    private final SwipeLayout.OnLayout mOnLayout = new SwipeLayout.OnLayout() {
        @Override
        public void onLayout(SwipeLayout layout) {
            // Every layout with this listener was put in mPositions by bind, so get never returns
            // null here.
            if (isOpen(mPositions.get(layout))) {
                // The two false arguments ask the library for no smooth animation and no listener
                // notification, so restoring state does not fire onOpen or onClose.
                layout.open(false, false);
            } else {
                layout.close(false, false);
            }
        }
    };

    @Override
    public void openItem(int position) {
        if (mMode == Attributes.Mode.Single) {
            mOpenPositions.clear();
        }
        mOpenPositions.add(position);
        // The rebind causes a layout pass, and mOnLayout then moves the visible rows to the new
        // state.
        mAdapter.notifyDatasetChanged();
    }

    @Override
    public void closeItem(int position) {
        mOpenPositions.remove(position);
        mAdapter.notifyDatasetChanged();
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout s : mShownLayouts) {
            if (s != layout) {
                // Each close() ends in onClose, which removes that row's position from
                // mOpenPositions.
                s.close();
            }
        }
    }

    @Override
    public void closeAllItems() {
        // The set is cleared first, so rows that are off screen and not in mShownLayouts are also
        // recorded as closed.
        mOpenPositions.clear();
        for (SwipeLayout s : mShownLayouts) {
            s.close();
        }
    }

    @Override
    public List<Integer> getOpenItems() {
        // Returns a copy, so callers cannot change the tracked set.
        return new ArrayList<>(mOpenPositions);
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> open = new ArrayList<>();
        for (SwipeLayout s : mShownLayouts) {
            // Reads each view's actual state, which can differ from mOpenPositions while a swipe
            // is still animating.
            if (s.getOpenStatus() == SwipeLayout.Status.Open) {
                open.add(s);
            }
        }
        return open;
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mShownLayouts.remove(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return mOpenPositions.contains(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return mMode;
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        mMode = mode;
        // Example: switching from Multiple to Single while rows 2 and 5 are open leaves no
        // position recorded, and those rows close on their next layout pass.
        mOpenPositions.clear();
    }
}
