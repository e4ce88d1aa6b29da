/*
 * Looks up an album cover path for an artist in MediaStore. Found paths go into one static map
 * that every Loader shares: getCachedImage reads it and fetchImage fills it, and both lock on the
 * map so loaders on different threads can use it.
 */
package com.ixrovel.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Artist pictures: the cover of one of the artist's albums, remembered per artist name.
 */
public class ArtistArtHelper {

    private static final Map<String, String> cache = new HashMap<>();

    public abstract static class Loader {
        private final Context context;

        public Loader(Context context) {
            this.context = context;
        }

        /** Called for a picture that arrives after fetchImage returned. */
        public abstract void onImageLoaded(String path);

        public String getCachedImage(String artist) {
            synchronized (cache) {
                return cache.get(artist);
            }
        }

        /** The cover path of an album by this artist, or null when none has art. */
        public String fetchImage(String artist, int position) {
            String path = null;
            // Takes the first album row of this artist that has art. The query gives no sort
            // order, so the provider decides which album wins.
            Cursor c = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Albums.ALBUM_ART},
                    MediaStore.Audio.Albums.ARTIST + " = ? AND " + MediaStore.Audio.Albums.ALBUM_ART + " IS NOT NULL",
                    new String[]{artist}, null);
            if (c != null) {
                if (c.moveToFirst()) path = c.getString(0);
                c.close();
            }
            // A miss is not cached, so the next fetchImage for that artist queries again.
            if (path != null) {
                synchronized (cache) {
                    cache.put(artist, path);
                }
            }
            return path;
        }
    }
}
