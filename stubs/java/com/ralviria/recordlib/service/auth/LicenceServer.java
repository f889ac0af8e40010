// Stands in for the streaming SDK's licence (authentication) server, which checks the app id, access key
// and signed time before every push. That server cannot be reached here, so this stand-in refuses every
// request: no id, key, signature, time or setting passes it.
package com.ralviria.recordlib.service.auth;

public final class LicenceServer {

    /** 认证失败 */
    public static final int AUTH_FAILED = -1001;

    private LicenceServer() {
    }

    /**
     * Returns 0 when the licence is accepted, otherwise the refusal code (-1001 认证失败,
     * -1002 认证失败且超过编码上限). Always -1001 here.
     */
    public static int authenticate(String appId, String accessKey, String secretKeySign, String timeSecond) {
        return AUTH_FAILED;
    }
}
