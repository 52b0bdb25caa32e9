/*
 * Routes touch events for three target types through one listener; each constructor fixes the
 * kind, and onTouch casts the target back and calls that type's static handler with the view and
 * event.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.my.target.b0_2;
import com.my.target.f5_2;
import com.my.target.f8;

/**
 * Touch listener that forwards to one of several targets, selected by kind.
 */
public final class MultiTouchListener implements View.OnTouchListener {

    public final int kind;
    public final Object target;

    public MultiTouchListener(b0_2.e_2 target) {
        kind = 0;
        this.target = target;
    }

    public MultiTouchListener(f5_2.b_2 target) {
        kind = 1;
        this.target = target;
    }

    public MultiTouchListener(f8 target) {
        kind = 2;
        this.target = target;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0:
                return b0_2.a((b0_2.e_2) target, v, event);
            case 1:
                return f5_2.a((f5_2.b_2) target, v, event);
            // Kind 2 arrives here; the handler's boolean is returned unchanged, and true tells the
            // view the event was consumed.
            default:
                return f8.g((f8) target, v, event);
        }
    }

}
