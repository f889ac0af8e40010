package com.ralviria.recordlib.service.streamer;

/**
 * 推流状态回调, 可能在任意线程上调用. 1000 初始化完成, 0 推流成功, 负数为错误 (msg 非空).
 */
public interface OnStatusListener {
    void onStatus(int what, int arg1, int arg2, String msg);
}
