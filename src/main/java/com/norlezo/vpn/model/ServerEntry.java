/*
 * Immutable value for one parsed server line: every field is set in the constructor and only read
 * through getters, so the copies the store hands out can share entries.
 */
package com.norlezo.vpn.model;

/**
 * One server of the list: host name as id, IP, country and the Base64 OpenVPN config.
 */
public class ServerEntry {

    private final String id;
    private final String ip;
    private final String countryCode;
    private final String countryName;
    private final String configData;

    /**
     * Order is id, IP, code, name, config; the loader passes list field 6 before field 5 to match.
     */
    public ServerEntry(String id, String ip, String countryCode, String countryName, String configData) {
        this.id = id;
        this.ip = ip;
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.configData = configData;
    }

    public String getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getConfigData() {
        return configData;
    }
}
