/*
 * Binds a target and its action to one click callback for two target types; each constructor fixes
 * the kind, and onClick casts target and action back and passes both, with the clicked view, to
 * that type's static handler.
 */
package app.listeners;

import android.view.View;

import com.my.target.common.menu.MenuAction;
import com.my.target.g3_2;
import com.my.target.g_2;
import com.my.target.r3_2;

/**
 * Click listener that forwards to one of several targets, selected by kind.
 */
public final class MenuClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;
    public final Object action;

    public MenuClickListener(g_2 target, MenuAction action) {
        kind = 0;
        this.target = target;
        this.action = action;
    }

    public MenuClickListener(r3_2 target, g3_2 action) {
        kind = 1;
        this.target = target;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0 :
                g_2.a((g_2) target, (MenuAction) action, v);
                break;
            // Only kind 1 arrives here, as the two constructors set 0 and 1.
            default:
                r3_2.b((r3_2) target, (g3_2) action, v);
                break;
        }
    }

}
