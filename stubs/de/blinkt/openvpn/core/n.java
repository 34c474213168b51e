// Stand-in for the OpenVPN library's status keeper: the connection level and the last log line.
package de.blinkt.openvpn.core;

import android.content.Context;

public class n {

    public enum b_2 {
        LEVEL_CONNECTED,
        LEVEL_WAITING_FOR_USER_INPUT,
        LEVEL_NOTCONNECTED
    }

    private static b_2 level = b_2.LEVEL_NOTCONNECTED;
    private static String logState = "";
    private static String logMessage = "";
    private static int logRes;

    /** True while a VPN is active: any level but LEVEL_NOTCONNECTED. */
    public static boolean a() {
        return level != b_2.LEVEL_NOTCONNECTED;
    }

    /** Records a state. */
    public static void a(String state, String message, int resId, b_2 level) {
        n.level = level;
        logState = state;
        logMessage = message;
        logRes = resId;
    }

    /** Logs an error. */
    public static void a(int resId) {
        logState = "";
        logMessage = "";
        logRes = resId;
    }

    /** The last log line. */
    public static String a(Context context) {
        String text = logRes != 0 ? context.getString(logRes) : logState;
        return logMessage.isEmpty() ? text : text + " " + logMessage;
    }
}
