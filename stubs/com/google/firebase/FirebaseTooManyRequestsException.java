// Stand-in for Firebase's too-many-requests error; the sign-in stand-in never raises it.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
