/*
 * Paging data for one page, kept as strings and mapped by Gson from the keys "totalpage",
 * "itemperpage" and "nextpage".
 */
package com.ixrovel.music.ytube.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class YPageInfoModel implements Serializable
{
    @SerializedName("totalpage")
    public String totalPage;

    @SerializedName("itemperpage")
    public String itemPerPage;

    @SerializedName("nextpage")
    public String nextPageToken;
}
