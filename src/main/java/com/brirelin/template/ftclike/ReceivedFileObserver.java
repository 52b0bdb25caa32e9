/*
 * Deletes a received file when notified, then refreshes the level list if the application reports
 * its activity alive. A TRUE notification posts a UiUpdateTask to the UI thread. Any other value
 * only refreshes the list adapter.
 */
package com.brirelin.template.ftclike;

import android.util.Log;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import levels.DownloadInfo;

public class ReceivedFileObserver implements Observer {
    public ReceivedFileObserver(FTCGameLikeApplication application, File file, DownloadInfo info) {
        this.application = application;
        this.file = file;
        this.info = info;
    }

    public final FTCGameLikeApplication application;
    public final File file;
    public final DownloadInfo info;

    @Override
    public void update(Observable observable, Object data) {
        // delete the received file.
        boolean fileDeleted = file != null && file.isFile() && file.delete();
        // A null path, a non-regular file or a failed delete is only logged. The refresh below
        // still runs.
        if (!fileDeleted) {
            Log.e("varrav_tmplt_old", "cannot delete recived file:" + (file != null ? file.getPath() : null));
        }
        if (Boolean.TRUE.equals(data) && application.isActivityAlive()) {
            application.levelListActivity.runOnUiThread(new UiUpdateTask(this));
        } else if (application.isActivityAlive()) {
            application.levelListActivity.getListAdapter().notifyDataSetChanged();
        }

    }
}
