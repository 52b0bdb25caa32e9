/*
 * Wraps a list of ServerInfo entries for update servers; the getter returns the held list itself,
 * so callers change it in place.
 */
package com.brirelin.common.update.persistance;

import com.brirelin.common.storage.ServerInfo;

import java.util.ArrayList;
import java.util.List;

public class UpdateServers{

    private List<ServerInfo> updateServers = new ArrayList<>();

    public UpdateServers(List<ServerInfo> updateServers) {
        this.updateServers = updateServers;
        // A null argument is replaced by an empty list, so getUpdateServers returns a list rather
        // than null after either constructor.
        if (this.updateServers == null) this.updateServers = new ArrayList<>();
    }

    public UpdateServers() {
    }

    public List<ServerInfo> getUpdateServers() {
        return updateServers;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UpdateServers{");
        sb.append("updateServers=").append(updateServers);
        sb.append('}');
        return sb.toString();
    }

}
