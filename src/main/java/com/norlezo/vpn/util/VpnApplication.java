/*
 * Stores itself in a static field at process start so that NetworkUtils can reach system services
 * without an activity.
 */
package com.norlezo.vpn.util;

import android.app.Application;
import android.content.Context;

/**
 * Hands its context to the static helpers.
 */
public class VpnApplication extends Application {

    static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
