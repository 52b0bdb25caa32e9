/*
 * List screen for one kind of level pack, where a click on a row is routed to a dialog or a game
 * start according to the pack's state. The list adapter is created lazily and cached. When a
 * download finishes, the list is redrawn and a toast names the pack. A click checks conditions in
 * a fixed order: under construction, a required app that is missing, embedded in the bundle,
 * embedded in saved data, and then purchase, extraction, damage, updates and a running download.
 * Any exception during a click is logged and otherwise ignored.
 */
package com.brirelin.template.ftclike.pfd;

import analytics.Analytics;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import app.zallavio.ui2.PfdZallaVioAdapter;

import com.bravaren.template.TemplateApplication;
import com.brirelin.common.locale.LocaleUtils;
import com.brirelin.template.R;
import com.brirelin.template.ftclike.FTCGameLikeZallaVioActivity;
import com.brirelin.template.zallavio.storage.ZallaVio;
import com.brirelin.template.zallavio.storage.PFDZallaVio;

import levels.DownloadInfo;

public class PFDZallaVioActivity extends FTCGameLikeZallaVioActivity {

    public static final int NONE = 0;

    @Override
    public BaseAdapter getListAdapter() {
        // Built on the first call and reused after that. onPackDownloaded also goes through this
        // method, so it works even before the list has asked for an adapter.
        if (adapter == null) adapter = new PfdZallaVioAdapter(this.getApp(), this, this.getLayoutInflater());
        return adapter;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.ac_levelpacks_pfd);
    }

    @Override
    public void onPackDownloaded(DownloadInfo downloadInfo) {
        getListAdapter().notifyDataSetChanged();

        ZallaVio zallaVio = this.getApp().getPacks(true, false).getPFDPack(downloadInfo.zallaVioId);
        // The toast only appears when the downloaded id still matches a pack. Its title is
        // localized from the pack's description.
        if (zallaVio != null) Toast.makeText(this, String.format(getString(R.string.level_pack_was_downloaded), this.getApp().localizePackTitle(zallaVio, zallaVio.getDesc())), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemClicked(View v, final int pos) {
        try {
            // pos indexes the pack list directly, so a stale or out-of-range position throws and
            // ends in the catch block below.
            final PFDZallaVio pack = this.getApp().getPacks(true, true).getPfdPacks().get(pos);

            final String id = pack.getId();

            final boolean bundledEmbedded = getApp().isBundledPackEmbedded(id);

            final boolean savedEmbedded = getApp().isSavedPackEmbedded(id);

            // Every click is logged, whichever branch follows.
            Analytics.logEvent("ClickPFDZallaVio", "zallaVioId", id);

            boolean pfdAppInstalled = this.getApp().isAppInstalled(pack.getPackageId());

            // The order of these checks sets priority. An under-construction pack never reaches
            // the store prompt, even when its app is missing.
            if (pack.isUnderConstruction()) {
                showInfoDialog(getString(R.string.under_construction_dialog_title), getString(R.string.this_level_pack_will_come_soon), null);
            } else if (!pfdAppInstalled && !this.getApp().canAccessAllPacks()) {
                Runnable onOpenStore = new Runnable() {
                    @Override
                    public void run() {
                        Analytics.logEvent("PFD download", "answer", "yes");
                        try {
                            PFDZallaVioActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack.getPackageId())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                Runnable onDeclineStore = new Runnable() {
                    @Override
                    public void run() {
                        Analytics.logEvent("PFD download", "answer", "no");
                    }
                };
                // The condition text passed to LocaleUtils.localize comes from the pack, uses the
                // system locale, and has a default string resource to fall back on.
                showConfirmDialog(getString(R.string.pfd_condition_not_passed),
                        String.format(
                                getString(R.string.pfd_condition_desc),
                                LocaleUtils.localize(
                                        LocaleUtils.getSystemLocale(getApp(), true),
                                        pack.getConditionDesc(),
                                        getString(R.string.pfd_condition_desc_def))
                        ), onOpenStore, onDeclineStore);
            } else if (bundledEmbedded) {
                // The chosen pack id is set before launch. CLEAR_TOP brings an existing main
                // activity forward and removes the activities above it.
                this.getApp().currentPackId = id;
                Intent intent = new Intent(this, TemplateApplication.instance.getMainActivityClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
            } else if (savedEmbedded) {
                Runnable onUpdate = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Points at this game's own store page, not the pack's package,
                            // because the prompt asks the player to update the game.
                            PFDZallaVioActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PFDZallaVioActivity.this.getApp().getPackageName())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                showConfirmDialog(getString(R.string.update_the_game), getString(R.string.level_pack_will_appear_after_update), onUpdate, null);
            } else {
                // The remaining branches handle packs that are downloaded rather than embedded,
                // starting with packs not yet purchased.
                if (!this.getApp().isPackPurchased(id)) {

                    // not downloaded
                    showDownloadDialog(pack, getString(R.string.download_level_pack), String.format(getString(R.string.do_you_want_to_download_level_pack_stars), this.getApp().localizePackTitle(pack, pack.getDesc())));

                } else if (this.getApp().isPackExtracted(id)) {
                    // A pack counts as damaged when it is extracted yet still reported as not
                    // downloaded, and the player is offered a fresh download.
                    final boolean damaged = getApp().isPackNotDownloaded(id);
                    if (damaged) {
                        // damaged
                        showDownloadDialog(pack, getString(R.string.corrupted_level_pack), getString(R.string.unable_to_load_level_pack));
                    } else {

                        // Only state 1 counts as an update; any other value starts the game.
                        final boolean updatesAvailable = this.getApp().getPackUpdateState(id) == 1;

                        if (updatesAvailable) {
                            showDownloadDialog(pack, getString(R.string.download_updates), getString(R.string.there_are_updates_for_this_level_pack));
                        } else {
                            // all ok - start game
                            this.getApp().currentPackId = id;

                            Intent intent = new Intent(this, TemplateApplication.instance.getMainActivityClass());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            this.startActivity(intent);
                        }
                    }

                } else if (this.getApp().hasDownloadId(id)) {
                    Runnable downloadBreaker = new Runnable() {
                        @Override
                        public void run() {
                            // This is checked again when the player confirms, because the download
                            // may have finished while the dialog was open.
                            if (getApp().hasDownloadId(id)) {
                                getApp().stopDownload(id);
                            }
                        }
                    };
                    // try to break the download
                    showConfirmDialog(getString(R.string.break_download), getString(R.string.levels_still_not_downloaded), downloadBreaker, null);
                } else {
                    // perhaps it possible to repeat download

                    showDownloadDialog(pack, getString(R.string.repeat_download), getString(R.string.levels_not_downloaded_possible_problems));
                }

            }
        } catch (Exception e) {
            // The log line includes the clicked position, which makes an index failure from the
            // get above easy to trace.
            Log.e("studio_tmplt_old", "onClick position:" + pos + " e:" + e, e);
        }
    }
}
