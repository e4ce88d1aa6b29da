// Stand-in for com.google.android.gms.auth.GoogleAuthException (play-services-auth, not served): thrown by
// the GoogleAuthUtil stand-in when no token can be handed out.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
