/*
 * Drives the level-pack list end to end against local GameServer instances. Each test serves a
 * folder, points the application at its port and opens the list from the main menu, then taps rows
 * and answers dialogs. Downloads and extraction finish asynchronously, so every action is followed
 * by idling the paused main looper or by waitFor polling a condition. The server's request log
 * lists each fetched path ended by a newline, which shows what the app asked for and in what
 * order. DownloadManager transfers are played out by deliver, which writes the file and sends the
 * completion broadcast itself, while Netroid downloads fetch the served files directly.
 */
package com.macapps.ftdmac3;

import static com.macapps.ftdmac3.GameConfigTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brirelin.template.DownloadBackend;
import com.brirelin.template.R;
import com.brirelin.template.ftclike.FTCGameLikeZallaVioActivity;
import com.brirelin.template.zallavio.AZallaVioActivity.StarFilter;

import gameserver.GameServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The level-pack list: bundled and server packs, stars and filter, downloads through Netroid and DownloadManager, reset and delete.
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelPacksTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Every server started through serve is handed this list, so stop() can shut all of them after
     * each test, including both servers of the two-server test.
     */
    List<GameServer> servers = new ArrayList<>();

    @After
    public void stop() {
        for (GameServer server : servers) server.stop();
    }

    // from the menu's "more levels" button to the pack list, once the config and the server's packs are in
    static ActivityController<FTCGameLikeZallaVioActivity> openPackList(FTDApplication app, GameServer server) throws Exception {
        // The test waits until serverVersion is set, so the more-levels button is pressed only
        // once the server config has been loaded.
        Activity menu = StartApp.startLauncher();
        waitFor(() -> app.serverVersion != null);
        menu.findViewById(R.id.more_levels).performClick();
        // The list activity is built from the very intent the menu started, so it gets whatever
        // extras the menu put there.
        ActivityController<FTCGameLikeZallaVioActivity> list = Robolectric.buildActivity(FTCGameLikeZallaVioActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        // The trailing newline makes the check match the whole levelpacks path in the log; settle
        // follows so rows are counted only after the response has been handled.
        waitFor(() -> requests(server).contains("/ftdmac3/levelpacks\n"));
        settle();
        return list;
    }

    static AlertDialog tap(FTCGameLikeZallaVioActivity list, int position) {
        // The click goes through the ListView with no row view; the dialog returned is simply the
        // latest one shown, which is an older dialog if this tap opened none.
        list.list.performItemClick(null, position, position);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void yes(AlertDialog dialog) {
        // In PAUSED looper mode the work posted by the click runs only when the main looper is
        // idled, so assertions after yes see its effect.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    static View row(FTCGameLikeZallaVioActivity list, int position) {
        // A new row is inflated from the adapter with no recycled view, so it reflects the
        // adapter's current state even before the ListView lays out again.
        return list.getListAdapter().getView(position, null, list.list);
    }

    static File cacheFile(FTDApplication app, String name) {
        // Picks the external cache when one exists, else the internal cache; the DownloadManager
        // test checks the request's destination against this path.
        return new File(app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir(), name);
    }

    // what DownloadManager does: fetches the request's url into its destination, then announces the end
    static void deliver(FTDApplication app, long id, int status) throws Exception {
        // The shadow keeps each enqueued request by id; on success its URL is fetched from the
        // test server and written over the destination, and on failure nothing is written.
        DownloadManager.Request request = shadowOf(app.downloadManager).getRequest(id);
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                Files.copy(in, new File(shadowOf(request).getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The status is set before the broadcast, so the app's ACTION_DOWNLOAD_COMPLETE receiver
        // already finds the final status and, on success, the file.
        shadowOf(request).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    @Test
    public void aServerPackDownloadsThroughNetroidIsPlayedResetAndDeleted() throws Exception {
        GameServer server = serve(tmp.newFolder(), servers);
        FTDApplication app = pointAt(server.getPort());
        FTCGameLikeZallaVioActivity list = openPackList(app, server).get();
        // Three rows: the two bundled packs plus the one from the server's list.
        assertEquals(3, list.getListAdapter().getCount());
        String packs = screen(list);
        assertTrue(packs, packs.contains("\"Pack 1\"") && packs.contains("\"Pack 2\"") && packs.contains("\"Pack 3\""));
        // The server pack's icon is requested right after the pack list, as the next line in the
        // log.
        waitFor(() -> requests(server).contains("/ftdmac3/levelpacks\n/ftdmac3/levelpackicon/pack_3\n"));

        // Row 2 is the server pack, not yet downloaded, so a tap offers a download rather than
        // opening it.
        AlertDialog download = tap(list, 2);
        assertEquals("Download level pack", title(download));
        yes(download);
        waitFor(() -> app.isPackExtracted("pack_3"));
        waitFor(() -> "The level pack Pack 3 was downloaded.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(requests(server).contains("/ftdmac3/zallavio/pack_3\n"));
        // Once the pack is extracted, its downloaded zip no longer remains in the cache.
        assertFalse(cacheFile(app, "pack_3.zip").exists());

        // A second tap on the now extracted pack selects it and starts the game instead of showing
        // a dialog.
        list.list.performItemClick(null, 2, 2);
        assertEquals("pack_3", app.currentPackId);
        FTDActivity game = Robolectric.buildActivity(FTDActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // pictureWidth becomes positive once the game has laid out its picture; only then is the
        // level read.
        waitFor(() -> game.pictureWidth > 0);
        assertEquals(30, game.game.level.getDiffs().get(0).y);

        // a level played: its progress is reset, then the pack is deleted
        app.prefs.edit().putString(app.getSavedDataKey("pack_3"), "{\"levelsSavedData\":[{\"finished\":true}]}").commit();
        // A finished level written straight into prefs makes the restart button appear; confirming
        // clears the saved data and hides the button again.
        row(list, 2).findViewById(R.id.restart_bttn).performClick();
        yes(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(app.hasSavedData("pack_3"));
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.restart_bttn).getVisibility());
        // Deleting the extracted pack returns the row to the not-downloaded state, and a tap now
        // offers the download again under a different title.
        row(list, 2).findViewById(R.id.recycle_bttn).performClick();
        yes(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(app.isPackExtracted("pack_3"));
        assertEquals("Not downloaded", ((TextView) row(list, 2).findViewById(R.id.updates)).getText().toString());
        assertEquals("Repeat download", title(tap(list, 2)));
    }

    @Test
    public void theDownloadManagerPathUnzipsWhatItDelivered() throws Exception {
        GameServer server = serve(tmp.newFolder(), servers);
        FTDApplication app = pointAt(server.getPort());
        // The served config is rewritten so its download backend reads downloadManager instead of
        // netroid, before the app first opens the list.
        String config = new String(Files.readAllBytes(new File(server.folder, "ftdmac3/" + configPath(app)).toPath()), StandardCharsets.UTF_8);
        write(server, configPath(app), config.replace("netroid", "downloadManager"));
        FTCGameLikeZallaVioActivity list = openPackList(app, server).get();
        assertEquals(DownloadBackend.DOWNLOAD_MANAGER, app.getDownloadBackend());

        yes(tap(list, 2));
        // With this backend the tap only enqueues a request in the shadow DownloadManager; nothing
        // is fetched until deliver runs, so the row stays on Downloading.
        long id = app.getDownloadId("pack_3");
        DownloadManager.Request request = shadowOf(app.downloadManager).getRequest(id);
        // The request targets the pack's path on the served port and saves into the cache as
        // pack_3.zip.
        assertTrue(shadowOf(request).getUri().toString().endsWith(":" + server.getPort() + "/ftdmac3/zallavio/pack_3"));
        assertEquals(cacheFile(app, "pack_3.zip").getPath(), shadowOf(request).getDestination().getPath());
        assertTrue(screen(list).contains("\"Downloading\""));

        // A successful delivery leads to extraction, after which the stored download id for the
        // pack is dropped.
        deliver(app, id, DownloadManager.STATUS_SUCCESSFUL);
        waitFor(() -> app.isPackExtracted("pack_3"));
        assertFalse(app.hasDownloadId("pack_3"));
    }

    @Test
    public void aFailedDownloadRestartsOnTheNextServerThenAsksToTryLater() throws Exception {
        GameServer first = serve(tmp.newFolder(), servers);
        GameServer second = serve(tmp.newFolder(), servers);
        // The app gets both ports, but only the first server's config switches to DownloadManager,
        // and the list is opened against that server.
        FTDApplication app = pointAt(first.getPort(), second.getPort());
        String config = new String(Files.readAllBytes(new File(first.folder, "ftdmac3/" + configPath(app)).toPath()), StandardCharsets.UTF_8);
        write(first, configPath(app), config.replace("netroid", "downloadManager"));
        FTCGameLikeZallaVioActivity list = openPackList(app, first).get();
        yes(tap(list, 2));

        // After the first failure the app marks the failed server unavailable and enqueues a new
        // request, whose id replaces the old one.
        deliver(app, app.getDownloadId("pack_3"), DownloadManager.STATUS_FAILED);
        waitFor(() -> app.hasDownloadId("pack_3"));
        String restarted = shadowOf(shadowOf(app.downloadManager).getRequest(app.getDownloadId("pack_3"))).getUri().toString();
        String failedServer = app.getServerChooser().currentlyUnavailableServersIp.iterator().next().toString();
        // The retried URL ends in /ftdmac3/pack_3, not the zallavio path of the first request, and
        // must not contain the failed server's address.
        assertTrue(restarted, restarted.endsWith("/ftdmac3/pack_3") && !restarted.contains(failedServer));

        // A second failure ends the retries: a toast asks to try later, the id is dropped and the
        // row offers a repeat download.
        deliver(app, app.getDownloadId("pack_3"), DownloadManager.STATUS_FAILED);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The server does not respond. Try later."));
        assertFalse(app.hasDownloadId("pack_3"));
        assertEquals("Repeat download", title(tap(list, 2)));
    }

    @Test
    public void anInterruptedNetroidDownloadStartsAgainOnAServerThatAnswers() throws Exception {
        GameServer server = serve(tmp.newFolder(), servers);
        FTDApplication app = pointAt(server.getPort());
        FTCGameLikeZallaVioActivity list = openPackList(app, server).get();
        // Repointing after the list is open puts a port with no listener first, so the download
        // has to move on to the live server.
        pointAt(deadPort(), server.getPort());
        File partial = cacheFile(app, "pack_3.zip.tmp");
        // A broken leftover sits where a partial download is kept; the download must get past it,
        // and it is gone once the pack is extracted.
        Files.write(partial.toPath(), "PK broken".getBytes(StandardCharsets.UTF_8));

        yes(tap(list, 2));
        waitFor(() -> app.isPackExtracted("pack_3"));
        assertFalse(partial.exists());
        // The server chooser ends on the port that answered.
        assertEquals(String.valueOf(server.getPort()), app.serverChooser.getServerPort());
    }

    @Test
    public void aPackCutShortIsNotAnnouncedAsDownloaded() throws Exception {
        GameServer server = serve(tmp.newFolder(), servers);
        FTDApplication app = pointAt(server.getPort());
        File zip = new File(server.folder, "ftdmac3/zallavio/pack_3");
        // The served zip is truncated to half its length, rounded down by integer division, so the
        // download delivers an archive cut short.
        Files.write(zip.toPath(), Arrays.copyOf(Files.readAllBytes(zip.toPath()), (int) zip.length() / 2));
        FTCGameLikeZallaVioActivity list = openPackList(app, server).get();
        yes(tap(list, 2));
        // Failure shows only as cleanup: no download id and no cached zip remain, no toast
        // appears, and the row is back to not downloaded.
        waitFor(() -> !app.hasDownloadId("pack_3") && !cacheFile(app, "pack_3.zip").exists());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Not downloaded", ((TextView) list.list.getChildAt(2).findViewById(R.id.updates)).getText().toString());
        assertEquals("Repeat download", title(tap(list, 2)));
    }

    @Test
    public void starsOpenPacksAndFilterTheList() throws Exception {
        GameServer server = serve(tmp.newFolder(), servers);
        FTDApplication app = pointAt(server.getPort());
        ActivityController<FTCGameLikeZallaVioActivity> controller = openPackList(app, server);
        FTCGameLikeZallaVioActivity list = controller.get();
        // Row 1 is a bundled pack locked behind stars; with no progress yet, a tap only explains
        // that.
        assertEquals("Not enough stars", title(tap(list, 1)));

        // Two finished levels in pack_1 go straight to prefs; after pause and resume the activity
        // shows a total of 3 stars and row 1 unlocks.
        app.prefs.edit().putString(app.getSavedDataKey("pack_1"), "{\"levelsSavedData\":[{\"finished\":true},{\"finished\":true}]}").commit();
        controller.pause().resume();
        assertEquals("3", list.starsText.getText().toString());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.star_3_y).getVisibility());
        assertEquals("Download level pack", title(tap(list, 1)));

        // Each filter change is settled before counting: the 0-star filter matches two rows, the
        // 3-star filter only Pack 1, the pack holding the progress.
        list.filterSpinner.setSelection(StarFilter.EQUALS_0_STARS.getIndex());
        settle();
        assertEquals(2, list.getListAdapter().getCount());
        list.filterSpinner.setSelection(StarFilter.EQUALS_3_STARS.getIndex());
        settle();
        assertEquals(1, list.getListAdapter().getCount());
        assertTrue(screen(list).contains("\"Pack 1\""));
    }

    @Test
    public void aPackListThatDoesNotParseLeavesTheBundledPacks() throws Exception {
        GameServer server = serve(tmp.newFolder(), servers);
        FTDApplication app = pointAt(server.getPort());
        // The levelpacks response is replaced by HTML, so parsing fails and remotePacks stays
        // null.
        write(server, "levelpacks", "<html>oops</html>");
        FTCGameLikeZallaVioActivity list = openPackList(app, server).get();
        assertNull(app.remotePacks);
        // Only the two bundled rows remain, and the locked one still answers with its stars
        // dialog.
        assertEquals(2, list.getListAdapter().getCount());
        assertEquals("Not enough stars", title(tap(list, 1)));
    }
}
