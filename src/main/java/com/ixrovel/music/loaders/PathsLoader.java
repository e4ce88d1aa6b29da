/*
 * Lists the video file paths under one folder with RootHelper on a worker thread, then passes the
 * list to a PathsCallback on the main thread.
 */
package com.ixrovel.music.loaders;

import android.os.AsyncTask;

import com.velvodor.fenster.model.RootHelper;
import com.ixrovel.music.listeners.PathsCallback;

import java.util.LinkedList;
import java.util.List;

public class PathsLoader extends AsyncTask<Void, Void, List<String>> {

    private String folderPath;
    private List<String> paths = new LinkedList<>();
    private PathsCallback callback;

    public PathsLoader(PathsCallback callback, String folderPath) {
        this.folderPath = folderPath;
        this.callback = callback;
    }

    protected List<String> loadPaths(Void... params) {
        // Replaces the initial empty list with RootHelper's result, passing false as its second
        // argument.
        paths = RootHelper.getVideoFilesPathList(folderPath, false);
        return paths;
    }

    protected void deliverPaths(List<String> data) {
        // Calls the base onPostExecute, not this class's override, which would loop back into
        // deliverPaths.
        super.onPostExecute(data);

        // The list is passed on without a null check, so the callback receives exactly what
        // RootHelper returned.
        callback.onPathsLoaded(data);

    }

    @Override
    protected List<String> doInBackground(Void... arg0) {
        return loadPaths(arg0);
    }

    @Override
    protected void onPostExecute(List<String> result) {
        deliverPaths(result);
    }

}
