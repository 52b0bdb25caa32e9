/*
 * Runnable that sets an image view's visibility from the game counter, read anew each time it
 * runs.
 */
package app.ftd.ui;

import android.widget.ImageView;

import com.macapps.ftdmac3.GameState;

public class ImageVisibilityUpdater implements Runnable
{
    public final GameState game;
    public final ImageView imageView;

    public ImageVisibilityUpdater(final GameState game, final ImageView imageView)
    {
        this.game = game;
        this.imageView = imageView;
    }

    @Override
    public void run()
    {
        // A counter of 1 shows the image; 0 or any negative value hides it but keeps its space.
        if(game.counter>0)
            imageView.setVisibility(ImageView.VISIBLE);
        else
            imageView.setVisibility(ImageView.INVISIBLE);
    }
}
