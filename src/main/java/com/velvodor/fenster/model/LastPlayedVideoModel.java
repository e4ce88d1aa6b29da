/*
 * Holds the state needed to resume playback: a queue, a resume duration and a position. Gson maps
 * the fields to snake_case JSON keys, and Serializable lets the whole object be passed or stored
 * at once.
 */
package com.velvodor.fenster.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LastPlayedVideoModel<T> implements Serializable {

    private static final long serialVersionUID = 1L;
    public @SerializedName("queue_list")
    List<T> queue_list;
    public @SerializedName("resume_duration")
    long duration;
    public @SerializedName("last_position")
    int position;

    /**
     * Returns a raw List, so callers lose the element type T.
     */
    public List getQueue_list() {
        return queue_list;
    }

    public long getDuration() {
        return duration;
    }

    public int getPosition() {
        return position;
    }


    public void setQueue_list(List queue_list) {
        this.queue_list = queue_list;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    @Override
    public String toString() {
        return "LastPlayedVideoModel{" +
                ", queue_list=" + queue_list +
                ", duration=" + duration +
                ", position=" + position +
                '}';
    }
}
