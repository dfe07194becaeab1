// Stand-in for Firebase Authentication (plain sign-in stand-in): a phone credential signs in when
// its code is the one PhoneAuthProvider "sent" for its verification id. The task completes on the
// main thread, like the real asynchronous API.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Takes only a PhoneAuthCredential, where Firebase takes any AuthCredential, and no signed-in
     * user is kept after success.
     */
    public Task<AuthResult> signInWithCredential(final PhoneAuthCredential credential) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String sent = PhoneAuthProvider.sentCode(credential.verificationId);
                if (sent != null && sent.equals(credential.getSmsCode())) {
                    source.setResult(new AuthResult() {
                    });
                } else {
                    source.setException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                            "Wrong verification code"));
                }
            }
        });
        return source.getTask();
    }
}
