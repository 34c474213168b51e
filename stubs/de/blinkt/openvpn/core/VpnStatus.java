// Stand-in for the OpenVPN library's status keeper: the connection level and the last log line.
package de.blinkt.openvpn.core;

import android.content.Context;

public class VpnStatus {

    public enum ConnectionStatus {
        LEVEL_CONNECTED,
        LEVEL_WAITING_FOR_USER_INPUT,
        LEVEL_NOTCONNECTED
    }

    private static ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static String logState = "";
    private static String logMessage = "";
    private static int logRes;

    /** True while a VPN is active: any level but LEVEL_NOTCONNECTED. */
    public static boolean isVPNActive() {
        return level != ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    public static void updateStateString(String state, String message, int resId, ConnectionStatus level) {
        VpnStatus.level = level;
        logState = state;
        logMessage = message;
        logRes = resId;
    }

    public static void logError(int resId) {
        logState = "";
        logMessage = "";
        logRes = resId;
    }

    public static String getLastCleanLogMessage(Context context) {
        String text = logRes != 0 ? context.getString(logRes) : logState;
        return logMessage.isEmpty() ? text : text + " " + logMessage;
    }
}
