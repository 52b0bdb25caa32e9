/*
 * Runs template variants from the shared library inside this app under Robolectric. The pack-less
 * menu goes to a level and back while its passed count rises and resets. The bonus pack list is
 * fed a level pack file from a local GameServer, checks the partner package through the shadow
 * package manager, then downloads and opens a pack. The e4 ad manager's Chartboost restart waits
 * are checked by moving its timestamps back by hand.
 */
package com.macapps.ftdmac3;

import static com.macapps.ftdmac3.GameConfigTest.*;
import static com.macapps.ftdmac3.LevelPacksTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.brirelin.common.Constants;
import com.brirelin.template.R;
import com.brirelin.template.ftclike.nopacks.NoPacksMainActivity;
import com.brirelin.template.ftclike.pfd.PFDZallaVioActivity;

import e4.ChartboostVungleInterstitialManager;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The family's template variants that run in this app as it is: the pack-less menu, the bonus (PFD) pack list, the e4 ad manager.
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VariantsTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so served files never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * This list is handed to serve(), and stop() stops every server in it after each test, whether
     * it passed or failed.
     */
    List<GameServer> servers = new ArrayList<>();

    @After
    public void stop() {
        for (GameServer server : servers) server.stop();
    }

    @Test
    public void theNoPacksMenuPlaysTheGamesLevelsAndCountsThosePassed() throws Exception {
        ActivityController<NoPacksMainActivity> menu = Robolectric.buildActivity(NoPacksMainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("0 / 3", shown(menu.get(), R.id.text_levels_passed));
        menu.get().findViewById(R.id.start).performClick();
        assertEquals("the how-to first", View.VISIBLE, menu.get().findViewById(R.id.help).getVisibility());
        menu.get().findViewById(R.id.help_ok).performClick();
        // Level index 0 is the first level; findAll on it is what moves the count to 1 / 3 once
        // the menu is back.
        FTDActivity game = GameTest.loaded(GameTest.next(menu.get())).get();
        assertEquals(0, game.currentLevel.getIdx());
        GameTest.findAll(game);

        // Cycling the menu from pause to resume stands for returning from the game before the
        // count is read again.
        menu.pause().stop().restart().start().resume();
        assertEquals("1 / 3", shown(menu.get(), R.id.text_levels_passed));
        menu.get().findViewById(R.id.reset).performClick();
        // Reset asks first; answering yes on the latest dialog brings the count back to 0 / 3.
        yes(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("0 / 3", shown(menu.get(), R.id.text_levels_passed));
    }

    @Test
    public void aBonusPackOpensOnceItsPartnerGameIsInstalledThenDownloadsAndPlays() throws Exception {
        GameServer server = serve(tmp.newFolder(), servers);
        FTDApplication app = pointAt(server.getPort());
        String partner = "\"packageId\": \"com.macapps.ftdpromo\", \"conditionDesc\": {\"en\": \"install Find the Differences 2\"}";
        // Three bonus packs share one partner: pack_3 with two levels and an English title,
        // pfd_soon at version 0, and pfd_new marked embedded. Rows keep this order: row 1 answers
        // Under construction, row 2 Update the game once the partner is installed, and row 0 first
        // its condition and then the download.
        write(server, "levelpacks", "{\"levelPacks\": [], \"pfdPacks\": ["
                + "{\"id\": \"pack_3\", \"levelCount\": 2, \"version\": 1, \"title\": {\"en\": \"Bonus 3\"}, " + partner + "},"
                + "{\"id\": \"pfd_soon\", \"version\": 0, " + partner + "},"
                + "{\"id\": \"pfd_new\", \"version\": 1, \"embedded\": true, " + partner + "}]}");
        StartApp.startLauncher();
        // The list is built only after the app's serverVersion is filled in.
        waitFor(() -> app.serverVersion != null);
        ActivityController<PFDZallaVioActivity> controller = Robolectric.buildActivity(PFDZallaVioActivity.class).setup();
        PFDZallaVioActivity list = controller.get();
        // The list's own request for the level pack file shows in the server log; settle follows,
        // since a logged request does not mean its answer was handled before the rows are counted.
        waitFor(() -> requests(server).contains("/ftdmac3/levelpacks\n"));
        settle();
        assertEquals(3, list.getListAdapter().getCount());
        assertEquals("Bonus 3", ((TextView) row(list, 0).findViewById(R.id.text)).getText().toString());
        // Red status marks the pack as closed while com.macapps.ftdpromo is not installed; after
        // installation it turns green.
        assertEquals(Color.RED, ((TextView) row(list, 0).findViewById(R.id.status)).getCurrentTextColor());
        assertEquals("Under construction", title(tap(list, 1)));

        // the partner game missing: its condition, Yes opens the market on it
        AlertDialog condition = tap(list, 0);
        assertEquals("Not available yet", title(condition));
        assertEquals("To open this level pack: install Find the Differences 2", shadowOf(condition).getMessage().toString());
        yes(condition);
        assertEquals("market://details?id=com.macapps.ftdpromo", shadowOf(list).getNextStartedActivity().getDataString());

        // installed, back on the list: an embedded pack this build lacks asks for an update, the other downloads and plays
        PackageInfo promo = new PackageInfo();
        promo.packageName = "com.macapps.ftdpromo";
        promo.applicationInfo = new ApplicationInfo();
        promo.applicationInfo.packageName = promo.packageName;
        // Adding a PackageInfo to the shadow package manager makes the partner package look
        // installed to the app.
        shadowOf(app.getPackageManager()).installPackage(promo);
        // Cycling the list from pause to resume, as returning from the market would, comes before
        // the status is read again.
        controller.pause().stop().restart().start().resume();
        assertEquals(Color.GREEN, ((TextView) row(list, 0).findViewById(R.id.status)).getCurrentTextColor());
        assertEquals("Update the game", title(tap(list, 2)));
        AlertDialog download = tap(list, 0);
        assertEquals("Download level pack", title(download));
        yes(download);
        waitFor(() -> app.isPackExtracted("pack_3"));
        waitFor(() -> "The level pack Bonus 3 was downloaded.".equals(ShadowToast.getTextOfLatestToast()));
        // No row view is passed; position 0 picks pack_3, which becomes the current pack and
        // starts FTDActivity.
        list.list.performItemClick(null, 0, 0);
        assertEquals("pack_3", app.currentPackId);
        assertEquals(FTDActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = AdsTest.StandInPort.class)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void e4StartsAFailedNetworkAgainFiveSecondsAfterItsStartThenThirtySecondsAfterEachFailure() throws Exception {
        FTDApplication app = AdsTest.startServerAndApp(AdsTest.HELLO, AdsTest.CONFIG);
        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
        AdsTest.await(() -> app.adManager.hasAdVarServerData());
        // The ad manager is taken from the game that playFirstPack opens and cast to the
        // Chartboost and Vungle manager.
        ChartboostVungleInterstitialManager ads = (ChartboostVungleInterstitialManager) AdsTest.playFirstPack(app, menu.get()).interstitialManager;
        ShadowLooper.idleMainLooper();
        assertEquals("the config's placements reach the networks", "INTERSTITIAL", ads.vungleInterstitialId);
        assertEquals("Default", ads.interstitialPart.getId());

        // Chartboost's stand-in failed the start; an ad asked a second later does not start it again
        ads.lastChartboostStartTime -= 1000;
        long started = ads.lastChartboostStartTime;
        ads.canShowAd(Constants.AD_TYPE.CHARTBOOST, null);
        assertEquals(started, ads.lastChartboostStartTime);
        ads.lastChartboostStartTime -= 4001;
        ads.canShowAd(Constants.AD_TYPE.CHARTBOOST, null);
        ShadowLooper.idleMainLooper();
        assertTrue(ads.lastChartboostStartTime > started);

        // it failed again: not before thirty seconds after that failure
        ads.lastChartboostErrorTime -= 29000;
        long failed = ads.lastChartboostErrorTime;
        ads.canShowAd(Constants.AD_TYPE.CHARTBOOST, null);
        assertEquals(failed, ads.lastChartboostErrorTime);
        ads.lastChartboostErrorTime -= 1001;
        ads.canShowAd(Constants.AD_TYPE.CHARTBOOST, null);
        assertTrue(ads.lastChartboostErrorTime > failed);
    }
}
