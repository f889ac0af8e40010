package com.ralviria.recordlib.service.hardware.ksyfilter;

/**
 * 记录当前选的滤镜. 选择在任意线程上改, 预览的 GL 线程看到 filterChanged 后用 updateFilter 换滤镜.
 */
public class BaseFilter {

    /** 0 不加滤镜, 19 美颜 (其他非 0 值也按美颜处理) */
    public volatile int filterType;
    public volatile boolean filterChanged;

    /**
     * GL 线程上调用. 释放旧滤镜, 按 filterType 建新滤镜, 并清掉 filterChanged. 不会返回 null.
     * index 是滤镜在滤镜组里的位置, 这里只有一个滤镜, 调用处都传 0.
     */
    protected KSYImageFilter updateFilter(KSYImageFilter current, int index) {
        filterChanged = false;
        if (current != null) {
            current.release();
        }
        return new KSYImageFilter(filterType != 0);
    }
}
