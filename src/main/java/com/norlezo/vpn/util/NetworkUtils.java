/*
 * Answers connectivity from ConnectivityManager through the context VpnApplication stores in
 * onCreate; no active network counts as offline.
 */
package com.norlezo.vpn.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when the system reports a connected network.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) VpnApplication.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
