// Stand-in for masterwok opensubtitles-android's models.OpenSubtitleItem (not served): one search
// result, with the fields named after the JSON keys of the OpenSubtitles REST answer.
package com.masterwok.opensubtitlesandroid.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenSubtitleItem implements Parcelable {

    /**
     * This stub keeps only four fields of each search result, while the library's item has a field
     * for every key of the REST answer.
     */
    private final String subFileName;
    private final String subDownloadLink;
    private final String subLanguageId;
    private final String idSubtitleFile;

    public OpenSubtitleItem(String subFileName, String subDownloadLink, String subLanguageId,
                            String idSubtitleFile) {
        this.subFileName = subFileName;
        this.subDownloadLink = subDownloadLink;
        this.subLanguageId = subLanguageId;
        this.idSubtitleFile = idSubtitleFile;
    }

    public String getSubFileName() {
        return subFileName;
    }

    public String getSubDownloadLink() {
        return subDownloadLink;
    }

    public String getSubLanguageID() {
        return subLanguageId;
    }

    public String getIDSubtitleFile() {
        return idSubtitleFile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subFileName);
        dest.writeString(subDownloadLink);
        dest.writeString(subLanguageId);
        dest.writeString(idSubtitleFile);
    }

    public static final Creator<OpenSubtitleItem> CREATOR = new Creator<OpenSubtitleItem>() {
        @Override
        public OpenSubtitleItem createFromParcel(Parcel in) {
            return new OpenSubtitleItem(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public OpenSubtitleItem[] newArray(int size) {
            return new OpenSubtitleItem[size];
        }
    };
}
