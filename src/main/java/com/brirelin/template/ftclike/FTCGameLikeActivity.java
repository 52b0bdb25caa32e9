/*
 * Runs one game session over the rounds of the current pack, picks the next unfinished round and
 * saves round progress as JSON in shared preferences. onCreate restores the pack id from saved
 * state, then builds the promo dialog and a private image loader sized by the subclass's view
 * dimensions, and only then calls super.onCreate. Progress is saved in onPause (unless a level is
 * being replayed) and in onGameReady, which also bumps a persisted round counter that drives
 * analytics events. The consent listener is registered in onResume and removed in onPause.
 * showAdvarAd stops the game and then either shows a promo or offers a jump to the pack chooser.
 */
package com.brirelin.template.ftclike;

import analytics.Analytics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import holder.ListHolder;

import com.bravaren.template.TemplateApplication;
import com.brirelin.common.Constants;
import com.brirelin.common.consent.IConsentUpdateStatusListener;
import com.brirelin.template.ASimpleGameActivity;
import com.brirelin.template.R;
import com.brirelin.template.zallavio.storage.ILevel;
import com.brirelin.template.zallavio.storage.ILevelSD;
import com.brirelin.template.zallavio.storage.ZallaVioSD;
import com.brirelin.template.zallavio.storage.Round;
import com.brirelin.template.util.CacheKeyUtil;

import ads.manager.SelfPromoDialog;

import g4.GameAdConfig;

