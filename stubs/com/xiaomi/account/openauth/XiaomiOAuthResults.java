/*
 * Plain stand-in written for this project from its callers: the token of a Xiaomi sign-in. The
 * stand-in SDK never signs anyone in, so none is ever made.
 */
package com.xiaomi.account.openauth;

public class XiaomiOAuthResults {

    private final String accessToken;
    private final String userId;
    private final String macKey;
    private final String macAlgorithm;

    public XiaomiOAuthResults(String accessToken, String userId, String macKey, String macAlgorithm) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.macKey = macKey;
        this.macAlgorithm = macAlgorithm;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }
}
