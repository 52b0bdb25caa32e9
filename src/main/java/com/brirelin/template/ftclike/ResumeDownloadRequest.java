/*
 * Builds a download request that resumes a partial transfer by asking the server only for bytes
 * past the stored length.
 */
package com.brirelin.template.ftclike;

import b1.DownloadTaskManager;
import download.DownloadRequest;

public class ResumeDownloadRequest extends DownloadRequest 
{
    public ResumeDownloadRequest(DownloadTaskManager downloader, String url, String path)
    {
        super(url, path);
    }

    // Requests the rest of the content, starting after what is already stored
    @Override
    public void prepareHeaders()
    {
        headers.remove("Accept-Encoding");
        // Identity encoding keeps server byte offsets matching the stored byte count.
        headers.put("Accept-Encoding", "identity");
        // A length of 1024 gives "bytes=1024-", an open-ended range to the end.
        String range = (new StringBuilder()).append("bytes=").append(destination.length()).append("-").toString();
        headers.remove("Range");
        headers.put("Range", range);
    }
}
