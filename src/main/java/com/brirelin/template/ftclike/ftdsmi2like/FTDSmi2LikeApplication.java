/*
 * Base application for pack-based games. Subclasses supply pack counts, star thresholds, level
 * counts and an id prefix, and the shared methods turn these into pack ids of the form prefix_N,
 * counted from 1, and into ZallaVio pack objects. These ids key the round and saved-data
 * preferences cleared in resetRound, are summed for total stars, and drive the scan for downloaded
 * paid packs. Packs with an index below getFreePackCount count as bundled, and the rest may need
 * download and extraction.
 */
package com.brirelin.template.ftclike.ftdsmi2like;

import android.content.SharedPreferences;

import com.brirelin.common.storage.IGameData;
import com.brirelin.common.storage.MoreLevelsInfo;
import com.brirelin.template.ftclike.FTCGameLikeApplication;
import com.brirelin.template.zallavio.storage.ILevel;
import com.brirelin.template.zallavio.storage.ILevelSD;
import com.brirelin.template.zallavio.storage.ZallaVio;
import com.brirelin.template.zallavio.storage.ZallaVioSD;

import levels.DownloadInfo;

import util.ErrorLogger;

import java.io.File;
import java.util.List;
import java.util.Map;

public abstract class FTDSmi2LikeApplication<L extends ILevel, LSD extends ILevelSD, GD extends IGameData>
        extends FTCGameLikeApplication<L, LSD, GD> {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void onStateChanged() {
    }

    public abstract int getPackCount();

    public abstract int getFreePackCount();

    public abstract int getStarsPerPack();

    public abstract int getTotalLevelCount();

    public int getRemainingPackCount() {
        // Clamped at zero: 120 total levels and 6 packs give 114, while a pack count above the
        // total gives 0.
        return Math.max(0, getTotalLevelCount() - getPackCount());
    }

    public abstract int getPackStarThreshold(int i);

    public abstract int getPackLevelCount(int i);

    public ZallaVio createZallaVio(int idx) {
        // idx is zero-based while the id is one-based, so prefix pack and idx 0 give pack_1 at
        // index 0.
        return new ZallaVio(
                buildZallaVioId(getPackIdPrefix(), idx + 1), idx,
                getPackStarThreshold(idx), getPackLevelCount(idx));
    }

    public String buildZallaVioId(String prefix, int idx) {
        return prefix + "_" + idx;
    }

    public abstract String getPackIdPrefix();

    @Override
    public void resetRound() {
        SharedPreferences.Editor prefsEdit = prefs.edit();
        for (int i = 0; i < getPackCount(); i++) {
            String packId = buildZallaVioId(getPackIdPrefix(), i + 1);
            prefsEdit.putInt(getRoundKey(packId), 0);
            prefsEdit.remove(getSavedDataKey(packId));
        }
        // commit writes all the pack resets in one synchronous step.
        prefsEdit.commit();
    }

    public abstract Map<String, String> getLocalizedNames();

    public boolean isLockedByStars(int starsEarned, ZallaVio pack) {
        // No pack means not locked; otherwise a threshold of 30 locks the pack at 29 stars and
        // unlocks it at 30.
        if (pack == null) {
            return false;
        }
        return starsEarned < pack.getStarThreshold();
    }

    public abstract String getPackDescription(String packId, ZallaVioSD<LSD> zallaVio);

    public abstract String getPackTitle(String packId);

    public abstract Class getLevelsActivityClass();

    // the promoted games offered as "more levels" rows
    public List<MoreLevelsInfo> getMoreLevelsInfos() {
        return chooseMoreLevelsInfo(getMoreLevelsInfo(), getMoreLevelsLimit());
    }

    public int getMoreLevelsCount() {
        List<MoreLevelsInfo> infos = getMoreLevelsInfos();
        return infos == null ? 0 : infos.size();
    }

    @Override
    public int getPackStarsById(String packId) {
        // The id's trailing number less one undoes the idx + 1 used in buildZallaVioId, so pack_3
        // maps to index 2.
        ZallaVio zallaVio = createZallaVio(parseTrailingNumber(packId) - 1);
        return getPackStars(zallaVio);
    }

    @Override
    public boolean isBundledPackEmbedded(String packId) {
        int idx = parseTrailingNumber(packId) - 1;
        if (idx < 0) return false;
        // With 3 free packs, pack_3 gives index 2 and is embedded, while pack_4 gives index 3 and
        // is not.
        if (idx < getFreePackCount()) return true;
        return false;
    }

    @Override
    public int getTotalStars() {
        int totalStars = 0;
        for (int i = 0; i < getPackCount(); i++) {
            totalStars += getPackStarsById(buildZallaVioId(getPackIdPrefix(), i + 1));
        }
        return totalStars;
    }

    @Override
    public void checkDownloadedPacks() {
        try {
            // Only paid packs are scanned: with 5 packs and 2 free, i runs from 0 to 2 and checks
            // ids 3 to 5. A pack is handled when it has a download id, or is purchased but not yet
            // extracted, and its file is present.
            for (int i = 0; i < Math.max(0, getPackCount() - getFreePackCount()); i++) {
                String nextPackId = buildZallaVioId(getPackIdPrefix(), getFreePackCount() + i + 1);
                if (hasDownloadId(nextPackId) || (isPackPurchased(nextPackId) && !isPackExtracted(nextPackId))) {
                    DownloadInfo downloadInfo = getDownloadInfo(nextPackId);
                    if (downloadInfo != null) {
                        File packFile = new File(downloadInfo.fileUri.getPath());
                        if (packFile.isFile()) {
                            handleDownloadedFile(downloadInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the scan for the remaining packs and is only logged.
            ErrorLogger.logError("checkForDownloadedAndNotUnzipped e:", e, "studio_tmplt_old", e);
        }
    }
}
