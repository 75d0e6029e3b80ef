/*
 * Binds an account authenticator that supports almost nothing, so the system can hold an account
 * of this app's type. getAccount builds such an account by name. onCreate makes the authenticator
 * before any bind, and onBind hands out its binder. Adding an account and confirming credentials
 * return null. Property editing, tokens, credential updates and feature checks throw.
 */
package cn.ralvitor.ecalendar.keeplive.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The authenticator of the app's sync account: an account with no password, which only exists so
 * the system runs the sync adapter. It signs nobody in.
 */
public class GenericAccountService extends Service {

    public static final String ACCOUNT_TYPE = "cn.ralvitor.ecalendar.account";

    private Authenticator authenticator;

    /** The sync account of that name. */
    public static Account getAccount(String accountName) {
        // Each call makes a new Account. Accounts with the same name and type compare equal, so
        // callers can rebuild one instead of keeping it.
        return new Account(accountName, ACCOUNT_TYPE);
    }

    @Override
    public void onCreate() {
        // onBind reads this field, so it must be set here before the first bind.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    static class Authenticator extends AbstractAccountAuthenticator {

        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            // Throwing makes an unsupported call fail at once instead of returning an empty
            // answer.
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) throws NetworkErrorException {
            // Null stands for no result bundle; no account is created here.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
                throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
                throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }
    }
}
