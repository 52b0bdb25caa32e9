package app.listeners;

import android.view.View;

import com.my.target.g7;

/**
 * Click listener that forwards to one of two handlers, selected by kind.
 */
public final class DualClickListener implements View.OnClickListener {

    public final int kind;
    public final g7 owner;

    public DualClickListener(g7 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0 :
                g7.b(owner, v);
                break;
            default:
                g7.c(owner, v);
                break;
        }
    }

}
