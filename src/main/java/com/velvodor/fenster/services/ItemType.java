package com.velvodor.fenster.services;

/**
 * What BackgroundPlayService is asked to play (extra "YOUTUBE_TYPE").
 */
public class ItemType {

    /**
     * The queue held by ExoPlayerDataHolder.
     */
    public static final int YOUTUBE_MEDIA_TYPE_PLAYLIST = 1;
}
