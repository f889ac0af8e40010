/*
 * Mutable holder for one message element and its sender's account id, nickname and face URL,
 * filled through setters. Only the element, account id and nickname can be read back. The self
 * flag, time, conversation type, face URL and status have setters but no getters in this class.
 */
package com.quanoto.hengji.bean;

import com.tencent.TIMConversationType;
import com.tencent.TIMElem;

/**
 * 直播间的一条群消息（一个消息元素），由 IMUtil 生成，交给消息列表显示
 */
public class IMGroupMessage {

    private TIMElem elem;
    private boolean self;
    private long time;
    private TIMConversationType type;
    private String accountId;
    private String nickname;
    private String faceUrl;
    /**
     * Plain int with no defined values here; it stays 0 until setStatus is called.
     */
    private int status;

    public TIMElem getElem() {
        return elem;
    }

    public void setElem(TIMElem elem) {
        this.elem = elem;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(TIMConversationType type) {
        this.type = type;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
