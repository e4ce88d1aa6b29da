package com.ixrovel.photosgallery;

import android.content.Context;
import android.os.AsyncTask;

import com.ixrovel.photosgallery.utils.MediaUtils;

import java.util.ArrayList;

/**
 * The name says save, but the list is passed to MediaUtils.deleteImages.
 */
public class SaveAlbumTask extends AsyncTask {

    private MediaClickListener callback;
    private Context context;
    private ArrayList albums;

    public SaveAlbumTask(Context ctx, MediaClickListener callback, ArrayList mediaList) {
        this.context = ctx;
        this.albums = mediaList;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // A null list skips the work. Errors are swallowed, so onTaskComplete runs on the UI
        // thread whether or not anything was removed.
        if (albums != null) {
            try {
                MediaUtils.deleteImages(context, albums);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if(callback!= null){
            callback.onTaskComplete();
        }
    }
}
