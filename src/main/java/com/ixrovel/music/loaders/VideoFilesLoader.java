/*
 * Loads video file details for a folder on a worker thread and passes them to a VideoFilesCallback
 * on the main thread. loadFromRoot chooses between two RootHelper listing methods. Both receive
 * the R.array.video resource and the showHidden flag.
 */
package com.ixrovel.music.loaders;

import android.content.Context;
import android.os.AsyncTask;

import com.ggmxp.media.videoplayer.R;
import com.velvodor.fenster.model.RootHelper;
import com.velvodor.fenster.model.VideoFileInfo;
import com.ixrovel.music.listeners.VideoFilesCallback;

import java.util.LinkedList;
import java.util.List;

public class VideoFilesLoader extends AsyncTask<Void, Void, List<VideoFileInfo>> {
    /**
     * Starts empty and is replaced by RootHelper's result when a load succeeds.
     */
    List<VideoFileInfo> videoFiles = new LinkedList<>();
    private String folderPath;
    private boolean loadFromRoot;
    private boolean showHidden;
    private VideoFilesCallback callback;
    private Context context;

    public VideoFilesLoader(Context context, VideoFilesCallback callback, String folderPath,
                            boolean loadFromRoot, boolean showHidden) {
        this.folderPath = folderPath;
        this.loadFromRoot = loadFromRoot;
        this.showHidden = showHidden;
        this.callback = callback;
        this.context = context;
    }


    protected List<VideoFileInfo> loadVideos(Void... params) {
        // Any exception during listing is printed and turned into a null result, so the callback
        // gets null rather than the task failing.
        try {
            if (loadFromRoot) {
                videoFiles = RootHelper.getVideoFilesList(context, folderPath,
                        R.array.video, true, false, showHidden);
            } else {
                videoFiles = RootHelper.getVideoFilesListFromFolder(context, folderPath,
                        R.array.video, true, false, showHidden);

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return videoFiles;
    }

    protected void deliverVideos(List<VideoFileInfo> data) {
        // Calls AsyncTask's base onPostExecute, not the override, to avoid calling back into
        // deliverVideos.
        super.onPostExecute(data);
        callback.onFilesLoaded(data);

    }

    @Override
    protected List<VideoFileInfo> doInBackground(Void... arg0) {
        return loadVideos(arg0);
    }

    @Override
    protected void onPostExecute(List<VideoFileInfo> result) {
        deliverVideos(result);
    }

}
