/*
 * Holder carrying one string message, fixed once by its constructor.
 */
package com.quanoto.hengji.message;

/**
 * 响应事件_传递信息
 */
public class MessageEvent {
    public final String message;

    public MessageEvent(String message){
        this.message = message;
    }

}
