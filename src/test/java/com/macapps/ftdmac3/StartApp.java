/*
 * Starts the app as the Android launcher would and reports its first screen. startLauncher
 * resolves the MAIN/LAUNCHER activity of the app's own package, builds it through Robolectric and
 * runs the main looper's pending work. describe turns the activity window's view tree into an
 * indented text outline, and drawScreen measures and lays out that same tree at the display size
 * and renders it into a PNG. The start test calls them in that order and prints the application
 * and activity classes, the outline and the picture's absolute path.
 */
package com.macapps.ftdmac3;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): Robolectric creates the Application named in AndroidManifest.xml, then
 * the launcher activity is started as Android starts it; what the screen shows is printed and drawn into
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    public static Activity startLauncher() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The first launcher match is taken; a package that resolves no launcher activity gives an
        // empty list, and get(0) then throws IndexOutOfBoundsException.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup() drives create, start, postCreate, resume and visible, so the activity's window
        // is attached and shown before it is returned.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // With the looper paused, work posted during those callbacks runs only when the main
        // looper is idled here.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.append(indent).append(view.getClass().getSimpleName()).append(id.isEmpty() ? "" : " #" + id).append(text).append('\n');
        // Children are described two spaces deeper; a view that is not VISIBLE returns before
        // writing its line, so its whole subtree is left out.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }

    public static File drawScreen(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Exact specs of the display's pixel size make the decor view fill the bitmap; measure and
        // layout both come before draw so every view has a size and position.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    @Test
    public void start() throws Exception {
        Activity activity = startLauncher();
        StringBuilder screen = new StringBuilder();
        describe(activity.getWindow().getDecorView(), "", screen);
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.print(screen);
        System.out.println("Picture: " + drawScreen(activity, new File("target/screen.png")).getAbsolutePath());
    }
}
