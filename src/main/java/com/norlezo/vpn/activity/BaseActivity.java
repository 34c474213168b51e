/*
 * Base class for the app's activities. Its static fields are built once, when the class loads, and
 * every subclass instance shares them. Screen size is read per activity in onCreate.
 * defaultServer() reads whatever the store holds at the moment it is called.
 */
package com.norlezo.vpn.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.norlezo.vpn.model.ServerEntry;
import com.norlezo.vpn.model.ServerStore;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What the app's screens share: the process's server store, country names and screen size.
 */
public class BaseActivity extends Activity {

    /**
     * One store for the process; the loader fills it.
     */
    protected static final ServerStore serverStore = new ServerStore();
    /**
     * ISO country code to display name.
     */
    protected static final Map<String, String> countryNames = new HashMap<>();

    static {
        for (String code : Locale.getISOCountries()) {
            // A locale with an empty language and only this country gives its country name in the
            // default locale at class load, e.g. "JP" gives "Japan" in English.
            countryNames.put(code, new Locale("", code).getDisplayCountry());
        }
    }

    protected ServerEntry activeServer;
    protected boolean permissionPending;
    protected int screenWidth;
    protected int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * The first usable server, or null.
     */
    protected ServerEntry defaultServer() {
        List<ServerEntry> servers = serverStore.getServers();
        return servers.isEmpty() ? null : servers.get(0);
    }

    protected boolean isAdEnabled() {
        return false;
    }

    protected boolean isBackAdEnabled() {
        return false;
    }
}
