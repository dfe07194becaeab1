package com.app.rangebroadcast.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class AlertView {

    public static void showWarningMsg(Context context, String message) {
        show(context, "Warning", message);
    }

    public static void showInformation(Context context, String message) {
        show(context, "Information", message);
    }

    private static void show(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
