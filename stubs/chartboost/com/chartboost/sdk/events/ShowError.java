// Stand-in for the Chartboost SDK's ShowError.
package com.chartboost.sdk.events;

public class ShowError {
    public enum Code { SESSION_NOT_STARTED }

    public final Code code;

    public ShowError(Code code) {
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
