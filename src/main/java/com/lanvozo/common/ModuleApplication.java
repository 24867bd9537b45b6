package com.lanvozo.common;

import android.app.Application;

/** The application: sets up the app-wide services once. */
public class ModuleApplication extends Application {
    public static ModuleApplication instance;

    public static ModuleApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
