/*
 * Runs the FTD app under Robolectric against a local GameServer that each test starts on a free
 * port and stops afterwards. A Resources shadow hands that port to the app's server_port setting.
 * Because the application is created lazily, startServerAndApp can set the port before the
 * application exists. Tests drive the menu, pack list and game screens and read the server's
 * requests.log to see what reached it. They pump the paused main looper with await and settle
 * while answers from background work arrive.
 */
package com.macapps.ftdmac3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.brirelin.common.Constants;
import com.brirelin.common.network.NetworkUtil;
import com.brirelin.common.rest.ServerChooser;
import com.brirelin.common.storage.ServerInfo;
import com.brirelin.common.utils.ZipUtil;
import com.brirelin.template.ABaseGameActivity;

import ads.manager.AdVarManager;
import ads.manager.AdvertisingIdTask;

import gameserver.GameServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The ad config, banners, self-promo dialogs, rewards and stats against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = AdsTest.StandInPort.class)
public class AdsTest {

    /** The app's server_port setting (res/values/config.xml) reads the stand-in's port. */
    @Implements(Resources.class)
    public static class StandInPort extends ShadowResources {
        /**
         * Static so the Robolectric-created shadow can read it; each test's start overwrites it.
         */
        public static int port;
        @RealObject Resources real;

        @Implementation
        protected int getInteger(int id) {
            // Only the server_port id is answered with the port. Other ids go through the
            // reflector's @Direct call to the unshadowed method, so the shadow never calls itself.
            return id == R.integer.server_port ? port : reflector(Real.class, real).getInteger(id);
        }

        @ForType(Resources.class)
        interface Real {
            @Direct
            int getInteger(int id);
        }
    }

    /**
     * The files the server answers with are copied from here, a path relative to the directory the
     * tests run in.
     */
    static final File DATA = new File("stubs/game-server/data");
    static GameServer server;

    /** Starts the stand-in on a free port with the given data files (paths under data/), then the app. */
    static FTDApplication startServerAndApp(String... paths) throws Exception {
        File folder = Files.createTempDirectory("game-server").toFile();
        // Port 0 is passed, so the real port is read back from the server once it has started.
        server = new GameServer(folder, 0).start();
        StandInPort.port = server.getPort();
        for (String path : paths) {
            File to = new File(folder, path);
            to.getParentFile().mkdirs();
            String text = new String(Files.readAllBytes(new File(DATA, path).toPath()), StandardCharsets.UTF_8);
            // A quoted "8080" in a data file becomes the running server's port, so addresses
            // inside the copied config point back at this server.
            Files.write(to.toPath(), text.replace("\"8080\"", "\"" + server.getPort() + "\"").getBytes(StandardCharsets.UTF_8));
        }
        // With LazyApplication ON, this call creates the application, after the port and the data
        // files are in place.
        return (FTDApplication) RuntimeEnvironment.getApplication();
    }

    static String requests() {
        try {
            File log = new File(server.folder, "requests.log");
            // Before the first request there is no log, which reads as an empty string, so
            // contains checks simply stay false.
            return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            // Rethrown unchecked so that requests() can be called inside BooleanSupplier lambdas,
            // which cannot throw IOException.
            throw new java.io.UncheckedIOException(e);
        }
    }

    static void await(BooleanSupplier done) throws Exception {
        // Runs at most 100 rounds of 50 ms, about five seconds, each running the main looper's due
        // tasks. A condition still false at the end is no error here; the caller's assertion
        // catches it.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // One more idle, so tasks posted by the answer that made the condition true also run.
        ShadowLooper.idleMainLooper();
    }

