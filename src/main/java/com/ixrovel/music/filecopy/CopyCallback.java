/*
 * Called by CopyFilesTask once all of its copies have been attempted.
 */
package com.ixrovel.music.filecopy;

public interface CopyCallback {
    void onComplete();
}
