// Stand-in for the Chartboost SDK's CacheError.
package com.chartboost.sdk.events;

public class CacheError {
    public enum Code { SESSION_NOT_STARTED }

    public final Code code;

    public CacheError(Code code) {
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
