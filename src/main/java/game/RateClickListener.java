package game;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.bravaren.template.BaseActivity;
import com.bravaren.template.TemplateApplication;

public class RateClickListener implements DialogInterface.OnClickListener {

    public final BaseActivity activity;

    public RateClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is set before the intent, so it stays set even when starting the activity
        // throws and the exception is only printed.
        TemplateApplication.instance.setRateAwardPending(true);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
