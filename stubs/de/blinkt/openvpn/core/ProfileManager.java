// Stand-in for the OpenVPN library's profile manager: keeps the imported profiles and the one
// being connected.
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.util.ArrayList;
import java.util.List;

public class ProfileManager {

    private static ProfileManager instance;
    static VpnProfile connected;
    private final List<VpnProfile> profiles = new ArrayList<>();

    public static ProfileManager getInstance(Context context) {
        if (instance == null) instance = new ProfileManager();
        return instance;
    }

    public void addProfile(VpnProfile profile) {
        profiles.add(profile);
    }

    /** Forgets the connected profile. */
    public static void setConntectedVpnProfileDisconnected(Context context) {
        connected = null;
    }
}
