// Stand-in for the OpenVPN library's config parser: reads "key args" lines, skipping comments and
// <tag>...</tag> blocks, and keeps the first "remote host [port]".
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class ConfigParser {

    /** The config cannot be turned into a profile. */
    public static class ConfigParseError extends Exception {
        ConfigParseError(String message) {
            super(message);
        }
    }

    private String remoteHost;
    private int remotePort;

    public void parseConfig(Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        String block = null;
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (block != null) {
                if (line.equals("</" + block + ">")) block = null;
            } else if (line.startsWith("<") && line.endsWith(">")) {
                block = line.substring(1, line.length() - 1);
            } else if (!line.isEmpty() && !line.startsWith("#") && !line.startsWith(";")) {
                String[] args = line.split("\\s+");
                // Only the first remote is kept and every other option is dropped, whereas the
                // library's parser reads the whole config.
                if (args[0].equals("remote") && args.length > 1 && remoteHost == null) {
                    try {
                        remotePort = args.length > 2 ? Integer.parseInt(args[2]) : 1194;
                    } catch (NumberFormatException e) {
                        throw new IOException("bad port: " + line);
                    }
                    remoteHost = args[1];
                }
            }
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        if (remoteHost == null) throw new ConfigParseError("no remote in the config");
        VpnProfile profile = new VpnProfile();
        profile.remoteHost = remoteHost;
        profile.remotePort = remotePort;
        return profile;
    }
}
