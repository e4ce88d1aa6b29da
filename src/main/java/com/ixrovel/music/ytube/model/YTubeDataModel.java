/*
 * Bundles paging data with a list of YouTube API Video objects, mapped by Gson from "pageinfo" and
 * "videolist". It is Serializable with a fixed serialVersionUID of 1.
 */
package com.ixrovel.music.ytube.model;

import com.google.api.services.youtube.model.Video;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class YTubeDataModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("pageinfo")
    public YPageInfoModel pageInfoModel;

    @SerializedName("videolist")
    public List<Video> videoList;

}
