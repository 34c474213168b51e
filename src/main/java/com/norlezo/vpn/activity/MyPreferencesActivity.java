/*
 * Builds its screen from the preferences XML; values saved there land in the default shared
 * preferences, where the loader reads servers_url.
 */
package com.norlezo.vpn.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.norlezo.vpn.R;

/**
 * The settings screen: the address of the server list.
 */
public class MyPreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
