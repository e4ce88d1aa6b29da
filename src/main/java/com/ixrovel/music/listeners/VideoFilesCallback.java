/*
 * Callback that receives the list of loaded VideoFileInfo entries.
 */
package com.ixrovel.music.listeners;

import com.velvodor.fenster.model.VideoFileInfo;

import java.util.List;

public interface VideoFilesCallback {
    public void onFilesLoaded(List<VideoFileInfo> videoFiles);
}
