/*
 * Handles the reply to a version check request. A null reply marks the current server unavailable,
 * then either repeats the config request on the next server or, when none is left, clears the
 * unavailable marks. Any other reply is parsed into a GameVersion with the application's Gson,
 * after optional base64 decoding and unzipping. If it differs from the stored server version,
 * values it lacks are filled from the current version, and it is stored and applied. Level packs
 * are then reloaded and every version listener notified. The other callback methods do nothing.
 */
package app.zallavio.ui;

import android.util.Log;

import com.brirelin.common.IVersionListener;
import com.brirelin.common.rest.RestCallback;
import com.brirelin.common.storage.GameVersion;
import com.brirelin.common.utils.ZipUtil;
import com.brirelin.template.ftclike.FTCGameLikeApplication;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;

import java.io.IOException;

public class VersionCheckCallback implements RestCallback
{
    /**
     * Shared application state: this callback reads and replaces its serverVersion and uses its
     * server chooser.
     */
    public final FTCGameLikeApplication<?, ?, ?> application;

    public VersionCheckCallback(final FTCGameLikeApplication<?, ?, ?> application)
    {
        this.application = application;
    }

    @Override
    public void preExecute()
    {

    }

    @Override
    public void postExecute(String result)
    {
        // A null result counts as a server failure, not as an empty version.
        if (result == null)
        {
            Log.e("sample_tmplt_old", "checkVersion postExecute response==null!!");
            application.serverChooser.markCurrentServerAsUnavailable();
            // choseNextServer reports whether another server is left; if so, requestConfig starts
            // the check again against it, and this call ends.
            boolean alternativeServerAvailable = application.serverChooser.choseNextServer();
            if (alternativeServerAvailable)
            {
                application.requestConfig();
                return;
            }
            else
            {
                // With no server left, the unavailable marks are reset and no new request is
                // started here.
                application.serverChooser.clearUnavailableServers(true);
                return;
            }
        }

        try
        {
            // When this flag is on, the body is read as base64 of zipped bytes. If unzipping
            // fails, the error is logged and the raw text is parsed instead.
            if (application.isAdsTestingEnabled())
            {
                try
                {
                    result = new String(ZipUtil.unzipByteArray(
                            Base64.decodeBase64(
                                    StringUtils.getBytesUtf8(result)
                            )
                    ), application.getServerName());
                }
                catch (IOException e)
                {
                    Log.e("sample_tmplt_old", "cannot useZipBase64 requestGameData e:" + e, e);
                }
            }

            GameVersion gameVersion = application.gson.fromJson(result, application.getLevelPacksType());
            // A null parse, as Gson returns for an empty body, stops here without reloading packs
            // or notifying listeners.
            if (gameVersion == null)
            {
                Log.e("sample_tmplt_old", "checkVersion gameVersion == null response:" + result);
                return;
            }
            // An identical version returns early, so listeners are notified only when the version
            // really changes.
            if (application.serverVersion != null)
                if (application.serverVersion.isSame(gameVersion))
                    return;
            try
            {
                // Failure to copy the missing values is only logged, so the server version is
                // still stored and applied.
                gameVersion.getGameData().setLostValues(application.currentVersion.getGameData());
            }
            catch (Exception e)
            {
                Log.e("sample_tmplt_old", "! setLostValues from srv response:" + result);
                e.printStackTrace();
            }
            application.serverVersion = gameVersion;
            application.applyNewGameData();
        }
        catch (Exception e)
        {
            // Any failure while parsing or applying aborts before packs are reloaded and listeners
            // are called.
            Log.e("sample_tmplt_old", "checkVersion postExecute e:" + e + " response:" + result);
            return;
        }
        application.loadLevelPacks();
        for (IVersionListener versionListener : application.versionListeners)
        {
            // Each listener runs in its own try, so one throwing does not stop the rest.
            try
            {
                versionListener.versionLoaded();
            }
            catch (Exception e)
            {
                Log.e("sample_tmplt_old", "while notify versionListener e:" + e, e);
            }
        }
    }

    @Override
    public String inExecute()
    {
        return null;
    }

    @Override
    public void cancelExecute()
    {

    }
}
