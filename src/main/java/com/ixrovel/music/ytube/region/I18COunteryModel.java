package com.ixrovel.music.ytube.region;

import android.content.Context;
import android.os.AsyncTask;

import com.google.api.a.a.a.e;
import com.google.api.a.a.a_2;
import com.ixrovel.music.ytube.YoutubeAPIMethods;

import java.io.Serializable;

/**
 * Starts a fetch through the given client on a background thread and hands the outcome to the
 * listener on the main thread.
 */
public class I18COunteryModel implements Serializable
{
    private Context mContext;
    private I18DataListener mDataListener;
    private a_2 mYouTube;

    public I18COunteryModel(Context context,a_2 youTube ,I18DataListener dataListener){
        this.mContext=context;
        this.mDataListener=dataListener;
        this.mYouTube=youTube;
    }
    public void fetchCountryCode(){
        // THREAD_POOL_EXECUTOR runs this task in parallel with other AsyncTasks instead of
        // queueing it behind them on the default serial executor.
        new I18COunteryModel.FetchI18Data(mContext, mYouTube,mDataListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class FetchI18Data extends AsyncTask<Void, Void,  e> {
        private final I18DataListener mDataListener;
        private a_2 mYouTube;
        FetchI18Data(Context contextt, a_2 youtube, I18DataListener dataListener) {
            this.mYouTube=youtube;
            this.mDataListener = dataListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected e doInBackground(Void... params) {
            return YoutubeAPIMethods.getCountryI18List(mYouTube);
        }

        @Override
        protected void onPostExecute( e result) {
            super.onPostExecute(result);
            // Runs on the main thread and passes on whatever doInBackground returned, including
            // null.
            mDataListener.fetchedCountryCode(result);
        }
    }
}
