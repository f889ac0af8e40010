/*
 * Single-method callback an implementer receives to load more list items.
 */
package com.quanoto.hengji.lister;

/**
 * 滑动加载更多
 */
public interface ScrollLoadMoreLister {
    void onLoadMore();
}
