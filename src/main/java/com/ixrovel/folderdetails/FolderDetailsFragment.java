/*
 * Lists the ids of tracks whose files sit directly in one folder, ordered by title, for
 * TrackListFragment to show. newInstance stores the folder path and name in the arguments, and
 * loadTrackIds reads the path from them.
 */
package com.ixrovel.folderdetails;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ixrovel.music.fragments2.TrackListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The songs directly inside one music folder.
 */
public class FolderDetailsFragment extends TrackListFragment {

    public static FolderDetailsFragment newInstance(String path, String folderName) {
        FolderDetailsFragment fragment = new FolderDetailsFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("name", folderName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected long[] loadTrackIds() {
        // new File drops a trailing slash from the argument, so the path compares equal to
        // File.getParent of the stored paths.
        String folder = new File(getArguments().getString("path")).getAbsolutePath();
        List<Long> ids = new ArrayList<>();
        // The LIKE prefix also matches files in subfolders. For /sdcard/Music it returns
        // /sdcard/Music/Live/a.mp3, whose parent /sdcard/Music/Live then fails the check below, so
        // that file is dropped.
        Cursor c = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.DATA + " LIKE ?", new String[]{folder + "/%"}, MediaStore.Audio.Media.TITLE_KEY);
        if (c != null) {
            while (c.moveToNext()) {
                if (folder.equals(new File(c.getString(1)).getParent())) ids.add(c.getLong(0));
            }
            c.close();
        }
        long[] list = new long[ids.size()];
        for (int i = 0; i < list.length; i++) list[i] = ids.get(i);
        return list;
    }
}
