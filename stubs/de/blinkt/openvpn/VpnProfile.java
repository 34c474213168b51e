// Stand-in for the OpenVPN library's VPN profile: its name and the first remote of its config.
package de.blinkt.openvpn;

public class VpnProfile {

    /** The profile's name. */
    public String mName;
    public String remoteHost;
    public int remotePort;
}
