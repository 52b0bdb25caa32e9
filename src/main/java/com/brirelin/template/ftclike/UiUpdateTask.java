/*
 * UI-thread task that passes the observer's download info to onPackDownloaded, checking again that
 * the activity is still alive when the task runs.
 */
package com.brirelin.template.ftclike;

public class UiUpdateTask implements Runnable {
    public final ReceivedFileObserver observer;
    public UiUpdateTask(ReceivedFileObserver observer) {
        this.observer=observer;
    }

    @Override
    public void run() {
        if (observer.application.isActivityAlive()) {
            observer.application.levelListActivity.onPackDownloaded(observer.info);
        }
    }


}
