package com.brirelin.template.ftclike;

public class UiUpdateTask implements Runnable {
    public final ReceivedFileObserver observer;
    public UiUpdateTask(ReceivedFileObserver observer) {
        this.observer=observer;
    }

    @Override
    public void run() {
        if (observer.application.isZallaVioActive()) {
            observer.application.zallaVioActivity.onPackSelected(observer.info);
        }
    }


}
