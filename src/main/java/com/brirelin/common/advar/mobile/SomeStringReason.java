/*
 * Mutable holder of one reason string, which is set at construction and can be replaced later;
 * neither method checks for null.
 */
package com.brirelin.common.advar.mobile;

public class SomeStringReason {

    private String reason;

    public SomeStringReason(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
