/*
 * Stores the application context in a static field when the process starts, for code that has no
 * Context of its own.
 */
package com.app.rangebroadcast.activity;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
