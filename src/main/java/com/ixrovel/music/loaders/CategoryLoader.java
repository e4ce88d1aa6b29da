package com.ixrovel.music.loaders;

import android.os.AsyncTask;

import com.google.api.a.a.a.aa;
import com.google.api.a.a.a.ab;
import com.google.api.client.http.u;
import com.ixrovel.music.ytube.YoutubeAPIMethods;

import java.util.List;

/**
 * Fetches video categories through YoutubeAPIMethods off the main thread and passes them to the
 * listener.
 */
public class CategoryLoader extends AsyncTask<Void, Void, ab> {

    private com.google.api.a.a.a_2 youtubeService;
    private CategoryListener listener;

    /**
     * The service is built once, on the constructing thread, and reused by loadCategories.
     */
    public CategoryLoader(com.google.api.client.googleapis.extensions.android.gms.auth.a_2 credential,
                          CategoryListener listener) {
        u transport = com.google.api.client.a.a.a.a_2.a();
        com.google.api.client.json.a.a_2 jsonFactory = com.google.api.client.json.a.a_2.a();
        com.google.api.a.a.a_2.a_3 builder = new com.google.api.a.a.a_2.a_3(transport, jsonFactory, credential);
        youtubeService = builder.k("example-player").a();
        this.listener = listener;
    }

    protected ab loadCategories(Void... params) {
        ab response = YoutubeAPIMethods.getVideoCategoryByRegion(youtubeService, null);
        return response;
    }

    /**
     * The listener is called only when both data and data.a() are non-null. Otherwise no callback
     * fires, so the caller gets no signal of failure.
     */
    protected void deliverCategories(ab data) {
        super.onPostExecute(data);
        if (data != null && data.a() != null) {
            List<aa> categories = data.a();
            listener.onLoadVideoCategory(categories);
        }
    }

    @Override
    protected ab doInBackground(Void... arg0) {
        return loadCategories(arg0);
    }

    @Override
    protected void onPostExecute(ab result) {
        deliverCategories(result);
    }

}
