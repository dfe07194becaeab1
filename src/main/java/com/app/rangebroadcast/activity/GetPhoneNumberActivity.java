/*
 * Collects a country code and a local number, checks the number's length, and hands the combined
 * number plus two flags to VerifyPhoneActivity. It also stores the local number's length in prefs
 * under "counter". The class contains a Firebase phone-auth flow as well. sendVerificationCode
 * starts verification with a 60-second timeout, and mCallBack handles a sent code by storing
 * verificationId and showing the OTP dialog, as well as auto-verification and failure. verifyCode
 * builds a credential from verificationId and the typed code, which signInWithCredential uses to
 * sign in. The fields verificationId, phoneNumberWithCode and pd carry state between these
 * asynchronous steps, so verifyCode depends on onCodeSent having run first.
 */
package com.app.rangebroadcast.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.util.AlertMessages;
import com.app.rangebroadcast.util.AlertView;
import com.app.rangebroadcast.util.Prefs;
import com.app.rangebroadcast.util.ProgressHUD;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.hbb20.CountryCodePicker;

import java.util.concurrent.TimeUnit;

public class GetPhoneNumberActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private EditText editText;

    String phoneNumberWithCode = "";
    ProgressHUD pd;

    AlertDialog dialogOTP;

    private String verificationId;

    AlertMessages messages;

    CountryCodePicker ccp;

    private TextView buttonCountries;

    Boolean isForChangeNumber = false;
    Boolean isBusinessNumber = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_phone_number);
        mAuth = FirebaseAuth.getInstance();
        messages = new AlertMessages(this);
        // Only the presence of the extra matters, not its value.
        if (getIntent().hasExtra("isfromprofile")) {
            isForChangeNumber = true;
        }
        isBusinessNumber = getIntent().getBooleanExtra("isBusinessNumber", false);
        buttonCountries = (TextView) findViewById(R.id.buttonCountries);
        ccp = (CountryCodePicker) findViewById(R.id.ccp);
        ccp.setTypeFace(ResourcesCompat.getFont(this, R.font.roboto_medium));
        ccp.setDialogTypeFace(ResourcesCompat.getFont(this, R.font.roboto_medium));
        editText = (EditText) findViewById(R.id.editTextPhone);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action triggers the same handler as the submit button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    findViewById(R.id.button_submit).performClick();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code =  ccp.getSelectedCountryCodeWithPlus();
                String number = editText.getText().toString().trim();

                // Only length is checked after trimming: eight characters are rejected and nine
                // pass, with no check that they are digits.
                if (number.isEmpty() || number.length() < 9) {
                    editText.setError("Valid number is required");
                    editText.requestFocus();
                    return;
                }

                // The picker's code already includes the plus sign, so the result looks like "+44"
                // followed by the typed digits.
                phoneNumberWithCode = code + number;

                Intent intent = new Intent(GetPhoneNumberActivity.this, VerifyPhoneActivity.class);
                intent.putExtra("phonenumber", phoneNumberWithCode);
                intent.putExtra("isForChangeNumber", isForChangeNumber);
                intent.putExtra("isBusinessNumber", isBusinessNumber);
                // The length stored is that of the local part only, without the country code.
                Prefs.putInt("counter", number.length());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Only rejects an empty string, marking the error on the input field.
     */
    private boolean validatePhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            editText.setError("Invalid phone number.");
            return false;
        }

        return true;
    }

    private void verifyCode(String code){
        try {
            // The HUD goes up before the credential is built. If building it throws, the HUD is
            // dismissed and the exception only printed, with no dialog shown again.
            pd = showPD();
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
            signInWithCredential(credential);
        } catch (Exception e){
            if(pd.isShowing()) {
                pd.dismiss();
            }
            e.printStackTrace();
        }
    }


    private void signInWithCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // pd is the HUD that was last stored by showPD.
                        if(pd.isShowing()) {
                            pd.dismiss();
                        }
                        if (task.isSuccessful()) {
                            // On success, the login flag and the full number with its code are
                            // saved.
                            Prefs.putBoolean("isvalidlogin", true);
                            Prefs.putString("mobile_number", phoneNumberWithCode);
                            // When changing a number, the activity only finishes back to its
                            // caller; otherwise MainActivity is opened first.
                            if (!isForChangeNumber) {
                                startActivity(new Intent(GetPhoneNumberActivity.this, MainActivity.class));
                            }
                            finish();
                        } else {
                            Log.w("signInWithCredential", "code verification failed", task.getException());
                            Toast.makeText(GetPhoneNumberActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                            // A wrong code reopens the OTP dialog with an error mark; any other
                            // failure only shows the toast.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                showOTPDialog(phoneNumberWithCode, true);
                            }
                        }
                    }
                });
    }

    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallBack = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            Log.d("onCodeSent", "code sent " + s);
            // Kept for verifyCode, which needs it to build the credential.
            verificationId = s;
            showOTPDialog(phoneNumberWithCode, false);
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            Log.d("onVerificationCompleted", "verification completed " + phoneAuthCredential);

            // The SMS code is null when Firebase verifies the number without an SMS. In that case
            // the credential is used directly, skipping verifyCode and its HUD.
            String code = phoneAuthCredential.getSmsCode();
            if (code != null){
                verifyCode(code);
            } else {
                signInWithCredential(phoneAuthCredential);
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            e.printStackTrace();
            // Only invalid-number and rate-limit failures get a warning message; in every case the
            // failure is logged and the activity finishes.
            if (e instanceof FirebaseAuthInvalidCredentialsException) {
                AlertView.showWarningMsg(GetPhoneNumberActivity.this, "You have entered invalid phone number.");
            } else if (e instanceof FirebaseTooManyRequestsException) {
                AlertView.showWarningMsg(GetPhoneNumberActivity.this, "You have tried too many times. Please try after sometime.");
            }
            Log.e("onVerificationFailed", e.getMessage());
            finish();
        }
    };


    void sendVerificationCode(String phoneNumber) {
        // Waits up to 60 seconds for auto-retrieval, and delivers mCallBack's callbacks on the
        // main thread. No resend token is passed, so RESEND starts a fresh request.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                TaskExecutors.MAIN_THREAD,
                mCallBack
        );
    }

    /**
     * Builds a new dialog on each call and stores it in dialogOTP, replacing the earlier
     * reference. Because it is not cancelable, only its buttons close it.
     */
    private void showOTPDialog(String phoneNumber, Boolean isError){
        View dialogView = getLayoutInflater().inflate(R.layout.dailog_enter_otp, null);
        final EditText editTextOtp = (EditText) dialogView.findViewById(R.id.editTextOtp);

        if(isError){
            editTextOtp.setError("Invalid OTP Code.");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter OTP");
        builder.setView(dialogView);
        builder.setCancelable(false);

        builder.setNegativeButton("RESEND", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                sendVerificationCode(phoneNumberWithCode);
            }
        });

        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String smsCode = editTextOtp.getText().toString().trim();
                // A code shorter than six characters reopens a fresh dialog without the error
                // mark, because the dialog has already closed on the button press.
                if (smsCode.isEmpty() || smsCode.length() < 6) {

                    showOTPDialog(phoneNumberWithCode, false);
                    return;
                }
                verifyCode(smsCode);
            }
        });

        dialogOTP = builder.create();
        dialogOTP.show();
    }


    public ProgressHUD showPD(){
        pd = ProgressHUD.show(this, getString(R.string.please_wait), true, false);
        return pd;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the last OTP dialog here avoids leaking its window after the activity is
        // gone.
        if(dialogOTP !=null && dialogOTP.isShowing()){
            dialogOTP.dismiss();
        }
    }

}
