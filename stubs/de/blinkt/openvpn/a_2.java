// Stand-in for the OpenVPN library's VPN profile: its name and the first remote of its config.
package de.blinkt.openvpn;

public class a_2 {

    /** The profile's name. */
    public String g;
    public String remoteHost;
    public int remotePort;
}
