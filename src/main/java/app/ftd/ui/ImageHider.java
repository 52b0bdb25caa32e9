/*
 * Runnable that hides an image view while keeping its layout space; the game state argument is
 * accepted but not stored.
 */
package app.ftd.ui;

import android.widget.ImageView;

import com.macapps.ftdmac3.GameState;

public class ImageHider implements Runnable
{
    public final ImageView imageView;

    public ImageHider(final GameState game, final ImageView imageView)
    {
        this.imageView = imageView;
    }

    @Override
    public void run()
    {
        imageView.setVisibility(ImageView.INVISIBLE);
    }
}
