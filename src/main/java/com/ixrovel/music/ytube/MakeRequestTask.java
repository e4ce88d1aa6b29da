package com.ixrovel.music.ytube;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.VideoListResponse;
import com.ixrovel.themelibrary.ThemeUtils;

import es.dmoral.toasty.Toasty;

/**
 * Fetches one page of the most popular videos of the user's region, optionally of one category.
 * The page comes back through onDataFetched; a failure through errorOnDataFetched and a toast.
 */
public class MakeRequestTask extends AsyncTask<Void, Void, VideoListResponse> {

    private final Activity mActivity;
    private final FetchDataListener mListener;
    private final YouTube mService;
    private final String mRegionCode;
    private final String mPageToken;
    private final String mCategoryId;
    private Exception mLastError;

    public MakeRequestTask(Activity activity, FetchDataListener listener, GoogleAccountCredential credential,
                           String pageToken, String categoryId) {
        mActivity = activity;
        mListener = listener;
        mPageToken = pageToken;
        mCategoryId = categoryId;
        mRegionCode = YoutubeAPIMethods.getCountryCodeFromDevice(activity);
        mService = new YouTube.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), credential)
                .setApplicationName("sample-media-app")
                .setRootUrl(YTubeConstant.getRootUrl())
                .build();
    }

    @Override
    protected VideoListResponse doInBackground(Void... params) {
        try {
            return YoutubeAPIMethods.getVideoListMostPopularWithCategory(mService, mRegionCode, mCategoryId, mPageToken);
        } catch (Exception e) {
            mLastError = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(VideoListResponse response) {
        if (mLastError == null) {
            mListener.onDataFetched(response);
            return;
        }
        Crashlytics.logException(new Throwable("YTube trending fetch failed", mLastError));
        mListener.errorOnDataFetched();
        if (ThemeUtils.isActivityAlive(mActivity)) {
            Toast toast = Toasty.error(mActivity, "Internet is not available or weak connection", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }
}
