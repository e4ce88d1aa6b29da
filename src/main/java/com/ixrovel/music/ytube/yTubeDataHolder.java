/*
 * Enum singleton that passes one Video list from a writer to a single reader. setData stores the
 * list, hasData reports whether one is stored, and getData returns it while clearing the slot.
 * After one getData, a second call returns null and hasData returns false until setData runs
 * again.
 */
package com.ixrovel.music.ytube;

import com.google.api.services.youtube.model.Video;

import java.util.List;

public enum yTubeDataHolder {
    INSTANCE;

    private List<Video> mObjectList;

    public static boolean hasData()
    {
        return INSTANCE.mObjectList != null;
    }

    public static void setData(final List<Video> objectList)
    {
        INSTANCE.mObjectList = objectList;
    }

    public static List<Video> getData()
    {
        List<Video> objectList = INSTANCE.mObjectList;
        INSTANCE.mObjectList  = null;
        return objectList;
    }
}
