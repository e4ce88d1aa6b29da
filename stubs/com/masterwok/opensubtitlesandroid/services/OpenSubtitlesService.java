// Stand-in for masterwok opensubtitles-android's services.OpenSubtitlesService (not served):
// blocking REST search (JSON array answer) and download of SubDownloadLink to a Uri.
package com.masterwok.opensubtitlesandroid.services;

import android.content.Context;
import android.net.Uri;

import com.masterwok.opensubtitlesandroid.models.OpenSubtitleItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OpenSubtitlesService {

    /**
     * GETs the search URL and parses the JSON array answer. Like the Kotlin original it declares no
     * exception, but a failure still throws the IOException itself (callers catch Exception).
     */
    public OpenSubtitleItem[] search(String userAgent, String url) {
        try {
            JSONArray array = new JSONArray(new String(get(url, userAgent), "UTF-8"));
            OpenSubtitleItem[] items = new OpenSubtitleItem[array.length()];
            for (int i = 0; i < items.length; i++) {
                JSONObject o = array.getJSONObject(i);
                items[i] = new OpenSubtitleItem(o.optString("SubFileName"), o.optString("SubDownloadLink"),
                        o.optString("SubLanguageID"), o.optString("IDSubtitleFile"));
            }
            return items;
        } catch (IOException e) {
            throw OpenSubtitlesService.<RuntimeException>sneakyThrow(e);
        } catch (JSONException e) {
            throw OpenSubtitlesService.<RuntimeException>sneakyThrow(new IOException("Bad search answer", e));
        }
    }

    /** Downloads the item's SubDownloadLink and writes the bytes as they come to a file:// or content:// Uri. */
    public void downloadSubtitle(Context context, OpenSubtitleItem item, Uri destination) throws IOException {
        byte[] bytes = get(item.getSubDownloadLink(), null);
        OutputStream out = "file".equals(destination.getScheme())
                ? new FileOutputStream(destination.getPath())
                : context.getContentResolver().openOutputStream(destination);
        if (out == null) {
            throw new IOException("Cannot write to " + destination);
        }
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    private static byte[] get(String url, String userAgent) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (userAgent != null) {
                // The OpenSubtitles REST API identifies clients by this header.
                connection.setRequestProperty("X-User-Agent", userAgent);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
