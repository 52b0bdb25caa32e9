package com.macapps.ftdmac3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.view.ViewGroup;

import com.brirelin.common.utils.ZipUtil;

import gameserver.GameServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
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
        public static int port;
        @RealObject Resources real;

        @Implementation
        protected int getInteger(int id) {
            return id == R.integer.server_port ? port : reflector(Real.class, real).getInteger(id);
        }

        @ForType(Resources.class)
        interface Real {
            @Direct
            int getInteger(int id);
        }
    }

    static final File DATA = new File("stubs/game-server/data");
    static GameServer server;

    /** Starts the stand-in on a free port with the given data files (paths under data/), then the app. */
    static FTDApplication startServerAndApp(String... paths) throws Exception {
        File folder = Files.createTempDirectory("game-server").toFile();
        server = new GameServer(folder, 0).start();
        StandInPort.port = server.getPort();
        for (String path : paths) {
            File to = new File(folder, path);
            to.getParentFile().mkdirs();
            String text = new String(Files.readAllBytes(new File(DATA, path).toPath()), StandardCharsets.UTF_8);
            Files.write(to.toPath(), text.replace("\"8080\"", "\"" + server.getPort() + "\"").getBytes(StandardCharsets.UTF_8));
        }
        return (FTDApplication) RuntimeEnvironment.getApplication();
    }

    static String requests() throws Exception {
        File log = new File(server.folder, "requests.log");
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    static final String PKG = "com.macapps.ftdmac3";
    static final String CONFIG = "ftdmac3/config/" + ZipUtil.encryptIdIntoBase64("App version", PKG);

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void adConfigDrivesBannerExitPromoAndOneReward() throws Exception {
        FTDApplication app = startServerAndApp("ftdmac3/hello", CONFIG, "ftdmac3/resource");
        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
        await(() -> app.adManager.hasAdVarServerData());
        System.out.println("REQ\n" + requests());
        assertEquals(2, app.adManager.getAdVarData().getVersion());
        menu.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        ViewGroup slot = menu.get().findViewById(R.id.adview);
        StringBuilder sb = new StringBuilder(); StartApp.describe(slot, "", sb); System.out.println("SLOT\n" + sb);

        menu.get().onBackPressed();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("DIALOG " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        for (android.content.Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) System.out.println("NEXT " + i);
        System.out.println(" finishing " + menu.get().isFinishing());
        int coins = app.getCoins();
        PackageInfo promo = new PackageInfo();
        promo.packageName = "com.macapps.ftdpromo";
        promo.applicationInfo = new ApplicationInfo();
        promo.applicationInfo.packageName = promo.packageName;
        shadowOf(app.getPackageManager()).installPackage(promo);
        StartApp.startLauncher();
        System.out.println("COINS " + coins + " -> " + app.getCoins() + " toast " + ShadowToast.getTextOfLatestToast());
        StartApp.startLauncher();
        System.out.println("COINS2 " + app.getCoins());
        await(() -> false);
        System.out.println("REQ\n" + requests());
    }
}
