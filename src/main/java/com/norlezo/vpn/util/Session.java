package com.norlezo.vpn.util;

/**
 * One connection attempt. Created when a connection starts; nothing reads it yet.
 */
public class Session {
}
