/*
 * Keeps a set of path strings in private SharedPreferences. addPath reads the current set, adds
 * one path and writes the set back.
 */
package com.ixrovel.themelibrary.dbstorage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Persistent set of paths that were deleted or moved, so the scanners can hide stale entries.
 */
public class DeletedFilesStore {
    private static final String PREFS = "deleted_files";
    private static final String KEY_PATHS = "paths";

    private final SharedPreferences prefs;

    public DeletedFilesStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void addPath(String path) {
        // Locking on the class rather than the instance stops two instances from both reading the
        // old set, which would lose one of the added paths.
        synchronized (DeletedFilesStore.class) {
            // The stored set must not be modified in place, so a copy is written back.
            Set<String> paths = new HashSet<>(prefs.getStringSet(KEY_PATHS, new HashSet<String>()));
            // A path already in the set skips the write; apply saves in the background.
            if (paths.add(path)) {
                prefs.edit().putStringSet(KEY_PATHS, paths).apply();
            }
        }
    }
}
