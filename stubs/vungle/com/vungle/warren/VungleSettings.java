// Stand-in for the Vungle SDK's VungleSettings.
package com.vungle.warren;

public class VungleSettings {
    public static class Builder {
        /**
         * Ignores optOut; build carries no settings.
         */
        public Builder setAndroidIdOptOut(boolean optOut) {
            return this;
        }

        public VungleSettings build() {
            return new VungleSettings();
        }
    }
}
