/*
 * Runs a local game server over a temporary copy of the test data, points the app's server list at
 * its port, starts the launcher and polls until the app holds a server version. The helpers work
 * together: write changes a served file, requests reads the server's request log, and waitFor
 * idles the paused main looper while the answer arrives asynchronously. The tests cover notices
 * and messages taken from the config, an update offer for a newer game, moving past a server that
 * is down, unregistering network callbacks, and an unparsable answer that is ignored until a
 * network change asks again.
 */
package com.macapps.ftdmac3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.brirelin.common.network.NetworkUtil;
import com.brirelin.common.storage.ServerInfo;
import com.brirelin.common.utils.ZipUtil;
import com.brirelin.template.DownloadBackend;
import com.brirelin.template.ftclike.FTCGameLikeZallaVioActivity;

import gameserver.GameServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;

// The game config from the server stand-in: asked at start and on network change, applied to the game data and the menu's notices.
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GameConfigTest {

    /**
     * Each test gets its own folder, deleted after the test, so files one test writes never reach
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Every server started through serve is added here so stop can shut it down after each test,
     * whatever the outcome.
     */
    List<GameServer> servers = new ArrayList<>();

    @After
    public void stop() {
        for (GameServer server : servers) server.stop();
    }

    // the stand-in on a free port, serving a copy of stubs/game-server/data
    static GameServer serve(File folder, List<GameServer> started) throws Exception {
        // Files.walk lists a directory before its contents, so folders are created before their
        // files are copied; the root itself maps to the existing folder and is skipped by the
        // exists check.
        Path from = Paths.get("stubs/game-server/data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = folder.toPath().resolve(from.relativize(p).toString());
                if (!Files.exists(to)) Files.copy(p, to);
            }
        }
        // Port 0 lets the server take any free port, read back later with getPort.
        GameServer server = new GameServer(folder, 0).start();
        started.add(server);
        return server;
    }

    // a port of this machine where nothing answers
    static int deadPort() throws Exception {
        // Binding port 0 yields a free port; the socket closes when the try block ends, leaving
        // that port with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    // the app's server list (the game data's update servers) names these ports of this machine
    static FTDApplication pointAt(int... ports) {
        FTDApplication app = (FTDApplication) RuntimeEnvironment.getApplication();
        List<ServerInfo> list = new ArrayList<>();
        // One entry per port, all on the host from the server_ip string and named with the app's
        // server name.
        for (int port : ports) list.add(new ServerInfo(app.getString(R.string.server_ip), String.valueOf(port), app.getServerName(), 1));
        app.currentVersion.setGameData(new FTDGameData(true, list));
        // The first entry is assigned after rechooseServer so the chosen server is the first port
        // given; the down-server test depends on starting at its dead port.
        app.serverChooser.rechooseServer();
        app.serverChooser.choosedServer = list.get(0);
        return app;
    }

    static void write(GameServer server, String path, String text) throws Exception {
        // Paths are relative to the ftdmac3 folder of the served copy, so write(server,
        // configPath(app), text) replaces the config the app requests.
        Files.write(new File(server.folder, "ftdmac3/" + path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String configPath(FTDApplication app) {
        // The encoded app version under config/ is the path the app's config request names, so
        // tests can find and overwrite that file.
        return "config/" + ZipUtil.encryptIdIntoBase64("App version", app.getAppVersion());
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Fails with "timed out" after 10 seconds; between checks it idles the main looper so
        // callbacks posted by the request run, and idles once more after the condition holds so
        // work posted in that same pass runs too.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    // lets answers that change nothing arrive
    static void settle() throws InterruptedException {
        // For cases where the expected outcome is that nothing changes: it just keeps idling for
        // 300 ms.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static String requests(GameServer server) {
        try {
            // Reads the log the server keeps in its folder; any failure, such as no request logged
            // yet, gives an empty string, which matches no path.
            return new String(Files.readAllBytes(new File(server.folder, "requests.log").toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        StartApp.describe(activity.getWindow().getDecorView(), "", out);
        return out.toString();
    }

    static String shown(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null for a view that is not VISIBLE, so assertNull(shown(...)) checks that a
        // notice is hidden.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void theMenuAsksTheConfigAndShowsItsNotices() throws Exception {
        GameServer server = serve(tmp.newFolder(), servers);
        FTDApplication app = pointAt(server.getPort());
        Activity menu = StartApp.startLauncher();
        waitFor(() -> app.serverVersion != null);

        // The trailing newline makes the match end exactly at the config path.
        assertTrue(requests(server).contains("/ftdmac3/" + configPath(app) + "\n"));
        assertEquals(2, app.serverVersion.getLevelPacksVersion());
        // The stored game data under "gd" carries the download backend the config set, and the app
        // reports the same backend.
        assertTrue(app.prefs.getString("gd", "").contains("\"downloadBackend\":\"netroid\""));
        assertEquals(DownloadBackend.NETROID, app.getDownloadBackend());
        assertEquals("New levels are available!", shown(menu, R.id.notice_txt));
        assertEquals("Try our new puzzle game", shown(menu, R.id.server_message));

        menu.findViewById(R.id.server_message).performClick();
        assertEquals("market://details?id=com.macapps.ftdmac4", shadowOf(menu).getNextStartedActivity().getDataString());
        menu.findViewById(R.id.notice_bttn).performClick();
        assertEquals(FTCGameLikeZallaVioActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // in Russian the message is the config's Russian text
        menu.findViewById(R.id.bttn_flag_ru).performClick();
        // The flag starts a new menu screen, built here from the started intent.
        Activity russian = Robolectric.buildActivity(MainMenuActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals("Попробуйте нашу новую игру", shown(russian, R.id.server_message));
    }

    @Test
    public void aNewerGameOnTheServerAsksForTheUpdate() throws Exception {
        GameServer server = serve(tmp.newFolder(), servers);
        FTDApplication app = pointAt(server.getPort());
        // Replaces the served config before the launcher starts, so the first answer already
        // reports a newer game version with another package.
        write(server, configPath(app), "{\"serverVersion\": 1, \"gameVersion\": 2, \"levelPacksVersion\": 1, \"newPackageId\": \"com.macapps.ftdmac4\", \"gameData\": {}}");
        Activity menu = StartApp.startLauncher();
        waitFor(() -> app.serverVersion != null);

        assertEquals("Update the game", shown(menu, R.id.notice_txt));
        // The update notice takes the place of the server message, which is hidden.
        assertNull(shown(menu, R.id.server_message));
        menu.findViewById(R.id.notice_bttn).performClick();
        assertEquals("market://details?id=com.macapps.ftdmac4", shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void aServerThatIsDownIsLeftForTheNextOne() throws Exception {
        GameServer server = serve(tmp.newFolder(), servers);
        // The dead port is listed first, so the request there fails and the app moves on to the
        // second port.
        FTDApplication app = pointAt(deadPort(), server.getPort());
        StartApp.startLauncher();
        waitFor(() -> app.serverVersion != null);

        assertEquals(String.valueOf(server.getPort()), app.serverChooser.getServerPort());
        // Splitting the log on the config path gives one piece more than there are config
        // requests, so exactly one request reached the live server.
        assertEquals(1, requests(server).split("/config/").length - 1);
    }

    @Test
    public void disposedObserversAreUnregistered() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager shadow = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Network callbacks are expected to be registered as soon as the application exists.
        assertFalse(shadow.getNetworkCallbacks().isEmpty());
        NetworkUtil.disposeObservers(app);
        assertTrue(shadow.getNetworkCallbacks().isEmpty());
    }

    @Test
    public void anAnswerThatDoesNotParseKeepsTheDefaultsUntilTheNetworkComesBack() throws Exception {
        GameServer server = serve(tmp.newFolder(), servers);
        FTDApplication app = pointAt(server.getPort());
        // Keeps the served config text before overwriting it, to serve it again later.
        String good = new String(Files.readAllBytes(new File(server.folder, "ftdmac3/" + configPath(app)).toPath()), StandardCharsets.UTF_8);
        write(server, configPath(app), "<html>502 Bad Gateway</html>");
        Activity menu = StartApp.startLauncher();
        // Waits for the request itself, then settles so the unparsable answer has time to be
        // handled; afterwards the app must hold no server version, no stored game data, no
        // outdated packs and no message.
        waitFor(() -> requests(server).contains("/config/"));
        settle();
        assertNull(app.serverVersion);
        assertNull(app.prefs.getString("gd", null));
        assertFalse(app.isLevelPacksOutdated());
        assertNull(shown(menu, R.id.server_message));

        // five seconds later the network drops and comes back; the server answers again
        write(server, configPath(app), good);
        // Moves the time of the last request back by 5001 ms, just over five seconds, as if that
        // long had passed.
        app.lastRequestTime -= 5001;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(cm);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // Clears the active network and reports onLost to every registered callback, then restores
        // the saved network and reports onAvailable, so the callbacks see a drop and a return.
        shadow.setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadow.getNetworkCallbacks()) callback.onLost(cm.getActiveNetwork());
        shadow.setActiveNetworkInfo(connected);
        for (ConnectivityManager.NetworkCallback callback : shadow.getNetworkCallbacks()) callback.onAvailable(cm.getActiveNetwork());
        // The renewed request gets the good config, and the notice appears as in the first test.
        waitFor(() -> app.serverVersion != null);
        assertEquals("New levels are available!", shown(menu, R.id.notice_txt));
    }
}
