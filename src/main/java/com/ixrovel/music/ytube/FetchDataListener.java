package com.ixrovel.music.ytube;

import com.google.api.services.youtube.model.VideoListResponse;

/**
 * Receives the outcome of a MakeRequestTask on the main thread.
 */
public interface FetchDataListener {

    void onDataFetched(VideoListResponse response);

    void errorOnDataFetched();
}
