// Stand-in for the OpenVPN library's launcher: starts OpenVPNService for a profile.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {

    public static void startOpenVpn(VpnProfile profile, Context context) {
        ProfileManager.connected = profile;
        context.startService(new Intent(context, OpenVPNService.class));
    }
}
