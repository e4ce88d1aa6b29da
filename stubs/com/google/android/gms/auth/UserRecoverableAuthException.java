// Stand-in for com.google.android.gms.auth.UserRecoverableAuthException (play-services-auth, not served):
// an auth failure the user can fix through the carried Intent (caught by GoogleAccountCredential).
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /** A copy of the Intent that lets the user fix the problem, or null. */
    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
