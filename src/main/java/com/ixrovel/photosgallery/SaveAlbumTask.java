/*
 * Deletes the given media ids through MediaUtils.deleteImages on a background thread, then calls
 * the listener's onTaskComplete on the main thread.
 */
package com.ixrovel.photosgallery;

import android.content.Context;
import android.os.AsyncTask;

import com.ixrovel.photosgallery.utils.MediaUtils;

import java.util.ArrayList;

public class SaveAlbumTask extends AsyncTask {

    private MediaClickListener callback;
    private Context context;
    private ArrayList mediaIds;

    public SaveAlbumTask(Context ctx, MediaClickListener callback, ArrayList mediaIds) {
        this.context = ctx;
        this.mediaIds = mediaIds;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // A null id list skips deletion and any exception from deleting is swallowed, so
        // onTaskComplete still runs in both cases when a callback is set.
        if (mediaIds != null) {
            try {
                MediaUtils.deleteImages(context, mediaIds);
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
