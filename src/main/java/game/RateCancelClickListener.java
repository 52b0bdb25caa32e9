/*
 * Dialog click listener that ignores the activity it is built with; a click does nothing.
 */
package game;

import android.content.DialogInterface;

import com.bravaren.template.BaseActivity;

public class RateCancelClickListener implements DialogInterface.OnClickListener {

    public RateCancelClickListener(BaseActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
