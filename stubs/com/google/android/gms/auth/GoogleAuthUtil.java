// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (play-services-auth, not served): only the two
// calls GoogleAccountCredential (google-api-client-android 1.23.0) makes. Tokens are "token-<account name>".
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    /**
     * Hands out a bearer token when {@code accountName} is a Google account on the device
     * (AccountManager, type "com.google"); throws GoogleAuthException "BadUsername" otherwise.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                // The scope is ignored; the real call gets an OAuth2 token for it from Google Play
                // services.
                return "token-" + accountName;
            }
        }
        throw new GoogleAuthException("BadUsername");
    }

    /** Tokens are derived from the account name and nothing is cached, so there is nothing to drop. */
    public static void invalidateToken(Context context, String token) {
    }
}
