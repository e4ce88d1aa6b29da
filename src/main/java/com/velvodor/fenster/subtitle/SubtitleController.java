/*
 * Drives the online subtitle flow for one activity. A search dialog collects a query, and
 * searchSubtitles shows a loading dialog and starts the background search. onSubtitlesFound closes
 * that dialog and lists the results, onSubtitleSelected starts the download into destinationDir,
 * and onSubtitleDownloaded hands the saved file path to the SubtitlePathListener. Each background
 * request gets its own SubtitleResultReceiver that calls back into this object, so the controller
 * is both the dialogs' listener and the service's result listener.
 */
package com.velvodor.fenster.subtitle;

import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.masterwok.opensubtitlesandroid.models.OpenSubtitleItem;
import com.velvodor.fenster.R;
import com.velvodor.fenster.helper.GeneralHelper;
import com.ixrovel.themelibrary.ui.LoadingDialog;

import java.util.ArrayList;

public class SubtitleController implements SubtitleResultListener, SubtitleListDialogFragment.SubtitleItemListener, SearchQueryListener {

    private final AppCompatActivity activity;
    private final String destinationDir;
    SubtitlePathListener listener;
    /**
     * Set by each search and closed when its results arrive; null until the first search.
     */
    LoadingDialog progressDialog;

    public SubtitleController(AppCompatActivity activity, String destinationDir, SubtitlePathListener pathListener) {
        this.activity = activity;
        this.destinationDir = destinationDir;
        this.listener = pathListener;
    }

    public void showSearchDialog(String movieName) {
        SubtitleDialogs.showSearchDialog(activity, this, movieName);
    }

    @Override
    public void onSubtitleDownloaded(Uri subtitleUri) {
        // A null Uri means no file location came back, so the path listener is not called.
        if (subtitleUri != null) {
            listener.onPathSelected(subtitleUri.getPath());
        }
    }

    @Override
    public void onSubtitlesFound(ArrayList<OpenSubtitleItem> subtitleItems) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        SubtitleDialogs.showSubtitleList(activity.getSupportFragmentManager(), subtitleItems, activity, this);

    }

    @Override
    public void searchSubtitles(String movieTitle) {
        // Blank or null text shows an error toast and starts nothing. Other text is trimmed before
        // it goes into the search URL, so "  Alien " searches for "Alien", limited to English
        // subtitles.
        if (!TextUtils.isEmpty(movieTitle)) {
            progressDialog = new LoadingDialog(activity);
            progressDialog.setLoadingMessage("Searching Subtitles");
            progressDialog.show();

            //Searching
            final String subtitleSearchUrl = new com.masterwok.opensubtitlesandroid.OpenSubtitlesUrlBuilder()
                    .query(movieTitle.trim())
                    .subLanguageId("eng")
                    .build();
            // The Handler is created on the calling thread, so the receiver posts the service's
            // results back onto that thread.
            SubtitleIntentService.startSearch(activity, subtitleSearchUrl, new SubtitleResultReceiver(this, new Handler()));

        } else {
            GeneralHelper.showToast(activity, R.string.subtitle_query_error);
        }
    }

    @Override
    public void onSubtitleSelected(OpenSubtitleItem subtitleItem) {
        SubtitleIntentService.startDownload(activity, destinationDir,
                new SubtitleResultReceiver(this, new Handler()), subtitleItem);
    }

    public interface SubtitlePathListener{
        void onPathSelected(String path);
    }
}
