package com.ixrovel.music.ytube;

import com.google.api.a.a.a.y;

import java.util.List;

/**
 * A single process-wide holder used to pass one list between components.
 */
public enum yTubeDataHolder {
    INSTANCE;

    private List<y> mObjectList;

    public static boolean hasData()
    {
        return INSTANCE.mObjectList != null;
    }

    public static void setData(final List<y> objectList)
    {
        INSTANCE.mObjectList = objectList;
    }

    /**
     * The read is one-shot. The list is cleared, so a second call returns null and hasData becomes
     * false.
     */
    public static List<y> getData()
    {
        List<y> objectList = INSTANCE.mObjectList;
        INSTANCE.mObjectList  = null;
        return objectList;
    }
}
