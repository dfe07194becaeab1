package com.app.rangebroadcast.module;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.app.rangebroadcast.util.Prefs;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

    private void captureNumber(final String number) {
        String mobile = Prefs.getString("mobile_number", "");
        // The number is empty when the caller id is hidden or not readable.
        if (number == null || number.trim().length() == 0 || mobile.equals("")) {
            return;
        }
        final DocumentReference document = FirebaseFirestore.getInstance().collection("AutomationCustomerList").document(mobile);
        document.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // As in Chat, a missing document has no data.
                if (documentSnapshot.getData() != null) {
                    document.update("capturedNumbers", FieldValue.arrayUnion(number));
                } else {
                    List<String> numbers = new ArrayList<>();
                    numbers.add(number);
                    Map<String, Object> data = new HashMap<>();
                    data.put("capturedNumbers", numbers);
                    document.set(data);
                }
            }
        });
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
