/*
 * Fetches the YouTube region list off the main thread and hands it to a listener. fetchCountryCode
 * starts a new AsyncTask on the thread pool executor. The task calls
 * YoutubeAPIMethods.getCountryI18List in doInBackground and passes the result, null included, to
 * the listener's fetchedCountryCode on the main thread.
 */
package com.ixrovel.music.ytube.region;

import android.content.Context;
import android.os.AsyncTask;

import com.google.api.services.youtube.model.I18nRegionListResponse;
import com.google.api.services.youtube.YouTube;
import com.ixrovel.music.ytube.YoutubeAPIMethods;

import java.io.Serializable;

public class I18COunteryModel implements Serializable
{
    private Context mContext;
    private I18DataListener mDataListener;
    private YouTube mYouTube;

    public I18COunteryModel(Context context,YouTube youTube ,I18DataListener dataListener){
        this.mContext=context;
        this.mDataListener=dataListener;
        this.mYouTube=youTube;
    }
    public void fetchCountryCode(){
        // A new task is built on each call, since an AsyncTask instance can run only once.
        // THREAD_POOL_EXECUTOR lets it run alongside other tasks instead of queuing on the serial
        // default executor.
        new I18COunteryModel.FetchI18Data(mContext, mYouTube,mDataListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class FetchI18Data extends AsyncTask<Void, Void,  I18nRegionListResponse> {
        private final I18DataListener mDataListener;
        private YouTube mYouTube;
        FetchI18Data(Context contextt, YouTube youtube, I18DataListener dataListener) {
            this.mYouTube=youtube;
            this.mDataListener = dataListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected I18nRegionListResponse doInBackground(Void... params) {
            // Runs on a worker thread, and whatever the helper returns goes unchanged to
            // onPostExecute.
            return YoutubeAPIMethods.getCountryI18List(mYouTube);
        }

        @Override
        protected void onPostExecute( I18nRegionListResponse result) {
            super.onPostExecute(result);
            mDataListener.fetchedCountryCode(result);
        }
    }
}
