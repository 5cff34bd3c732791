/*
 * Keeps the application context in a static field and initialises SessionManager once per process,
 * before any activity is created.
 */
package com.torlevia.brandpos;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.torlevia.brandpos.network.core.SessionManager;

public class BrandPosApplication extends MultiDexApplication {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        SessionManager.init(this);
    }

    public static Context getAppContext() {
        return appContext;
    }
}
