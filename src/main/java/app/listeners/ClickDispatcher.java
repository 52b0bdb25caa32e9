/*
 * Adapts six target types to one click callback: each constructor stores its target with a fixed
 * kind code from 0 to 5, and onClick uses that code to cast the target back and pass it, with the
 * clicked view, to that type's static handler.
 */
package app.listeners;

import android.view.View;

import com.my.target.d6;
import com.my.target.e_2;
import com.my.target.o7;
import com.my.target.r3_2;
import com.my.target.s0_2;
import com.my.target.s_2;

/**
 * Click listener that forwards to one of several targets, selected by kind.
 */
public final class ClickDispatcher implements View.OnClickListener {

    /**
     * Set only by a constructor, so it always matches the target's type and the matching cast in
     * onClick succeeds.
     */
    public final int kind;
    public final Object target;

    public ClickDispatcher(d6 target) {
        kind = 0;
        this.target = target;
    }

    public ClickDispatcher(e_2 target) {
        kind = 1;
        this.target = target;
    }

    public ClickDispatcher(o7 target) {
        kind = 2;
        this.target = target;
    }

    public ClickDispatcher(r3_2 target) {
        kind = 3;
        this.target = target;
    }

    public ClickDispatcher(s_2 target) {
        kind = 4;
        this.target = target;
    }

    public ClickDispatcher(s0_2 target) {
        kind = 5;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0 :
                d6.c((d6) target, v);
                break;
            case 1 :
                e_2.a((e_2) target, v);
                break;
            case 2 :
                o7.a((o7) target, v);
                break;
            case 3 :
                r3_2.a((r3_2) target, v);
                break;
            case 4 :
                s_2.a((s_2) target, v);
                break;
            // Kind 5 reaches here; since the constructors set only 0 to 5, no other value arises.
            default:
                s0_2.a((s0_2) target, v);
                break;
        }
    }

}
