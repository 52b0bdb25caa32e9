/*
 * Holds one download as three public fields: the zallaVio id it belongs to, the numeric download
 * id and the Uri of its file; toString prints all three.
 */
package levels;

import android.net.Uri;

public class DownloadInfo {

    public String zallaVioId;
    public long downloadId;
    public Uri fileUri;

    public DownloadInfo(String zallaVioId, long downloadId, Uri fileUri) {
        this.zallaVioId = zallaVioId;
        this.downloadId = downloadId;
        this.fileUri = fileUri;
    }

    @Override
    public String toString() {
        return "DownloadInfo{zallaVioId=" + zallaVioId + ", downloadId=" + downloadId + ", fileUri=" + fileUri + "}";
    }
}