    /** Lets answers that are on their way arrive. */
    static void settle() throws Exception {
        // Runs twenty rounds of 50 ms, one second in all, with no condition. It is used where a
        // test checks that something did not happen.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    static final String PKG = "com.macapps.ftdmac3";
    /**
     * The package id encoded as it appears in the app's request paths, which the path assertions
     * below match.
     */
    static final String ENC_PKG = ZipUtil.encryptIdIntoBase64("App version", PKG);
    static final String CONFIG = "ftdmac3/config/" + ENC_PKG;
    /**
     * Data paths that answer the app's config and hello requests.
     */
    static final String HELLO = "ftdmac3/hello/" + ENC_PKG;

    @After
    public void stopServer() {
        // The server is null only before any test has started one.
        if (server != null) server.stop();
    }

    /** Follows the activity the current screen started (the last one with a component). */
    static Activity follow(FTDApplication app) {
        Intent next = null;
        // Drains every started intent. Ones without a component, such as a market view intent, are
        // skipped, and the last explicit one wins.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null) next = i;
        }
        // setup takes the new activity through its start-up, and the idle runs what that start-up
        // posted.
        Activity activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the test instead of surfacing as a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    static String latestDialogTitle() {
        // String.valueOf turns a null title into the text "null" instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** Menu, "More levels", the first pack, its game screen. */
    static FTDActivity playFirstPack(FTDApplication app, Activity menu) {
        menu.findViewById(R.id.more_levels).performClick();
        ListView packs = follow(app).findViewById(R.id.zallavio_list);
        // Clicks the first row with its view, position and item id, as a tap on it would.
        packs.performItemClick(packs.getChildAt(0), 0, packs.getItemIdAtPosition(0));
        return (FTDActivity) follow(app);
    }

    @Test
    public void adConfigFromStartDrivesBannerPromoDialogsAndAdFallbacks() throws Exception {
        FTDApplication app = startServerAndApp(HELLO, CONFIG, "ftdmac3/resource");
        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
        // The server's config is version 2. It is stored in advar_prefs under k_s_av_d, and the
        // stored text names the promo package.
        await(() -> app.adManager.hasAdVarServerData());
        assertEquals(2, app.adManager.getAdVarData().getVersion());
        assertTrue(app.getSharedPreferences("advar_prefs", 0).getString("k_s_av_d", "").contains("com.macapps.ftdpromo"));

        // back on the menu, its banner slot shows the self-promo banner, its picture from the server
        menu.pause().stop().restart().start().resume();
        // Waits until the banner picture is requested before checking that the adview slot holds
        // an ImageView.
        await(() -> requests().contains("resource/"));
        assertTrue(((ViewGroup) menu.get().findViewById(R.id.adview)).getChildAt(0) instanceof ImageView);
        assertTrue(requests().contains("/ftdmac3/resource/" + ENC_PKG + "?resId=promo_banner"));

        FTDActivity game = playFirstPack(app, menu.get());
        // no coins for a hint: the rewarded video stand-in has nothing, so the "no video" message
        app.addCoins(-app.getCoins());
        game.hintButton.performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.rewarded_video_not_available_try_later), ShadowToast.getTextOfLatestToast());
        // after two finished rounds the interstitial's networks report nothing ready: the self-promo dialog stands in
        app.prefs.edit().putInt("en_rnd_cnt", 2).commit();
        // commit writes the round count at once, before the interstitial call.
        game.interstitialManager.callInterstitial();
        ShadowLooper.idleMainLooper();
        assertEquals("Get 50 coins", latestDialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // the end of the pack (the level after its last) shows the promo dialog too
        ABaseGameActivity.openLevel(game, 2, false);
        ShadowLooper.idleMainLooper();
        assertEquals("Get 50 coins", latestDialogTitle());
        assertEquals("Install Find the Differences 2 and get 50 coins!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Waits for the sg close report, then expects close reports for both the si_r ad and the
        // sg self-promo with its package.
        await(() -> requests().contains("vendorId=sg"));
        assertTrue(requests(), requests().contains("/ftdmac3/android/v1/closeAd/" + ENC_PKG + "?vendorId=si_r&ivendorId=si_r&p1=ntc&p2=ntc_ca6"));
        assertTrue(requests(), requests().contains("/ftdmac3/android/v1/closeAd/" + ENC_PKG + "?vendorId=sg&ivendorId=sg&p1=com.macapps.ftdpromo"));
    }

    @Test
    public void newInstallExitPromoAndItsOneRewardReachTheServer() throws Exception {
        FTDApplication app = startServerAndApp(HELLO, CONFIG, "ftdmac3/resource");
        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
        await(() -> app.adManager.hasAdVarServerData());
        // The first start reports the new install with an adid of null.
        assertTrue(requests(), requests().contains("/ftdmac3/new/" + ENC_PKG + "?adid=null"));

        // Back on the main menu: the exit promo; Yes opens the market and waits for the install
        menu.get().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("Get 50 coins", latestDialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Choosing Yes also finishes the menu.
        assertTrue(menu.get().isFinishing());
        Intent market = null;
        // Keeps the last started intent, which carries the market link of the promoted package.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) market = i;
        assertEquals("market://details?id=com.macapps.ftdpromo", market.getDataString());

        // installed afterwards: the next start pays the reward, the one after does not
        PackageInfo promo = new PackageInfo();
        promo.packageName = "com.macapps.ftdpromo";
        promo.applicationInfo = new ApplicationInfo();
        promo.applicationInfo.packageName = promo.packageName;
        // The promoted package now counts as installed in the shadow package manager.
        shadowOf(app.getPackageManager()).installPackage(promo);
        int coins = app.getCoins();
        StartApp.startLauncher();
        assertEquals(coins + 50, app.getCoins());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("50"));
        StartApp.startLauncher();
        assertEquals(coins + 50, app.getCoins());

        // Both the wait and promo reports use this path: the app's encoded id, then eg_td, then
        // the promoted package's encoded id.
        String promoPath = ENC_PKG + "/eg_td/" + ZipUtil.encryptIdIntoBase64("App version", "com.macapps.ftdpromo") + "?adid=";
        await(() -> requests().contains("/promo/"));
        assertTrue(requests(), requests().contains("/ftdmac3/wait/" + promoPath));
        assertTrue(requests(), requests().contains("/ftdmac3/promo/" + promoPath));
    }

    @Test
    public void aNewInstallStartedOfflineIsReportedByTheNextStartOnline() throws Exception {
        FTDApplication app = startServerAndApp();
        AdVarManager ads = (AdVarManager) app.adManager;
        // The app's own first start has already reported once before the test changes anything.
        await(() -> requests().contains("/new/"));
        // a first start without network (the install not yet reported), then the next start with it
        app.getSharedPreferences("advar_prefs", 0).edit().remove("k_n_i").commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is how the shadow reports being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        new AdvertisingIdTask(ads, true).run();
        shadowOf(cm).setActiveNetworkInfo(online);
        new AdvertisingIdTask(ads, true).run();
        await(() -> requests().split("/new/").length > 2);
        // Splitting on "/new/" gives one piece more than there are occurrences. Three pieces mean
        // the first start's report plus one from the online run, and none from the offline run.
        assertEquals(requests(), 3, requests().split("/new/").length);
    }

    /**
     * Writes or replaces a file under the running server's data folder, creating parent folders as
     * needed.
     */
    static void write(String path, String text) throws Exception {
        File file = new File(server.folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    // the chooser's server comes second, after a port of this machine where nothing answers
    static ServerInfo downFirst(ServerChooser chooser) throws Exception {
        ServerInfo down = new ServerInfo("127.0.0.1", String.valueOf(GameConfigTest.deadPort()), "/ftdmac3/", 1);
        ServerInfo up = chooser.getServer();
        chooser.servers = Arrays.asList(down, up);
        // Pointing choosedServer at the dead entry makes the next request try that entry first.
        chooser.choosedServer = down;
        // The answering server is returned so that tests can check the chooser moved to it.
        return up;
    }

    @Test
    public void adServerDownRotatesToTheNextAndBadAnswersKeepTheInitialConfig() throws Exception {
        FTDApplication app = startServerAndApp();
        write(HELLO, "not a version");
        AdVarManager ads = (AdVarManager) app.adManager;
        ServerInfo up = downFirst(ads.serverChooser);

        // the menu asks hello: the first server is down, the next answers something that is no version
        StartApp.startLauncher();
        await(() -> requests().contains("/hello/"));
        // After the failure, the chooser has moved to the server that answered.
        assertSame(up, ads.serverChooser.getServer());
        settle();
        // A hello answer that is not a version number leads to no config request.
        assertFalse(requests(), requests().contains(CONFIG));

        // a config that does not parse is not stored
        write(HELLO, "3");
        // Cut-off JSON: an array that is opened and never closed.
        write(CONFIG, "{\"version\": 3, \"blocks\": [");
        ads.sendHelloRequest();
        await(() -> requests().contains(CONFIG));
        settle();
        assertFalse(ads.hasAdVarServerData());
        // The config is stored neither in memory nor in advar_prefs.
        assertNull(app.getSharedPreferences("advar_prefs", 0).getString("k_s_av_d", null));

        // every server down: the chooser starts over, the initial config stays
        server.stop();
        ads.sendHelloRequest();
        settle();
        // With every server marked down, the unavailable list is emptied again.
        assertTrue(ads.serverChooser.currentlyUnavailableServersIp.isEmpty());
        // The exit dialog place still resolves to a SITE ad from the initial config.
        assertEquals(Constants.AD_TYPE.SITE, ads.choseAd(Constants.AD_WHERE.EXIT_GAME_TEXT_DIALOG, null, Constants.NOT_REWARDABLE_PROCESS.SKIP, false, null, null).getAdType());
    }

    @Test
    public void theAdConfigIsAskedAgainWhenTheNetworkComesBack() throws Exception {
        FTDApplication app = startServerAndApp();
        AdVarManager ads = (AdVarManager) app.adManager;
        StartApp.startLauncher();
        await(() -> requests().contains("/hello/"));
        settle();
        // No data files were copied, so the first hello brings no config.
        assertFalse(ads.hasAdVarServerData());

        // the server has a config now; five seconds later the network drops and comes back
        String config = new String(Files.readAllBytes(new File(DATA, CONFIG).toPath()), StandardCharsets.UTF_8);
        write(HELLO, "2");
        // The config is copied in with its "8080" replaced by the server's port, as
        // startServerAndApp does.
        write(CONFIG, config.replace("\"8080\"", "\"" + server.getPort() + "\""));
        // Moves the last check 5001 ms back, just past the five-second mark.
        ads.lastVersionCheckTime -= 5001;
        app.mainNetworkStatusChanged(NetworkUtil.NetworkType.TYPE_NOT_CONNECTED);
        // Going from not connected to Wi-Fi is what starts the new hello.
        app.mainNetworkStatusChanged(NetworkUtil.NetworkType.TYPE_WIFI);
        await(ads::hasAdVarServerData);
        assertTrue(ads.hasAdVarServerData());
    }
}
