/*
 * Receives the result of the icon download that SelfPromoDialog.showPromoDialog starts when no
 * bundled icon resource matches. When the bitmap arrives, it dismisses the dialog already shown
 * without an icon and shows a new dialog from the same builder with the bitmap as its icon, so
 * texts and button listeners carry over. The start, failure and cancel callbacks do nothing, which
 * leaves the first dialog on screen unchanged.
 */
package ads.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class PromoIconLoadListener  implements ImageLoadingListener {

    public final SelfPromoDialog owner;
    public final AlertDialog dialog;
    public final AlertDialog.Builder dialogBuilder;

    public PromoIconLoadListener(SelfPromoDialog owner, AlertDialog dialog, AlertDialog.Builder dialogBuilder) {
        this.owner = owner;
        this.dialog = dialog;
        this.dialogBuilder = dialogBuilder;
    }

    @Override
    public void onLoadingStarted(String s, View view) {

    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason damageCause) {

    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        try {
            dialog.dismiss();
            if (owner.activity != null) {
                // The icon is set only while the owner still holds an activity; after onDestroy
                // has cleared it, the rebuilt dialog is shown with no icon.
                dialogBuilder.setIcon(new BitmapDrawable(owner.activity.getResources(), bitmap));
            }
            // This cancel listener only runs onDismissListener and logs no statistics, unlike the
            // one showPromoDialog attaches to the first dialog.
            dialogBuilder.show().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (owner.onDismissListener != null) {
                        owner.onDismissListener.run();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("varrav_advar_old", "ImageLoadingListener DM EX onLoadingComplete s:" + s + " view:" + view + " bitmap:" + bitmap + " e:" + e, e);
        }
    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }
}
