// Stand-in for the OpenVPN library's launcher: starts OpenVPNService for a profile.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.a_2;

public class m {

    public static void a(a_2 profile, Context context) {
        k.connected = profile;
        context.startService(new Intent(context, OpenVPNService.class));
    }
}
