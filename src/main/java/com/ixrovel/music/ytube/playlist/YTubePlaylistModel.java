/*
 * Fetches the playlist list off the main thread. fetchYTubePlaylistData starts a new FetchData
 * task, and its doInBackground calls YoutubeAPIMethods.getPlaylistYtubeResponse with the stored
 * client. onPostExecute then passes the response to the listener on the main thread. Each call
 * starts a separate task.
 */
package com.ixrovel.music.ytube.playlist;

import android.content.Context;
import android.os.AsyncTask;

import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.YouTube;
import com.ixrovel.music.ytube.YoutubeAPIMethods;

import java.io.Serializable;

public class YTubePlaylistModel implements Serializable
{
    private Context mContext;
    private YouTube mYouTube;
    private YTubePlaylistDataListener mDataListener;

    public YTubePlaylistModel(Context context, YouTube mYouTube, YTubePlaylistDataListener dataListener)
    {
        mContext=context;
        mDataListener=dataListener;
        this.mYouTube=mYouTube;
    }


    public void fetchYTubePlaylistData()
    {
        // THREAD_POOL_EXECUTOR lets the fetch run in parallel with other AsyncTasks rather than
        // waiting on the default serial executor.
        new FetchData(mContext,mYouTube,mDataListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[]{});
    }


    class  FetchData extends AsyncTask<Void,Void,PlaylistListResponse>
    {
        private final YTubePlaylistDataListener mDataListener;
        private YouTube mYouTube;


        FetchData(Context context, YouTube mYouTube, YTubePlaylistDataListener dataListener)
        {
            this.mYouTube=mYouTube;
            this.mDataListener=dataListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected PlaylistListResponse doInBackground(Void... voids)
        {

          // Network work stays on the pool thread; only the returned response crosses back to the
          // main thread.
          return YoutubeAPIMethods.getPlaylistYtubeResponse(mYouTube);
        }

        @Override
        protected void onPostExecute(PlaylistListResponse playlistResponse)
        {
            super.onPostExecute(playlistResponse);
            // Runs on the main thread, which lets YTubePlayListFragment touch its views directly
            // in onDataFetched.
            mDataListener.onDataFetched(playlistResponse);
        }
    }
}
