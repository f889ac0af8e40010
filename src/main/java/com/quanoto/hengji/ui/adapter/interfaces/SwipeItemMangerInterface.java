/*
 * Declares operations that track which swipe rows are open, by position or by SwipeLayout, and
 * which open mode from the swipe library applies. Implementations keep the open-item state that
 * these queries report.
 */
package com.quanoto.hengji.ui.adapter.interfaces;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.List;

/**
 * SwipItemManagerInterface 侧滑Item管理类接口
 */
public interface SwipeItemMangerInterface {

    void openItem(int position);
    void closeItem(int position);
    void closeAllExcept(SwipeLayout layout);
    void closeAllItems();
    List<Integer> getOpenItems();
    List<SwipeLayout> getOpenLayouts();
    void removeShownLayouts(SwipeLayout layout);
    boolean isOpen(int position);
    Attributes.Mode getMode();
    void setMode(Attributes.Mode mode);

}
