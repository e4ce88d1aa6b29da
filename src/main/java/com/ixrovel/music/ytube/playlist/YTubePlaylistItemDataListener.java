package com.ixrovel.music.ytube.playlist;

import com.google.api.a.a.a.l;

/**
 * Receives one playlist's items on the main thread from YTubePlaylistItemModel's task.
 */
public interface YTubePlaylistItemDataListener
{
    void onDataFetched(l data);
}
