/*
 * Callbacks through which SubtitleResultReceiver delivers a downloaded subtitle Uri or a list of
 * search results.
 */
package com.velvodor.fenster.subtitle;

import android.net.Uri;

import com.masterwok.opensubtitlesandroid.models.OpenSubtitleItem;

import java.util.ArrayList;

public interface SubtitleResultListener {
    void onSubtitleDownloaded(Uri subtitleUri);

    void onSubtitlesFound(ArrayList<OpenSubtitleItem> subtitleItems);
}
