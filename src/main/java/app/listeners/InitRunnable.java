/*
 * Wraps one of two static context initialisers as a task that runs on whatever thread executes it;
 * the caller picks the initialiser through kind.
 */
package app.listeners;

import android.content.Context;

import com.my.target.c8;
import com.my.target.common.MyTargetManager;

/**
 * Runnable that performs one of several initialisations, selected by kind.
 */
public final class InitRunnable implements Runnable {

    public final int kind;
    public final Context context;

    public InitRunnable(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 :
                c8.a(context);
                break;
            // Any kind but 0, negative values included, takes this branch.
            default:
                MyTargetManager.a(context);
                break;
        }
    }

}
