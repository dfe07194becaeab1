// Stand-in for Firebase Authentication's PhoneAuthCredential: a verification id and the code the
// user typed (plain sign-in stand-in, see PhoneAuthProvider).
package com.google.firebase.auth;

/**
 * Does not extend AuthCredential, as Firebase's PhoneAuthCredential does.
 */
public class PhoneAuthCredential {

    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
