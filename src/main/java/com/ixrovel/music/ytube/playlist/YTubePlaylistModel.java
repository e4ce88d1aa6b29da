package com.ixrovel.music.ytube.playlist;

import android.content.Context;
import android.os.AsyncTask;

import com.google.api.a.a.a.o;
import com.google.api.a.a.a_2;
import com.ixrovel.music.ytube.YoutubeAPIMethods;

import java.io.Serializable;

/**
 * Fetches the account's playlists off the main thread and reports the result to the listener.
 */
public class YTubePlaylistModel implements Serializable
{
    private Context mContext;
    private a_2 mYouTube;
    private YTubePlaylistDataListener mDataListener;

    public YTubePlaylistModel(Context context, a_2 mYouTube, YTubePlaylistDataListener dataListener)
    {
        mContext=context;
        mDataListener=dataListener;
        this.mYouTube=mYouTube;
    }


    public void fetchYTubePlaylistData()
    {
        // The thread pool executor keeps this from waiting behind other AsyncTasks.
        new FetchI18Data(mContext,mYouTube,mDataListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[]{});
    }


    class  FetchI18Data extends AsyncTask<Void,Void,o>
    {
        private final YTubePlaylistDataListener mDataListener;
        private a_2 mYouTube;


        FetchI18Data(Context context, a_2 mYouTube, YTubePlaylistDataListener dataListener)
        {
            this.mYouTube=mYouTube;
            this.mDataListener=dataListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected o doInBackground(Void... voids)
        {

          // The result, which may be null, goes to onPostExecute unchanged.
          return YoutubeAPIMethods.getPlaylistYtubeResponse(mYouTube);
        }

        @Override
        protected void onPostExecute(o playlistResponse)
        {
            super.onPostExecute(playlistResponse);
            // Delivered on the main thread with no checks on the listener's state.
            mDataListener.onDataFetched(playlistResponse);
        }
    }
}
