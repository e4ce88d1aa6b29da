/*
 * Holds one shared video list in the single enum instance; the getter returns the same reference
 * last passed to the setter.
 */
package com.velvodor.fenster.helper;

import com.velvodor.fenster.model.VideoFileInfo;

import java.util.List;

public enum ExoPlayerDataHolder {
    INSTANCE;

    private List<VideoFileInfo> videoList;

    public static void setVideoList(List<VideoFileInfo> list) {
        INSTANCE.videoList = list;
    }

    public static List<VideoFileInfo> getVideoList() {
        return INSTANCE.videoList;
    }
}
