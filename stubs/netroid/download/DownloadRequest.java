// Stand-in for Netroid's FileDownloadRequest: downloads a url into a temporary file (appending on a 206 reply) and renames it when complete.
package download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import a1.HttpStack;
import x0.Request;

public class DownloadRequest extends Request {
    public final File target;
    public final File destination;
    public final Map<String, String> headers = new HashMap<>();

    public DownloadRequest(String url, String path) {
        super(url);
        target = new File(path);
        destination = new File(path + ".tmp");
    }

    // Called before each attempt; a subclass sets its headers here
    public void prepareHeaders() {
    }

    @Override
    public Object perform(HttpStack stack) throws IOException {
        // Sends no Range header unless a subclass adds one, unlike Netroid's file download
        // request, which asks the server to resume from the temporary file's length. So a 206
        // reply is appended to the temporary file only when a subclass asks for a range.
        prepareHeaders();
        HttpURLConnection connection = stack.open(url, headers);
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                destination.delete();
                throw new IOException("HTTP " + code + " for " + url);
            }
            boolean append = code == 206;
            long done = append ? destination.length() : 0;
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : done + length;
            File dir = destination.getParentFile();
            if (dir != null) dir.mkdirs();
            long lastReport = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (canceled) return null;
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= 200) {
                        lastReport = now;
                        reportProgress(total, done);
                    }
                }
            }
            if (total >= 0 && done < total) throw new IOException("Download of " + url + " ended at " + done + " of " + total);
            reportProgress(total, done);
            target.delete();
            if (!destination.renameTo(target)) throw new IOException("Cannot rename " + destination + " to " + target);
            return target;
        } finally {
            connection.disconnect();
        }
    }

    public void reportProgress(final long total, final long done) {
        MAIN.post(() -> listener.onProgressChange(total, done));
    }
}
