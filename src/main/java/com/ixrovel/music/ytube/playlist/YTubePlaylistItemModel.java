/*
 * Fetches the entries of one playlist off the main thread. fetchYTubePlaylistData starts a new
 * FetchData task carrying the stored client, listener and playlist id. Its doInBackground calls
 * YoutubeAPIMethods.getPlaylistItemYtubeResponse, and onPostExecute passes the result to the
 * listener on the main thread. Each call starts a separate task, so repeated calls can run at the
 * same time.
 */
package com.ixrovel.music.ytube.playlist;

import android.content.Context;
import android.os.AsyncTask;

import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.YouTube;
import com.ixrovel.music.ytube.YoutubeAPIMethods;

import java.io.Serializable;

public class YTubePlaylistItemModel implements Serializable
{
    private Context mContext;
    private YouTube mYouTube;
    private YTubePlaylistItemDataListener mDataListener;
    /**
     * Starts as an empty string but is always replaced by the constructor's playlist argument.
     */
    private  String playlisrId = "";

    public YTubePlaylistItemModel(Context context, YouTube mYouTube, YTubePlaylistItemDataListener dataListener, String playlist)
    {
        mContext=context;
        mDataListener=dataListener;
        this.mYouTube=mYouTube;
        this.playlisrId=playlist;
    }


    public void fetchYTubePlaylistData()
    {
        // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queuing it
        // behind them on the default serial executor.
        new FetchData(mContext,mYouTube,mDataListener,playlisrId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[]{});
    }


    class  FetchData extends AsyncTask<Void,Void,PlaylistItemListResponse>
    {
        private final YTubePlaylistItemDataListener mDataListener;
        private YouTube mYouTube;
        private String playlist;


        FetchData(Context context, YouTube mYouTube, YTubePlaylistItemDataListener dataListener, String playlist)
        {
            this.mYouTube=mYouTube;
            this.mDataListener=dataListener;
            this.playlist = playlist;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected PlaylistItemListResponse doInBackground(Void... voids)
        {

          // Runs on a pool thread; the response object is returned unchanged to onPostExecute.
          return YoutubeAPIMethods.getPlaylistItemYtubeResponse(mYouTube,playlist);
        }

        @Override
        protected void onPostExecute(PlaylistItemListResponse playlistitemResponse)
        {
            super.onPostExecute(playlistitemResponse);
            // Called on the main thread with whatever doInBackground returned. Nothing here checks
            // whether the listener's views still exist.
            mDataListener.onDataFetched(playlistitemResponse);
        }
    }
}
