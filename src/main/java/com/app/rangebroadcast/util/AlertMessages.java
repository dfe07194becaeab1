package com.app.rangebroadcast.util;

import android.content.Context;

public class AlertMessages {

    public AlertMessages(Context context) {
    }
}
