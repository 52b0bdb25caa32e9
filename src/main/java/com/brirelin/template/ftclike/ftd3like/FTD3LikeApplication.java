package com.brirelin.template.ftclike.ftd3like;

import com.brirelin.common.storage.IGameData;
import com.brirelin.template.ftclike.FTCGameLikeApplication;
import com.brirelin.template.zallavio.storage.ILevel;
import com.brirelin.template.zallavio.storage.ILevelSD;
import com.brirelin.template.zallavio.storage.Round;

import java.util.List;

public abstract class FTD3LikeApplication<L extends ILevel, LSD extends ILevelSD, GD extends IGameData>
        extends FTCGameLikeApplication<L, LSD, GD> {

    // the level picked on the levels screen, -1 when the game goes on from the saved progress
    public int selectedLevel = -1;

    // a finished level picked on the levels screen is replayed
    @Override
    public boolean isReplayingLevel() {
        return selectedLevel >= 0;
    }

    @Override
    public int getReplayLevelIdx() {
        return selectedLevel;
    }

    // how many levels past the current one the main menu looks at for "new levels to download"
    public abstract int getLevelsToCheckForDownload();

    /**
     * False when the list is null, idx is at or past its end, or that level's data is not
     * downloaded.
     */
    public boolean isLevelAvailable(List<Round<L, LSD>> rounds, int idx) {
        return rounds != null && idx < rounds.size() && !rounds.get(idx).getLevelSD().isNotDownloaded();
    }
}
