/*
 * Runs subtitle searches and downloads off the main thread. Callers use startSearch or
 * startDownload, which pack the arguments and a ResultReceiver into an Intent. onHandleIntent then
 * unpacks them, calls SubtitleRepository, and sends the outcome back through that receiver. Code 1
 * carries a download Uri and code 2 a search list. The extra keys and result codes here must match
 * those read by SubtitleResultReceiver.
 */
package com.velvodor.fenster.subtitle;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import com.masterwok.opensubtitlesandroid.models.OpenSubtitleItem;

import java.io.IOException;
import java.util.ArrayList;

public class SubtitleIntentService extends IntentService {

    private static final String ACTION_DOWNLOAD_SUBTITLE = "com.velvodor.fenster.subtitle.action.ACTION_DOWNLOAD_SUBTITLE";
    private static final String ACTION_SEARCH_SUBTITLE = "com.velvodor.fenster.subtitle.action.ACTION_SEARCH_SUBTITLE";

    /**
     * Extra key for the ResultReceiver; both actions read it back to report their result.
     */
    private static final String CALLBACK = "CALLBACK";

    //Download params
    private static final String SUBTITLE_ITEM = "SUBTITLE_ITEM";
    /**
     * Holds a directory path as a plain string; the repository appends the file name to it.
     */
    private static final String DESTINATION_DIRECTORY_URI = "DESTINATION_DIRECTORY_URI";

    //Search params
    private static final String SEARCH_SUBTTITLE_URL = "SEARCH_SUBTTITLE_URL";

    //Download results
    public static final String SUBTITLE_URI = "SUBTITLE_URI";
    //Search results
    public static final String SUBTITLE_LIST = "SUBTITLE_LIST";


    /**
     * IntentService needs a no-argument constructor; the name labels its worker thread.
     */
    public SubtitleIntentService() {
        super("SubtitleIntentService");
    }

    /**
     * Only queues the work. The download runs later on the service's worker thread and reports
     * through receiver.
     */
    public static void startDownload(Context context, String destDirUri, ResultReceiver receiver, OpenSubtitleItem item) {
        Intent intent = new Intent(context, SubtitleIntentService.class);
        intent.setAction(ACTION_DOWNLOAD_SUBTITLE);
        intent.putExtra(CALLBACK, receiver);
        intent.putExtra(DESTINATION_DIRECTORY_URI, destDirUri);
        intent.putExtra(SUBTITLE_ITEM, item);
        context.startService(intent);
    }

    public static void startSearch(Context context, String subtitleSearchString, ResultReceiver receiver) {
        Intent intent = new Intent(context, SubtitleIntentService.class);
        intent.setAction(ACTION_SEARCH_SUBTITLE);
        intent.putExtra(SEARCH_SUBTTITLE_URL, subtitleSearchString);
        intent.putExtra(CALLBACK, receiver);
        context.startService(intent);
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService handles intents one at a time on one worker thread, so a download queued
        // after a search waits for it.
        if (intent != null) {
            final String action = intent.getAction();
            try {
                // An action other than these two is ignored and sends no result.
                if (ACTION_DOWNLOAD_SUBTITLE.equals(action)) {
                    String destDirUri = intent.getStringExtra(DESTINATION_DIRECTORY_URI);
                    OpenSubtitleItem subtitleItem = intent.getParcelableExtra(SUBTITLE_ITEM);
                    Uri destFileUri = downloadSubtitle(destDirUri, subtitleItem);

                    ResultReceiver receiver = intent.getParcelableExtra(CALLBACK);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(SUBTITLE_URI, destFileUri);
                    // Code 1 tells the receiver to read SUBTITLE_URI.
                    receiver.send(1, bundle);

                } else if (ACTION_SEARCH_SUBTITLE.equals(action)) {
                    String subtitleSearchUrl = intent.getStringExtra(SEARCH_SUBTTITLE_URL);
                    ArrayList<OpenSubtitleItem> subtitles = searchSubtitles(subtitleSearchUrl);

                    ResultReceiver receiver = intent.getParcelableExtra(CALLBACK);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList(SUBTITLE_LIST, subtitles);
                    // Code 2 tells the receiver to read SUBTITLE_LIST.
                    receiver.send(2, bundle);
                }
            } catch (Exception e) {
                // Any failure lands here. A failed search is reported with no list, so the loading
                // dialog closes and the not-found message shows; a failed download sends nothing.
                e.printStackTrace();
                if (ACTION_SEARCH_SUBTITLE.equals(action)) {
                    ((ResultReceiver) intent.getParcelableExtra(CALLBACK)).send(2, new Bundle());
                }
            }
        }
    }

    private Uri downloadSubtitle(String destDirUri, OpenSubtitleItem subtitleItem) throws IOException {
        return SubtitleRepository.downloadSubtitle(this, destDirUri, subtitleItem);
    }

    private ArrayList<OpenSubtitleItem> searchSubtitles(String subtitleSearchUrl) {
        return SubtitleRepository.searchSubtitles(subtitleSearchUrl);
    }

}
