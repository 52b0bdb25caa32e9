/*
 * Keeps one lazily created instance that stores two logger references and a tag through setters
 * and getters. Its own logging methods have empty bodies, so calling them on this instance
 * produces no output and does not reach either stored logger.
 */
package com.brirelin.common.log;

public class LogManager implements ILogger {

    private static LogManager instance;

    private ILogger soutLogger;
    private ILogger logger;

    private String tag;

    private LogManager() {
    }

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static LogManager getInst() {
        if (instance == null)
            instance = new LogManager();
        return instance;
    }

    public ILogger getLogger() {
        return logger;
    }

    public String getTag() {
        return tag;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public void setSoutLogger(ILogger soutLogger) {
        this.soutLogger = soutLogger;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    // The logging methods below are no-ops.

    @Override
    public void logD(String text) {
    }

    @Override
    public void logD(String tagName, String text) {
    }

    @Override
    public void logE(String text) {
    }

    @Override
    public void logE(String tagName, String text) {
    }

    @Override
    public void log(String text) {
    }

    @Override
    public void log(String tagName, String text) {
    }

    @Override
    public void logE(String text, Throwable e) {
    }

    @Override
    public void logE(String tagName, String text, Throwable e) {
    }

}
