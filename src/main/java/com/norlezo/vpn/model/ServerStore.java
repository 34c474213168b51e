/*
 * Single in-memory list behind all screens: setServers replaces it wholesale, markFailed prunes
 * it, and readers get copies or single entries.
 */
package com.norlezo.vpn.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The server list of this process, kept in memory. Servers whose IP failed stop being usable.
 */
public class ServerStore {

    private final List<ServerEntry> servers = new ArrayList<>();

    public void setServers(List<ServerEntry> list) {
        servers.clear();
        servers.addAll(list);
    }

    /**
     * The usable servers in list order, as a copy.
     */
    public List<ServerEntry> getServers() {
        return new ArrayList<>(servers);
    }

    public void markFailed(String ip) {
        // Walks backwards so that removing index i never shifts an entry not yet checked; every
        // entry with that IP is removed, not just the first.
        for (int i = servers.size() - 1; i >= 0; i--) {
            if (servers.get(i).getIp().equals(ip)) servers.remove(i);
        }
    }

    public ServerEntry findByCountryName(String name) {
        for (ServerEntry server : servers) {
            // Returns the first exact match in list order, or null when none matches.
            if (server.getCountryName().equals(name)) return server;
        }
        return null;
    }
}
