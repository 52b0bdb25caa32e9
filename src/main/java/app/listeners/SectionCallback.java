/*
 * Implements a two-argument callback for two target types, each paired with a model and ratio
 * captured at construction; when it fires, the stored values, the received point and the failure
 * reason all go to the matching type's static handler.
 */
package app.listeners;

import com.my.target.f2_2;
import com.my.target.j2_2;
import com.my.target.m4_2;
import com.my.target.n2_2;
import com.my.target.o_2;
import com.my.target.r2_2;

/**
 * Callback that forwards to one of several targets, selected by kind.
 */
public final class SectionCallback implements com.my.target.l_2.b_2 {

    public final int kind;
    public final Object target;
    public final m4_2 model;
    public final float ratio;

    public SectionCallback(f2_2 target, m4_2 model, float ratio) {
        kind = 0;
        this.target = target;
        this.model = model;
        this.ratio = ratio;
    }

    public SectionCallback(n2_2 target, m4_2 model, float ratio) {
        kind = 1;
        this.target = target;
        this.model = model;
        this.ratio = ratio;
    }

    /**
     * The point is cast to a different type per kind, so a point of the other type throws
     * ClassCastException.
     */
    @Override
    public void a(o_2 point, String failureReason) {
        switch (kind) {
            case 0 :
                f2_2.a((f2_2) target, model, ratio, (j2_2) point, failureReason);
                break;
            default:
                n2_2.b((n2_2) target, model, ratio, (r2_2) point, failureReason);
                break;
        }
    }

}
