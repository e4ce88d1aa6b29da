/*
 * An immutable record of a saved play queue, the position within it, and the title and album id of
 * the current track.
 */
package com.ixrovel.playback;

/**
 * The playback state the service saved last: queue, position in it, and the track shown.
 */
public class PlaybackInfo {
    private final long[] queue;
    public final long position;
    public final String title;
    public final long albumId;

    public PlaybackInfo(long[] queue, long position, String title, long albumId) {
        this.queue = queue;
        this.position = position;
        this.title = title;
        this.albumId = albumId;
    }

    /** Null when nothing was queued. */
    public long[] getQueue() {
        // Both null and an empty array come back as null, so callers need only one check.
        return queue != null && queue.length > 0 ? queue : null;
    }
}
