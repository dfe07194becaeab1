// Stand-in for Firebase Authentication's PhoneAuthProvider (plain sign-in stand-in): instead of an
// SMS, the random 6-digit code is written to the log (tag "AuthStandIn") and to standard output.
package com.google.firebase.auth;

import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> SENT = new HashMap<>();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    static synchronized String sentCode(String verificationId) {
        return SENT.get(verificationId);
    }

    private static synchronized void remember(String verificationId, String code) {
        SENT.put(verificationId, code);
    }

    /** Callbacks run on the executor; a number that is not "+" and digits fails. */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        // The timeout and unit are never read, and onVerificationCompleted is never called, unlike
        // Firebase, which may retrieve the code by itself and calls onCodeAutoRetrievalTimeOut
        // when the timeout ends.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]+")) {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                            "Not a phone number: " + phoneNumber));
                    return;
                }
                String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
                String verificationId = UUID.randomUUID().toString();
                remember(verificationId, code);
                String sms = "SMS to " + phoneNumber + ": your verification code is " + code;
                Log.i("AuthStandIn", sms);
                System.out.println("AuthStandIn: " + sms);
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    /**
     * Lacks onCodeAutoRetrievalTimeOut, which Firebase's callbacks class declares.
     */
    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