import java.util.List;
import java.util.Objects;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.nostra13.universalimageloader.core.assist.FailReason;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public abstract class FTCGameLikeActivity <L extends ILevel,LSD extends ILevelSD> extends ASimpleGameActivity<Round<L, LSD>> implements View.OnClickListener,ImageLoadingListener, IConsentUpdateStatusListener {

    public SoundPool soundPool;
    public int clickSoundId;
    public int hoverSoundId;

    /**
     * Returns silently when app sound is off, or when the id matches the click or hover sound and
     * that sound's flag is false. Volume is the music stream's current level over its maximum: 6
     * of 15 plays at 0.4 on both channels. Any exception, such as a null soundPool, is swallowed.
     */
    public void playSound(int id)
    {
        if(!getGameApp().soundEnabled)
        {
            return;
        }
        try
        {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            float actualVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float volume = actualVolume / maxVolume;
            // The two checks are independent, so if clickSoundId equals hoverSoundId the sound
            // plays only when both flags are true.
            if(id == clickSoundId)
            {
               if(!clickSoundEnabled)
               {
                   return;
               }
            }
            if(id == hoverSoundId)
            {
                if(!hoverSoundEnabled)
                {
                    return;
                }
            }
            soundPool.play(id, volume, volume, 1, 0, 1.0f);
        }
        catch (Exception ignored)
        {
        }
    }


    /**
     * Holds a click position with width and height ratios. The constructor takes widthRatio before
     * heightRatio, the reverse of the field order, so watch argument order.
     */
    static public class ClickInfo
    {
        public int x;
        public int y;
        public float heightRatio;
        public float widthRatio;

        public ClickInfo(int x, int y, float widthRatio, float heightRatio) {
            this.x = x;
            this.y = y;
            this.heightRatio = heightRatio;
            this.widthRatio = widthRatio;
        }

        @Override
        public String toString() {
            return "ClickInfo{" +
                    "x=" + x +
                    ", y=" + y +
                    ", heightRatio=" + heightRatio +
                    ", widthRatio=" + widthRatio +
                    '}';
        }
    }
    /**
     * Empty subclass so the activity can own a separate ImageLoader instance instead of the
     * library singleton; it is created in onCreate and destroyed in onDestroy.
     */
    static public class GameImageLoader extends ImageLoader {
    }

    /**
     * Called in onCreate before super.onCreate to size the loader's memory cache, so
     * implementations cannot rely on anything super.onCreate sets up.
     */
    abstract  public int getViewWidth();
    abstract public int getViewHeight();

    abstract  public GameAdConfig getAdConfig();

    abstract public void stopGame();

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    /**
     * Built in onCreate: images are stretched to the exact target size and never cached in memory
     * or on disk.
     */
    public DisplayImageOptions rules;
    public int packPosition;

    public boolean clickSoundEnabled = false;
    public boolean hoverSoundEnabled = false;

    @Override
    public int getRoundLength() {
        return 0;
    }
    public ImageLoader gameImageLoader;

    public SelfPromoDialog adManager;
    public View logoView;

    public float viewportWidth;
    public float viewportHeight;

    @Override
    public int getLevelCount() {
        return 3000;
    }

    /**
     * Tears down the two objects built in onCreate before the base class runs its own teardown.
     */
    @Override
    public void onDestroy() {


        adManager.onDestroy();
        adManager = null;

        gameImageLoader.destroy();

        super.onDestroy();

    }

    @Override
    public FTCGameLikeApplication getGameApp() {
        return ((FTCGameLikeApplication) getApplication());
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    /**
     * Collects every round's level state in list order, serializes it with the application's Gson
     * and its declared type, and stores it under the current pack's key. commit writes
     * synchronously, so the data is on disk before pause continues.
     */
    public void saveZallaVio()
    {
        ZallaVioSD lps = new ZallaVioSD();

        for(Round<L, LSD> rnd:zallaVio.list)
        {
            lps.addLevelSD(rnd.getLevelSD());
        }

        final FTCGameLikeApplication gameApplication =  getGameApp();
        String jsonS = gameApplication.gson.toJson(lps, gameApplication.getZallaVioSdType());
        gameApplication.prefs.edit().putString(gameApplication.getSavedDataKey(gameApplication.currentPackId), jsonS).commit();

    }

    @Override
    public void consentStatusUpdated() {
        if(getGameApp().consentAvailable)
        {
            getGameApp().tryToCallConsent(this);
        }
    }

    @Override
    public void onPause() {
        // Progress is not saved while a level is replayed.
        if(!getGameApp().isReplayingLevel()) {
            saveZallaVio();
        }

        super.onPause();
        // Matches the registration in onResume, so consent callbacks reach this activity only
        // while it is in the foreground.
        getGameApp().removeConsentUpdateListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set before the update request so that consentStatusUpdated can be
        // delivered to this activity.
        getGameApp().setConsentUpdateListener(this);
        getGameApp().tryToUpdateConsentStatus();
    }


    /**
     * Appends the application's rounds for the current pack to the holder. When the application
     * returns null, the holder stays unchanged and an error toast is shown.
     */
    @Override
    public void initZallaVio(ListHolder<List<Round<L, LSD>>> l)
    {
        List<Round<L, LSD>> list =  getGameApp().getRounds(getGameApp().currentPackId);
        if(list!=null)
        {
            for(Round r:list)
            {
                l.list.add(r);
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.error_while_loading_levels), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * An index at or past the list size means the pack is finished. Otherwise returns the first
     * round, in list order, whose idx is at least levelToLoad and not finished. Example:
     * levelToLoad 2 with rounds 0..4 where round 2 is done returns round 3. Returns null when all
     * of those are finished.
     */
    @Override
    public Round<L, LSD> loadLevel(int levelToLoad) {
        if (levelToLoad >= zallaVio.list.size()) {
            // finished
            return null;
        } else {

            for (Round<L, LSD> l : zallaVio.list) {
                if (levelToLoad <= l.getIdx() && !l.getLevelSD().isFinnished()) {
                    return l;
                }
            }
        }
        return null;
    }

    /**
     * Bundle key under which the current pack id is kept across recreation.
     */
    protected static final String LEVEL_ID_TO_PLAY = "level_id_to_play";

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {


        // A restored pack id is applied only when the application has none, so a value already
        // held by the application wins. Read failures are ignored.
        if (savedInstanceState != null) {
            try {
                String restoredPackId = savedInstanceState.getString(LEVEL_ID_TO_PLAY, null);
                if (restoredPackId != null) {

                    if (getGameApp().currentPackId == null) {
                        getGameApp().currentPackId = restoredPackId;
                    }
                }
            } catch (Exception e) {

            }
        }

        adManager = new SelfPromoDialog(Constants.AD_WHERE.END_PACK_TEXT_DIALOG, null, this, getGameApp().adManager, getGameApp(), null, null);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        builder.cacheInMemory(false);
        builder.cacheOnDisk(false);
        rules = builder.build();

        ImageLoaderConfiguration.Builder cBuilder = new ImageLoaderConfiguration.Builder(getGameApp());
        int configW = getViewWidth();
        int configH = getViewHeight();

        cBuilder.memoryCacheExtraOptions(configW, configH);

        // Images are fetched through a downloader built from the application and the subclass's ad
        // config.
        cBuilder.imageDownloader(new CacheKeyUtil(getGameApp(), getAdConfig()));
        ImageLoaderConfiguration config = cBuilder.build();
        gameImageLoader = new GameImageLoader();
        gameImageLoader.init(config);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Runs last so that the promo dialog, display options and image loader already exist when
        // the base class creates the game.
        super.onCreate(savedInstanceState);


    }

    /**
     * Decodes the resource at full size, multiplies each side by its factor with truncation, and
     * draws it filtered into a new ARGB_8888 bitmap. For example, 200x100 with kw 1.5 and kh 0.5
     * gives 300x50. The source bitmap is recycled. A factor that truncates a side to 0 makes
     * createBitmap throw.
     */
    public Bitmap createScaledBitmap(int id, float kw, float kh) {


        Resources res = getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, options);

        options.inJustDecodeBounds = false;

        options.inSampleSize = 1;
        Bitmap unscaledBitmap = BitmapFactory
                .decodeResource(res, id, options);
        Log.d("varrav_tmplt_old", "unscaledBitmap resId:" + id + " w:" + unscaledBitmap.getWidth() + " h:" + unscaledBitmap.getHeight());
        // Create a scaled bitmap - remember the bitmap is 32 bit
        int newW = (int) (unscaledBitmap.getWidth() * kw);
        int newH = (int) (unscaledBitmap.getHeight() * kh);
        int bitmapWidth = unscaledBitmap.getWidth();
        int bitmapHeight = unscaledBitmap.getHeight();

        Rect srcRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        Rect dstRect = new Rect(0, 0, newW, newH);
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(),
                dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(
                Paint.FILTER_BITMAP_FLAG));
        Log.d("varrav_tmplt_old", "scaledBitmap resId:" + id + " w:" + scaledBitmap.getWidth() + " h:" + scaledBitmap.getHeight());

        unscaledBitmap.recycle();

        return scaledBitmap;
    }


    /**
     * Stores the pack id only when one is set, so onCreate can restore it after the process is
     * recreated.
     */
    @Override
    public void onSaveInstanceState(android.os.Bundle savedInstanceState) {
        try {
            String savedPackId = getGameApp().currentPackId;
            if (savedPackId != null) {
                savedInstanceState.putString(LEVEL_ID_TO_PLAY, savedPackId);
            }
        } catch (Exception e) {

        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Hides the company logo only when ads are not disabled. INVISIBLE keeps the logo's layout
     * space.
     */
    @Override
    public void onNoLevelsLeft() {
        boolean adsDisabled = getGameApp().isAdsDisabled();
        if (!adsDisabled) {
            View companyLogo = findViewById(R.id.company_logo);
            if (companyLogo != null) {
                companyLogo.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void onGameReady() {

        saveZallaVio();
        TemplateApplication gameApplication = getGameApp();
        // Counts completed rounds across sessions. With count 11, (11-1)%10 is 0, so the
        // first-in-pack event fires. With count 20, the under-20 and last-in-pack events both
        // fire.
        int enCnt = gameApplication.prefs.getInt("en_rnd_cnt", 0);
        enCnt++;
        gameApplication.prefs.edit().putInt("en_rnd_cnt", enCnt).commit();

        try {
            Round<L, LSD> round = currentLevel;
            L level = round.getLevel();
            // Labels the event with the pack id and the level background, joined by an underscore.
            // A null round or level is swallowed by the catch.
            Analytics.logEvent("LevelComplete", "Level", getGameApp().currentPackId + "_" + level.getBg());


        } catch (Exception ignored) {

        }
        try {
            if (enCnt <= 20) {
                Analytics.logEvent("EndRound", "Round_less_20", "" + enCnt);
            }
            if ((enCnt - 1) % 10 == 0) {
                Analytics.logEvent("EndRound", "Round_first_level_in_pack", "" + enCnt);
            }
            if ((enCnt + 0) % 10 == 0) {
                Analytics.logEvent("EndRound", "Round_last_level_in_pack", "" + enCnt);
            }
        } catch (Exception ignored) {

        }

    }

    @Override
    public void setupViews() {
        setContentView(R.layout.ac_simple_game_w_cr);

    }

    /**
     * Logs pack completion with its stars, then picks the next step. A completed game or a set
     * pack id shows a promo. With no pack id, the player is prompted to choose a pack when any are
     * available, and otherwise a promo is shown.
     */
    @Override
    public void showAdvarAd(final boolean gameCompleted) {

        stopGame();
        try {
            Analytics.logEventWithParams("PackComplete", new String[]{"ZallaVio", "stars"}, new String[]{getGameApp().currentPackId, getGameApp().getPackStarsById(getGameApp().currentPackId) + ""});
        } catch (Exception ignored) {

        }


        if (gameCompleted) {
            adManager.choosePromo();
        } else {
            if (getGameApp().currentPackId != null) {
                adManager.choosePromo();
            } else {

                if (getGameApp().getPacks(true, false).size() > 0) {
                    // prompting to select another pack.
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.look_for_more_levels))
                            .setMessage(getString(R.string.look_for_more_levels_desc))
                            .setPositiveButton(getString(R.string.play),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                finish();
                                            } catch (Exception e) {

                                            }
                                            // Finishes this screen and opens the pack chooser with
                                            // NEW_TASK and CLEAR_TOP, so the chooser is brought
                                            // forward on top of its task.
                                            Intent zallaVioChooser = new Intent(Objects.requireNonNull(FTCGameLikeActivity.this), FTCGameLikeZallaVioActivity.class);
                                            zallaVioChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(zallaVioChooser);

                                        }
                                    }).show();
                } else {
                    adManager.choosePromo();
                }

            }

        }
    }
}
