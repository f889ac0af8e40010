/*
 * Receives each statistics line built by KSYStreamer's periodic report.
 */
package com.ralviria.recordlib.service.stats;

/**
 * 推流统计模块的日志回调, 每次一行统计.
 */
public interface OnLogEventListener {
    void onLogEvent(StringBuffer singleLogContent);
}
