/*
 * ready starts false and only onReady() sets it, after the loader fills the store; nothing here
 * resets it.
 */
package com.norlezo.vpn.util;

/**
 * Startup state of the process and the connection wait of the watchdog.
 */
public class StartupHelper {

    private static boolean ready;

    public static boolean isReady() {
        return ready;
    }

    public static void onReady() {
        ready = true;
    }

    public static int getWaitSeconds() {
        return 10;
    }
}
