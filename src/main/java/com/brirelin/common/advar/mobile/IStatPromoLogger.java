package com.brirelin.common.advar.mobile;

public interface IStatPromoLogger {
    void statPromo(String status, String immediately, String successOrNo);

    void statWaitPromo(String status, String immediately, String successOrNo);
}
