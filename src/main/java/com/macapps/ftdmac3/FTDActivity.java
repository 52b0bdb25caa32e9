/*
 * Taps on either picture are scaled from view pixels to the picture file's own pixels and passed
 * to GameState, which holds the found flags, the count left and the hit test. onLevelReady builds
 * a fresh GameState, restores found flags from the level's saved data and loads both pictures.
 * onLoadingComplete then learns the pixel size and redraws the markers of earlier finds. Each
 * find, by tap or by paid hint, goes through found(): it marks the difference, draws a ring on
 * both pictures, refreshes the counter and handles the win.
 */
package com.macapps.ftdmac3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirelin.template.ftclike.FTCGameLikeActivity;
import com.brirelin.template.ftclike.ftdexg3like.FTDExg3LikeLevelsActivity;
import com.brirelin.template.zallavio.storage.Round;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import app.ftd.ui.FtdNoOpClickListener;
import app.ftd.ui.ImageHider;
import app.ftd.ui.ImageVisibilityUpdater;

import g4.GameAdConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

// The game screen: two pictures; a tap on a difference marks it on both, the level is won when none are left.
public class FTDActivity extends FTCGameLikeActivity<FTDLevel, FTDLevelSD> implements View.OnTouchListener {

    /**
     * In all three arrays index 0 is the bg picture and index 1 the bg2 picture; setupGameField
     * fills them.
     */
    public FrameLayout[] frames = new FrameLayout[2];
    public ImageView[] pictures = new ImageView[2];
    public ImageView[] missMarks = new ImageView[2];
    public View hintButton;
    public TextView foundText;
    public GameState game;
    /**
     * Pixel size of the loaded picture file, 0 before any image has loaded; taps and markers are
     * scaled by it.
     */
    public int pictureWidth, pictureHeight;
    /**
     * Set on a win or by stopGame; it blocks taps and the hint until the next level is ready.
     */
    public boolean stopped;

    @Override
    public FTDApplication getGameApp() {
        return (FTDApplication) getApplication();
    }

    @Override
    public void setupGameField(ViewGroup gameField) {
        LayoutInflater.from(this).inflate(R.layout.ftd_game_field, gameField, true);
        frames[0] = (FrameLayout) findViewById(R.id.picture_frame_1);
        frames[1] = (FrameLayout) findViewById(R.id.picture_frame_2);
        pictures[0] = (ImageView) findViewById(R.id.picture_1);
        pictures[1] = (ImageView) findViewById(R.id.picture_2);
        missMarks[0] = (ImageView) findViewById(R.id.miss_1);
        missMarks[1] = (ImageView) findViewById(R.id.miss_2);
        foundText = (TextView) findViewById(R.id.found_count);
        hintButton = findViewById(R.id.bttn_hint);
        hintButton.setOnClickListener(this);
        pictures[0].setOnTouchListener(this);
        pictures[1].setOnTouchListener(this);
    }

    public String pictureUri(Round<FTDLevel, FTDLevelSD> round, String name) {
        if (round.isExternal()) return "file://" + new File(round.getZallaVioDir(), name).getAbsolutePath();
        String packId = getGameApp().currentPackId;
        return "assets://" + (packId == null ? "" : packId + "/") + name;
    }

    @Override
    public void onLevelReady(int idx, Round<FTDLevel, FTDLevelSD> round, boolean showReviewsDialog) {
        game = new GameState(round.getLevel());
        // what was found before leaving the level; the level's saved data keeps what is found from now on
        boolean[] saved = round.getLevelSD().found;
        // The saved flags may be missing or of a different length than the level's list of
        // differences. Only indices present in both are restored.
        for (int i = 0; saved != null && i < saved.length && i < game.found.length; i++) {
            if (saved[i]) game.markFound(i);
        }
        // The saved data takes the array itself, not a copy, so flags later set in game.found are
        // part of it.
        round.getLevelSD().found = game.found;
        stopped = false;
        for (FrameLayout frame : frames) {
            // the markers of the previous level follow the picture and the miss mark
            while (frame.getChildCount() > 2) frame.removeViewAt(2);
        }
        // This activity is the load listener, so onLoadingComplete runs once for each picture.
        gameImageLoader.displayImage(pictureUri(round, round.getLevel().getBg()), pictures[0], rules, this);
        gameImageLoader.displayImage(pictureUri(round, round.getLevel().getBg2()), pictures[1], rules, this);
        updateCounter();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // the differences are in the picture's own pixels; the loaded bitmap is stretched to the view
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Opens the image again only to read its size: with inJustDecodeBounds, decodeStream fills
        // outWidth and outHeight without decoding pixels. After a read error or a failed decode,
        // the earlier size is kept.
        try (InputStream in = new BaseImageDownloader(this).getStream(imageUri, null)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException ignored) {
        }
        if (bounds.outWidth > 0) {
            pictureWidth = bounds.outWidth;
            pictureHeight = bounds.outHeight;
        }
        // Both pictures call this method, so markers are drawn only for the first one; addMarkers
        // already draws on both frames.
        for (int i = 0; view == pictures[0] && game != null && i < game.found.length; i++) {
            if (game.found[i]) addMarkers(i);
        }
    }

