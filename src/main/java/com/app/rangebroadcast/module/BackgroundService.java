package com.app.rangebroadcast.module;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.app.rangebroadcast.util.Prefs;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Auto capture: while running, adds the number of each incoming call to
 * AutomationCustomerList/<mobile_number>.capturedNumbers, creating the document when it is missing.
 */
public class BackgroundService extends Service {
    private TelephonyManager telephonyManager;

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                captureNumber(incomingNumber);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void captureNumber(String number) {
        String mobile = Prefs.getString("mobile_number", "");
        // The number is empty when the caller id is hidden or not readable.
        if (number == null || number.trim().length() == 0 || mobile.equals("")) {
            return;
        }
        // The new-chat dialog puts the picker's code in front, so an international number is
        // stored as its national number, e.g. "+15550188003" as "5550188003".
        if (number.startsWith("+")) {
            try {
                PhoneNumberUtil util = PhoneNumberUtil.getInstance();
                number = util.getNationalSignificantNumber(util.parse(number, null));
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }
        // Merging creates the document when it is missing; arrayUnion adds the number once.
        Map<String, Object> data = new HashMap<>();
        data.put("capturedNumbers", FieldValue.arrayUnion(number));
        FirebaseFirestore.getInstance().collection("AutomationCustomerList").document(mobile).set(data, SetOptions.merge());
    }

    @Override
    public void onDestroy() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
