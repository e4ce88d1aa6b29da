/*
 * Wraps the OpenSubtitles library for the service. downloadSubtitle saves one item under a
 * destination directory and returns its file Uri. searchSubtitles runs a query URL and returns at
 * most 50 results as a mutable list.
 */
package com.velvodor.fenster.subtitle;

import android.content.Context;
import android.net.Uri;

import com.masterwok.opensubtitlesandroid.models.OpenSubtitleItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class SubtitleRepository {

    public static Uri downloadSubtitle(Context ctx, String destDirUri, OpenSubtitleItem subtitleItem) throws IOException {
        com.masterwok.opensubtitlesandroid.services.OpenSubtitlesService subtitlesService = new com.masterwok.opensubtitlesandroid.services.OpenSubtitlesService();
        // The file is named after the item's subtitle file name, directly inside destDirUri.
        File subDir = new File(destDirUri + "/" + subtitleItem.getSubFileName());
        String basePath = new File(destDirUri + "/").getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // Comparing canonical paths rejects a name that would land outside the directory, such as
        // "../x.srt". The trailing separator keeps a sibling like "/subs2" from matching the base
        // "/subs".
        if (!subDir.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid subtitle file name: " + subtitleItem.getSubFileName());
        }
        Uri destFileUri = Uri.fromFile(subDir);
        subtitlesService.downloadSubtitle(ctx, subtitleItem, destFileUri);
        return destFileUri;
    }

    public static ArrayList<OpenSubtitleItem> searchSubtitles(String subtitleSearchUrl) {
        com.masterwok.opensubtitlesandroid.services.OpenSubtitlesService service = new com.masterwok.opensubtitlesandroid.services.OpenSubtitlesService();
        OpenSubtitleItem[] subList = service.search("YOUR_OPENSUBTITLES_USER_AGENT", subtitleSearchUrl);

        // Keep at most 50 results
        OpenSubtitleItem[] subUpdateList = new OpenSubtitleItem[50];
        // With 73 results the first 50 are copied; with 50 or fewer the library's array is used as
        // is.
        if (subList != null && subList.length > 50) {
            for (int i=0; i<50; i++){
                subUpdateList[i] = subList[i];
            }
        } else {
            // A null answer (nothing found) gives an empty list.
            subUpdateList = subList != null ? subList : new OpenSubtitleItem[0];
        }
        // Wrapped in a new ArrayList because Arrays.asList is fixed-size and the service puts the
        // result in a Bundle as an ArrayList.
        return new ArrayList<>(Arrays.asList(subUpdateList));
    }
}
