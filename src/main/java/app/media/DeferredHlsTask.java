/*
 * Runnable that invokes owner.C() when run. A taskType of 0 invokes it directly, and every other
 * value takes the default branch.
 */
package app.media;

public final class DeferredHlsTask implements Runnable {

    public final int taskType;
    public final com.google.android.exoplayer2.source.hls.f_2 owner;

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                owner.C();
                break;
            default:
                // set the owner's flag before running the same step
                owner.C = true;
                owner.C();
                break;
        }
    }

    public DeferredHlsTask(com.google.android.exoplayer2.source.hls.f_2 owner, int taskType) {
        this.taskType = taskType;
        this.owner = owner;
    }

}
