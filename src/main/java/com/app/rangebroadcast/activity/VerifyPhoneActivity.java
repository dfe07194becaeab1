/*
 * Reuses GetPhoneNumberActivity's fields and sendVerificationCode with its own layout, sending the
 * code as soon as the screen is created.
 */
package com.app.rangebroadcast.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.util.Prefs;

/**
 * Sends the sign-in code to the number GetPhoneNumberActivity passes and runs that activity's
 * code dialog and sign-in flow.
 */
public class VerifyPhoneActivity extends GetPhoneNumberActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        phoneNumberWithCode = getIntent().getStringExtra("phonenumber");
        // Keeps the inherited isForChangeNumber value when the extra is absent.
        isForChangeNumber = getIntent().getBooleanExtra("isForChangeNumber", isForChangeNumber);

        // "counter" holds the length of the local part, so the country code is shown apart.
        int counter = Prefs.getInt("counter", 0);
        String number = phoneNumberWithCode;
        // Example: "+911234567890" with counter 10 has length 13, so it splits at 3 into "+91
        // 1234567890"; a counter of 0 or one not below the length leaves it whole.
        if (counter > 0 && counter < number.length()) {
            number = number.substring(0, number.length() - counter) + " " + number.substring(number.length() - counter);
        }
        ((TextView) findViewById(R.id.tv_verify_number)).setText(number);

        // The unsplit number is sent; the space exists only on screen.
        sendVerificationCode(phoneNumberWithCode);
    }
}
