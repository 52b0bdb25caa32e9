/*
 * Declares a logging contract with a settable tag and debug, error and plain levels, each with
 * overloads taking an explicit tag name and, for errors, a Throwable.
 */
package com.brirelin.common.log;

/**
 * Enable application to LOG into console or log file
 */
public interface ILogger {

    void setTag(String tagName);

    String getTag();

    void logD(String text);

    void logD(String tagName, String text);

    void logE(String text);

    void logE(String tagName, String text);

    void log(String text);

    void log(String tagName, String text);

    void logE(String text, Throwable e);

    void logE(String tagName, String text, Throwable e);

}
