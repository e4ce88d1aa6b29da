/*
 * Shared constant arrays: the image extensions for the status folder and the default counts for
 * the rating prompt.
 */
package com.ixrovel.themelibrary;

public class AppConstants {

    /**
     * Image files listed from the WhatsApp status folder.
     */
    public static final String[] FILE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "webp"};

    /**
     * Calls of RateUsManager.showRatingIfNeeded on which the rating dialog shows, when remote
     * config has none.
     */
    public static final Integer[] RATE_US_COUNTS = {2, 5, 10};
}
