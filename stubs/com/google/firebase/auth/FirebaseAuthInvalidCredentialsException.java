// Stand-in for Firebase Authentication's invalid-credentials error (bad phone number or code).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String code, String message) {
        // The code argument is dropped here, unlike Firebase, where getErrorCode() returns it.
        super(message);
    }
}
