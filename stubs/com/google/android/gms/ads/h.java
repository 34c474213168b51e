// Stand-in for an ad service's interstitial ad: no network; it never loads and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class h {

    public h(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Loads an ad: nothing to load here. */
    public void a(c_2 request) {
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return false;
    }

    /** Shows the loaded ad. */
    public void b() {
    }
}
