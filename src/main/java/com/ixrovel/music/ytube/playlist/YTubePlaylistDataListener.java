package com.ixrovel.music.ytube.playlist;

import com.google.api.a.a.a.o;

/**
 * Implementations must accept null. YTubePlayListFragment treats null as no results.
 */
public interface YTubePlaylistDataListener
{
    void onDataFetched(o data);
}
