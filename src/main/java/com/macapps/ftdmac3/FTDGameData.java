/*
 * Game settings object holding a version id, a privacy URL, update servers and a download backend,
 * plus an initial flag that only the two-argument constructor sets. setLostValues merges in
 * another instance, keeping any value already present here.
 */
package com.macapps.ftdmac3;

import com.brirelin.common.storage.IGameData;
import com.brirelin.common.storage.ServerInfo;

import java.util.List;

// The game settings the server's config may change (gameData of GameVersion).
public class FTDGameData implements IGameData<FTDGameData> {

    private boolean initial;
    private String newVerId;
    private String privacyUrl;
    private List<ServerInfo> updateServers;
    private String downloadBackend;

    public FTDGameData() {
    }

    public FTDGameData(boolean initial, List<ServerInfo> updateServers) {
        this.initial = initial;
        this.updateServers = updateServers;
    }

    @Override
    public String getNewVerId() {
        return newVerId;
    }

    @Override
    public String getPrivacyUrl() {
        return privacyUrl;
    }

    @Override
    public boolean isInitial() {
        return initial;
    }

    public List<ServerInfo> getUpdateServers() {
        return updateServers;
    }

    // "netroid" or "downloadManager"; null: the app's setting
    public String getDownloadBackend() {
        return downloadBackend;
    }

    @Override
    public void setLostValues(FTDGameData gameData) {
        // A null source leaves everything unchanged. Each object field is copied only while it is
        // still null here, and initial is never merged. For example, a privacyUrl set here stays,
        // while a null newVerId takes the other's value.
        if (gameData == null) return;
        if (newVerId == null) newVerId = gameData.newVerId;
        if (privacyUrl == null) privacyUrl = gameData.privacyUrl;
        if (updateServers == null) updateServers = gameData.updateServers;
        if (downloadBackend == null) downloadBackend = gameData.downloadBackend;
    }
}
