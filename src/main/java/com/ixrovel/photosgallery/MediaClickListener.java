/*
 * A callback interface with one method, called when a batch delete task has finished.
 */
package com.ixrovel.photosgallery;

/**
 * Told by SaveAlbumTask when its batch delete has finished.
 */
public interface MediaClickListener {
    void onTaskComplete();
}