    public void updateCounter() {
        // counter holds the differences still to find: with 5 differences and 2 left, the text
        // ends in 3 / 5.
        foundText.setText(getString(R.string.found_diffs) + ": " + (game.found.length - game.counter) + " / " + game.found.length);
        handler.post(new ImageVisibilityUpdater(game, (ImageView) hintButton));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the first touch of a gesture counts. Taps are ignored until both the picture size
        // and the view size are known, which also keeps zero out of the division below. Every
        // event is consumed.
        if (event.getAction() != MotionEvent.ACTION_DOWN || stopped || game == null || pictureWidth <= 0 || v.getWidth() <= 0) return true;
        // Each axis is scaled on its own: on a picture 800 pixels wide shown 400 wide, a tap at x
        // 100 becomes x 200.
        float x = event.getX() * pictureWidth / v.getWidth();
        float y = event.getY() * pictureHeight / v.getHeight();
        int i = game.findAt(x, y);
        if (i >= 0) {
            found(i);
        } else {
            // The miss mark of the tapped picture is centred on the touch in view coordinates, and
            // an ImageHider is posted to run 500 ms later.
            ImageView miss = missMarks[v == pictures[0] ? 0 : 1];
            miss.setX(event.getX() - miss.getWidth() / 2f);
            miss.setY(event.getY() - miss.getHeight() / 2f);
            miss.setVisibility(View.VISIBLE);
            handler.postDelayed(new ImageHider(game, miss), 500);
        }
        return true;
    }

    public void found(int i) {
        game.markFound(i);
        addMarkers(i);
        updateCounter();
        // A counter of 0 means every difference is found. Input stops, the level's saved data is
        // flagged finished and onLevelStart is called.
        if (game.counter == 0) {
            stopped = true;
            currentLevel.getLevelSD().finished = true;
            onLevelStart();
        }
    }

    public void addMarkers(int i) {
        FTDLevel.Diff diff = game.level.getDiffs().get(i);
        for (int k = 0; k < frames.length; k++) {
            // The ring scales by displayed size over file size. Example: a difference at x 300
            // with r 20, on an 800-pixel picture shown 400 wide, gives scale 0.5, a 20-pixel ring
            // and a left margin of 140. Size and left margin use the horizontal ratio, the top
            // margin the vertical one. An unknown size gives ratio 1, and the ring is at least 1
            // pixel.
            float scale = pictureWidth > 0 ? (float) pictures[k].getWidth() / pictureWidth : 1f;
            int size = Math.max(1, (int) (2 * diff.r * scale));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            lp.leftMargin = (int) ((diff.x - diff.r) * scale);
            lp.topMargin = (int) ((diff.y - diff.r) * (pictureHeight > 0 ? (float) pictures[k].getHeight() / pictureHeight : 1f));
            View marker = new View(this);
            marker.setBackgroundResource(R.drawable.diff_ring);
            frames[k].addView(marker, lp);
        }
    }

    @Override
    public void onClick(View v) {
        // The hint is offered only while a level is running with differences left. The runnable
        // given to the dialog marks the first difference not yet found, or nothing when firstLeft
        // returns a negative index.
        if (v == hintButton && game != null && !stopped && game.counter > 0) {
            showHintDialog(getGameApp().getHintPrice(), getString(R.string.use_hint), getString(R.string.use_hint), new Runnable() {
                @Override
                public void run() {
                    int i = game.firstLeft();
                    if (i >= 0) found(i);
                }
            });
        }
    }

    @Override
    public void onNoLevelsLeft() {
        super.onNoLevelsLeft();
        findViewById(R.id.bttn_levels).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the levels list, clearing activities above it if it is already in the
                // task, and closes this screen.
                startActivity(new Intent(FTDActivity.this, FTDExg3LikeLevelsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // a replay ends with its game screen; a pack started later plays from its progress
        if (isFinishing()) getGameApp().selectedLevel = -1;
        super.onDestroy();
    }

    /**
     * Left empty; a win is handled in found().
     */
    @Override
    public void onLevelFinished() {
    }

    @Override
    public void onBackAction() {
        // Back asks before leaving; only the positive answer finishes the screen.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.exit_to_menu))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), new FtdNoOpClickListener(this))
                .show();
    }

    @Override
    public void stopGame() {
        // Blocks taps and hints only; found flags and saved data stay as they are.
        stopped = true;
    }

    @Override
    public float getWinDelay() {
        return 0.5f;
    }

    @Override
    public int getViewWidth() {
        // Both sizes are of the whole display, not of the game field.
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getViewHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public GameAdConfig getAdConfig() {
        return new GameAdConfig();
    }
}
