package com.hihonor.android.zenravik.application;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application class. It keeps the application context for code that has none at hand,
 * such as the device-list entries choosing their titles.
 */
public class AirSharingApplication extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
