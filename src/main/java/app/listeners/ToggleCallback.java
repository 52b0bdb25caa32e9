package app.listeners;

import com.my.target.d2_2;
import com.my.target.d6;

/**
 * Callback that forwards a boolean to one of two handlers, selected by kind.
 */
public final class ToggleCallback implements d2_2.a_2 {

    public final int kind;
    public final d6 owner;

    public ToggleCallback(d6 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void a(boolean checked) {
        switch (kind) {
            case 0 :
                d6.a(owner, checked);
                break;
            default:
                d6.b(owner, checked);
                break;
        }
    }

}
