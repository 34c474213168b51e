// Stand-in for the OpenVPN library's profile manager: keeps the imported profiles and the one
// being connected.
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.a_2;

import java.util.ArrayList;
import java.util.List;

public class k {

    private static k instance;
    static a_2 connected;
    private final List<a_2> profiles = new ArrayList<>();

    public static k a(Context context) {
        if (instance == null) instance = new k();
        return instance;
    }

    /** Adds a profile. */
    public void a(a_2 profile) {
        profiles.add(profile);
    }

    /** Forgets the connected profile. */
    public static void b(Context context) {
        connected = null;
    }
}
