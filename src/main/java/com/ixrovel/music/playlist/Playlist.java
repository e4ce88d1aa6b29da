/*
 * Immutable value holding a playlist's id, name and track count, compared by id and name and
 * parcelable so it can travel in intents and bundles. A track count of -1 is used where no count
 * was read.
 */
package com.ixrovel.music.playlist;

import android.os.Parcel;
import android.os.Parcelable;

public class Playlist implements Parcelable{
    public final long id;
    public final String name;
    public final int trackCount;

    public Playlist(long id, String name, int trackCount){
        this.id = id;
        this.name = name;
        this.trackCount = trackCount;
    }

    /**
     * The no-argument form marks an empty playlist: id -1, empty name, count -1.
     */
    public Playlist(){
        this.id = -1;
        this.name = "";
        this.trackCount = -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Playlist playlist = (Playlist) o;

        // trackCount is not compared, so a counted and an uncounted copy of the same playlist are
        // equal.
        return id == playlist.id && (name != null ? name.equals(playlist.name) : playlist.name == null);
    }

    @Override
    public int hashCode() {
        // Hashes only the fields equals compares: 31*id is cut to an int and the name hash is
        // added, so id 2 with a null name gives 62.
        int result = (int) (31 * id);
        result = result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Playlist{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (long, String, int) must match the reads in the Parcel constructor, or
        // the fields come back shifted.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.trackCount);
    }

    protected Playlist(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        trackCount=in.readInt();
    }

    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel source) {
            return new Playlist(source);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
}
