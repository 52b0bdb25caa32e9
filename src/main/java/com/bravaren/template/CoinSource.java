/*
 * Names the two sources of coins, each tied to a short string key that can be looked up.
 */
package com.bravaren.template;

public enum CoinSource {
  COINS_FOR_APPS_LIST("appList"), INAPP_PURCHASE("inapp");
  
  public String key;
  private CoinSource(String key) { this.key = key; }
  
  public static CoinSource fromKey(String key, CoinSource def) {
    CoinSource[] values = CoinSource.values();
    for (int i = 0; i < values.length; i++) {
      // Matching ignores case, and an unknown or null key returns def.
      if (values[i].key.equalsIgnoreCase(key)) return values[i];
    }
    return def;
  }
}
