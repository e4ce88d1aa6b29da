/*
 * Fetches video categories from the YouTube Data API away from the main thread and passes them to
 * a CategoryListener. The constructor builds a YouTube client from the given account credential,
 * using Android HTTP transport and Jackson JSON. doInBackground runs the request through
 * YoutubeAPIMethods on a worker thread, and onPostExecute hands the result over on the main
 * thread.
 */
package com.ixrovel.music.loaders;

import android.os.AsyncTask;

import com.google.api.services.youtube.model.VideoCategory;
import com.google.api.services.youtube.model.VideoCategoryListResponse;
import com.google.api.client.http.HttpTransport;
import com.ixrovel.music.ytube.YoutubeAPIMethods;
import com.google.api.services.youtube.YouTube;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.ixrovel.music.ytube.YTubeConstant;

import java.util.List;

public class CategoryLoader extends AsyncTask<Void, Void, VideoCategoryListResponse> {

    private YouTube youtubeService;
    private CategoryListener listener;

    public CategoryLoader(GoogleAccountCredential credential,
                          CategoryListener listener) {
        // The client is built once per loader. An AsyncTask can run only once, so each load needs
        // a new CategoryLoader.
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        YouTube.Builder builder = new YouTube.Builder(transport, jsonFactory, credential);
        // The root URL is taken from YTubeConstant in place of the client library's default.
        youtubeService = builder.setApplicationName("example-player").setRootUrl(YTubeConstant.getRootUrl()).build();
        this.listener = listener;
    }

    protected VideoCategoryListResponse loadCategories(Void... params) {
        // Runs on the worker thread through doInBackground, and passes null as the second
        // argument.
        return YoutubeAPIMethods.getVideoCategoryByRegion(youtubeService, null);
    }

    /**
     * The listener is called only when both data and data.getItems() are non-null. Otherwise no callback
     * fires, so the caller gets no signal of failure.
     */
    protected void deliverCategories(VideoCategoryListResponse data) {
        // Calls AsyncTask's own onPostExecute directly rather than this class's override, which
        // would call back into deliverCategories.
        super.onPostExecute(data);
        if (data != null && data.getItems() != null) {
            List<VideoCategory> categories = data.getItems();
            listener.onLoadVideoCategory(categories);
        }
    }

    @Override
    protected VideoCategoryListResponse doInBackground(Void... arg0) {
        return loadCategories(arg0);
    }

    @Override
    protected void onPostExecute(VideoCategoryListResponse result) {
        deliverCategories(result);
    }

}
