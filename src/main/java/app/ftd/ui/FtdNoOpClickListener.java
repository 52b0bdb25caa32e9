/*
 * Dialog click listener that does nothing when clicked; the activity given to its constructor is
 * ignored.
 */
package app.ftd.ui;

import android.content.DialogInterface;

import com.macapps.ftdmac3.FTDActivity;

public class FtdNoOpClickListener implements DialogInterface.OnClickListener
{
    public FtdNoOpClickListener(FTDActivity activity)
    {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {

    }
}
