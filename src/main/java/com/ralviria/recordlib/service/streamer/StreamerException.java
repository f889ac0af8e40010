/*
 * Checked exception that carries only a message, with no cause attached.
 */
package com.ralviria.recordlib.service.streamer;

/**
 * 编码/推流失败.
 */
public class StreamerException extends Exception {
    public StreamerException(String message) {
        super(message);
    }
}
