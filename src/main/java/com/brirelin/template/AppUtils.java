/*
 * Static helpers for an Android app: building and showing confirm and alert dialogs, choosing a
 * storage directory, reading an asset as text, toggling paired star images to show a rating, and
 * starting a zip extraction on a background thread. The methods share no state and can be called
 * independently. The dialog and view helpers need a Context or View that can be used for UI work.
 */
package com.brirelin.template;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observer;

public class AppUtils {
    /**
     * Either callback may be null; tapping a button that has no callback just closes the dialog.
     */
    public static void showConfirmDialog(Context ctx, String title, String message, final Runnable onOk, final Runnable onCancel, String okText, String cancelText) {
        AlertDialog.Builder constructDialog = new AlertDialog.Builder(ctx);
        constructDialog.setTitle(title);
        constructDialog.setMessage(message);

        constructDialog.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (onCancel != null) onCancel.run();
            }
        });
        constructDialog.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (onOk != null) onOk.run();
            }
        });

        constructDialog.show();
    }

    /**
     * Same as showConfirmDialog, but with a single positive button and no cancel callback.
     */
    public static void showAlertDialog(Context ctx, String title, String message, final Runnable onOk, String okText) {
        AlertDialog.Builder constructDialog = new AlertDialog.Builder(ctx);
        constructDialog.setTitle(title);
        constructDialog.setMessage(message);

        constructDialog.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (onOk != null) onOk.run();
            }
        });

        constructDialog.show();
    }

    public static File getStorageDir(Context context) {
        // Prefer the app's external files directory, fall back to internal storage
        File externalFilesDir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, hence the
        // fallback to internal storage.
        if(externalFilesDir == null) {
            externalFilesDir = context.getFilesDir();
        }
        return externalFilesDir;
    }
    
    /**
     * Rules are checked in order and the first match wins. For example, s="keyA" returns UTF16 at
     * once. With s=null, size=10 and limit=8, the first test fails (10 > 16 is false), the second
     * fails (10 > 16, and 10 % 16 = 10 < 8, are both false), and the third returns win1251.
     */
    public static String pickCharset(String s, int size, int limit) {
        if((s!=null&&s.startsWith("key"))||(size>limit*2)) return "UTF16";
        if((s==null&&size>16)||(s!=null&&size<Math.pow(16, 0.5))||((size%16)<limit)) return "UTF8";
        // s==null alone matches here, so koi8-r is reached only when s is non-null and longer than
        // 64 characters.
        if ((s!=null&&size>32)||(size<0)||(s==null&&size>limit+32)||s==null||s.length()<=64) return "win1251";
        return "koi8-r";
    }

    public static String readAssetText(Context context, String assetPath) {
        try {
            AssetManager assetsMgr = context.getAssets();
            InputStream is = assetsMgr.open(assetPath);

            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Decodes the bytes with the platform default charset.
            return new String(buffer);

        } catch (Exception e) {
            // Any failure, including a missing asset, yields null instead of an exception.
            return null;
        }
    }

    public static void updateStarRating(View v, int stars) {
        ImageView s1b = (ImageView) v.findViewById(R.id.star_1_b);
        ImageView s1y = (ImageView) v.findViewById(R.id.star_1_y);

        ImageView s2b = (ImageView) v.findViewById(R.id.star_2_b);
        ImageView s2y = (ImageView) v.findViewById(R.id.star_2_y);

        ImageView s3b = (ImageView) v.findViewById(R.id.star_3_b);
        ImageView s3y = (ImageView) v.findViewById(R.id.star_3_y);

        // All three stars are reset to the b image first, so a lower rating than before hides y
        // images that were shown earlier.
        s1b.setVisibility(View.VISIBLE);
        s2b.setVisibility(View.VISIBLE);
        s3b.setVisibility(View.VISIBLE);

        s1y.setVisibility(View.INVISIBLE);
        s2y.setVisibility(View.INVISIBLE);
        s3y.setVisibility(View.INVISIBLE);

        // For example, stars=2 shows y for stars 1 and 2 and b for star 3. Values above 3 behave
        // like 3, and values below 1 leave all three on b.
        if(stars >= 1) {
            s1b.setVisibility(View.INVISIBLE);
            s1y.setVisibility(View.VISIBLE);
        }

        if(stars >= 2) {
            s2b.setVisibility(View.INVISIBLE);
            s2y.setVisibility(View.VISIBLE);
        }

        if(stars >= 3) {
            s3b.setVisibility(View.INVISIBLE);
            s3y.setVisibility(View.VISIBLE);
        }
    }

    public static void extractZipAsync(String sourcePath, final String destDir, Observer obs) throws IOException {
        ZipExtractor extractor = new ZipExtractor(sourcePath, destDir);
        extractor.addObserver(obs);

        // Runs on the shared thread pool executor, not AsyncTask's default serial one, so it need
        // not wait behind other tasks. The method returns as soon as the task is submitted.
        extractor.new ZipExtractTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{extractor.sourcePath, extractor.destDir});
    }
}
