package com.app.rangebroadcast.activity;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {

    public static Context getApplicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        getApplicationContext = getApplicationContext();
    }
}
