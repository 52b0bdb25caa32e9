/*
 * Supplies the REST layer's server list by asking the owning manager for its current ad-variable
 * data on every call, so the list follows whatever data the manager holds then.
 */
package ads.manager;

import com.brirelin.common.rest.IServerListProvider;
import com.brirelin.common.storage.ServerInfo;

import java.util.List;

public class AdServerListAdapter implements IServerListProvider<ServerInfo> {
  public final AdVarManager owner;

  public AdServerListAdapter(AdVarManager owner) {
    this.owner = owner;
  }

  @Override  // com.brirelin.common.rest.IServerListProvider
  public List<ServerInfo> getServers() {
    return owner.getAdVarData().getAdVarServers();
  }
}
