package com.ixrovel.music.ytube;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeScopes;

/**
 * Values shared by the YouTube screens: the OAuth scopes asked for, the player key and the server
 * every YouTube.Builder talks to.
 */
public class YTubeConstant {

    public static final String[] SCOPES = {YouTubeScopes.YOUTUBE_READONLY};

    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

    /** System property holding another root URL for the YouTube Data API (e.g. a local server). */
    public static final String ROOT_URL_PROPERTY = "youtube.api.url";

    /** The root URL set in ROOT_URL_PROPERTY, else Google's (https://www.googleapis.com/). */
    public static String getRootUrl() {
        return System.getProperty(ROOT_URL_PROPERTY, YouTube.DEFAULT_ROOT_URL);
    }
}
