// Stand-in for the Chartboost SDK's StartError: the SDK is not available here.
package com.chartboost.sdk.events;

public class StartError {
    @Override
    public String toString() {
        return "Chartboost SDK is not available";
    }
}
