/*
 * Supplies the update server list to the REST layer, preferring the servers in the current
 * version's game data over a list the application builds itself.
 */
package app.ftd.ui;

import com.macapps.ftdmac3.FTDApplication;
import com.brirelin.common.rest.IServerListProvider;
import com.brirelin.common.storage.ServerInfo;

import java.util.List;

public class FtdServerListProvider implements IServerListProvider<ServerInfo>
{
    public final FTDApplication application;

    public FtdServerListProvider(final FTDApplication application)
    {
        this.application = application;
    }

    @Override
    public List<ServerInfo> getServers()
    {
        List<ServerInfo> servers = application.currentVersion.getGameData().getUpdateServers();
        // A null list from the game data falls back to the application's own list; an empty list
        // is still returned as is.
        if(servers==null)
            servers = application.createUpdateServerList();
        return servers;
    }

}
