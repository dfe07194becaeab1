package com.app.rangebroadcast.util;

import android.content.Context;

public class AlertMessages {
    private Context context;

    public AlertMessages(Context context) {
        this.context = context;
    }
}
