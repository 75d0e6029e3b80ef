/*
 * Plain stand-in written for this project from its callers: the pending answer of a Xiaomi
 * sign-in or account API call. Here it always ends as cancelled: nobody is signed in.
 */
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

public class XiaomiOAuthFuture<V> {

    XiaomiOAuthFuture() {
    }

    public V getResult() throws OperationCanceledException, IOException, XiaomiOAuthException {
        throw new OperationCanceledException("Xiaomi account sign-in is not available");
    }
}
