/*
 * Stand-in for Umeng share's platform list (not served by any reachable registry).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, WEIXIN, QQ
}
