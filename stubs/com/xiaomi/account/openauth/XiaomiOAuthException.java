/*
 * Plain stand-in written for this project from its callers: a failed sign-in or API call of the
 * Xiaomi account SDK.
 */
package com.xiaomi.account.openauth;

public class XiaomiOAuthException extends Exception {

    public XiaomiOAuthException(String message) {
        super(message);
    }
}
