/*
 * Tells DiffUtil how an old and a new list of VideoFileInfo differ, so a list adapter can apply
 * only the changed rows. Two entries count as the same item when their hashCode values are equal,
 * and as unchanged when their file_path strings are equal.
 */
package com.ixrovel.music.data;

import android.support.v7.util.DiffUtil;

import com.velvodor.fenster.model.VideoFileInfo;

import java.util.List;

public class VideoDiffCallback extends DiffUtil.Callback {

    private final List<VideoFileInfo> newList, oldList;

    public VideoDiffCallback(final List<VideoFileInfo> oldList, final List<VideoFileInfo> newList) {
        this.newList = newList;
        this.oldList = oldList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity rests only on whatever VideoFileInfo.hashCode returns, so two entries with
        // equal hashes are treated as one moved or updated item.
        return oldList.get(oldItemPosition).hashCode() == newList.get(newItemPosition).hashCode();
    }

    @Override
    public boolean areContentsTheSame(final int oldItemPosition, final int newItemPosition) {
        final VideoFileInfo old = oldList.get(oldItemPosition);
        final VideoFileInfo newVideo = newList.get(newItemPosition);
        // The old entry's file_path must be non-null, or this throws NullPointerException.
        return old.file_path.equals(newVideo.file_path);
    }
}
