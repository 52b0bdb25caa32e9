/*
 * Names two download backends, each with a lookup string used to select one from a string value.
 */
package com.brirelin.template;

public enum DownloadBackend {
    DOWNLOAD_MANAGER("downloadManager"), NETROID("netroid");

    public String lookupName;

    private DownloadBackend(String lookupName) {
        this.lookupName = lookupName;
    }

    /**
     * The match ignores case; a null or unknown name returns defaultValue.
     */
    public static DownloadBackend findByName(String lookupName, DownloadBackend defaultValue) {
        DownloadBackend[] values = DownloadBackend.values();
        for(DownloadBackend dbe : values) {
            if(dbe.lookupName.equalsIgnoreCase(lookupName)) {
                return dbe;
            }
        }
        return defaultValue;
    }
}
