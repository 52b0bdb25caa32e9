// Stand-in for the Vungle SDK's PlayAdCallback.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface PlayAdCallback {
    void onAdStart(String placementId);

    void onAdEnd(String placementId);

    void onAdRewarded(String placementId);

    void onError(String placementId, VungleException exception);
}
