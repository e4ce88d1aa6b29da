/*
 * Receives one playlist's item response once YTubePlaylistItemModel's background fetch completes.
 */
package com.ixrovel.music.ytube.playlist;

import com.google.api.services.youtube.model.PlaylistItemListResponse;

public interface YTubePlaylistItemDataListener
{
    void onDataFetched(PlaylistItemListResponse data);
}
