/*
 * Single-method callback that receives a message of any type.
 */
package com.quanoto.hengji.ui.base;

/**
 * 自己定义的Msg内容的接口
 */
public interface CustomMsgHandle {

    public void handle(Object msg);
}
