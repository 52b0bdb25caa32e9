/*
 * Lists the rounds of the current pack and opens the game screen for the one tapped. loadRounds
 * refills the list that the adapter reads by position, and the adapter is built once. A reload
 * followed by notifyDataSetChanged therefore refreshes the rows, and this happens on every resume.
 * Before the main activity is opened, a tap sets the application's selectedLevel and, for a round
 * not yet finished, its current round.
 */
package com.brirelin.template.ftclike.ftd3like;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravaren.template.TemplateApplication;
import com.brirelin.template.R;
import com.brirelin.template.zallavio.ALevelsActivity;
import com.brirelin.template.zallavio.storage.Round;

import levels.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class FTD3LikeLevelsActivity extends ALevelsActivity {

    public BaseAdapter adapter;
    public List<Round> rounds = new ArrayList<Round>();

    @Override
    public FTD3LikeApplication getApp() {
        return (FTD3LikeApplication) getApplication();
    }

    public void loadRounds() {
        rounds.clear();
        // A null list for the pack leaves the list empty, so no rows are shown.
        List list = getApp().getRounds(getApp().currentPackId);
        if (list != null) rounds.addAll(list);
    }

    @Override
    public BaseAdapter getListAdapter() {
        if (adapter == null) {
            loadRounds();
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return rounds.size();
                }

                @Override
                public Object getItem(int position) {
                    return rounds.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = convertView != null ? convertView
                            : LayoutInflater.from(FTD3LikeLevelsActivity.this).inflate(R.layout.item_level, parent, false);
                    // Rows show the 0-based index plus one, so idx 0 reads as level 1. A round
                    // that is not downloaded shows that text even if finished; otherwise a
                    // finished round gets a check mark.
                    Round round = rounds.get(position);
                    ((TextView) row.findViewById(R.id.text)).setText(getString(R.string.level) + " " + (round.getIdx() + 1));
                    ((TextView) row.findViewById(R.id.status)).setText(round.getLevelSD().isNotDownloaded() ? getString(R.string.not_downloaded)
                            : round.isFinished() ? "\u2713" : "");
                    return row;
                }
            };
        }
        return adapter;
    }

    @Override
    public void onItemClicked(View v, int pos) {
        // Taps on rounds not yet downloaded are ignored.
        if (rounds.get(pos).getLevelSD().isNotDownloaded()) return;
        // a finished level is replayed; any other is played from there on and saved as progress
        getApp().selectedLevel = rounds.get(pos).isFinished() ? pos : -1;
        // Only a round that is not a replay becomes the saved current round; replaying a finished
        // round leaves progress as it is.
        if (getApp().selectedLevel < 0) getApp().setCurrentRound(pos);
        showHint();
    }

    @Override
    public void onPackDownloaded(DownloadInfo updateDownloadInfo) {
        loadRounds();
        getListAdapter().notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so downloads and rounds finished on the game screen show up in
        // the list.
        onPackDownloaded(null);
    }

    public void showHint() {
        startGame();
    }

    public void startGame() {
        Intent intent = new Intent(this, TemplateApplication.instance.getMainActivityClass());
        // If a game screen already exists in the task, CLEAR_TOP closes the activities above it
        // instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
