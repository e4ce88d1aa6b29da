/*
 * Enum singleton holding one pending list of MediaStoreData, so one component can store the list
 * and another can collect it. Calling get again without a new set returns null.
 */
package com.ixrovel.photosgallery.utils;

import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;

import java.util.List;

public enum PhotoDataHolder {
    INSTANCE;

    private List<MediaStoreData> pendingList;

    public static void setPendingList(List<MediaStoreData> items) {
        // Replaces any list still pending, and keeps the caller's reference.
        INSTANCE.pendingList = items;
    }

    // Hands out the stored list once and clears it.
    public static List<MediaStoreData> getPendingList() {
        List<MediaStoreData> temp = INSTANCE.pendingList;
        INSTANCE.pendingList = null;
        return temp;
    }
}
