/*
 * Stand-in for the Tencent IM SDK's TIMCustomElem (not served by any reachable registry).
 * Carries the app's own bytes (UTF-8 text such as "1" or "4&1") to the other members unchanged.
 */
package com.tencent;

public class TIMCustomElem extends TIMElem {

    private byte[] data;
    private String desc;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Custom;
    }
}
