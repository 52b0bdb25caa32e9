/*
 * A dialog click listener that does nothing; its constructor ignores the activity it is given.
 */
package app.zallavio.ui;

import android.content.DialogInterface;

import com.brirelin.template.ftclike.FTCGameLikeZallaVioActivity;

public class ZallaVioNoOpClickListener implements DialogInterface.OnClickListener
{
    public ZallaVioNoOpClickListener(FTCGameLikeZallaVioActivity activity)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
