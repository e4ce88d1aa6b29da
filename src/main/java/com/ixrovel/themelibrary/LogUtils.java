package com.ixrovel.themelibrary;

/**
 * log does nothing, so calls cost only evaluating their arguments.
 */
public class LogUtils {

    private static final String LOG_TAG_PREFIX = "uamp_";
    private static final int tagPrefixLength = LOG_TAG_PREFIX.length();

    /**
     * Logging is disabled; the messages are dropped.
     */
    public static void log(String tag, Object... messages) {
    }
}
