/*
 * Static helpers around the YouTube Data API client and the app's stored preferences. Each API
 * helper fills a String map with request parameters, builds the matching list request from the
 * "part" entry, and copies the other entries into the request's typed setters. It then executes
 * the request synchronously on the calling thread. Four helpers only print or log the response;
 * the category, region and playlist helpers return it or null, and the most-popular helper lets
 * IOException reach its caller. The last four methods read or write the region code, account name
 * and video category from preferences.
 */
package com.ixrovel.music.ytube;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.I18nRegionListResponse;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.VideoCategoryListResponse;
import com.google.api.services.youtube.model.VideoListResponse;
import com.ixrovel.music.videoplayer.PrefsHelper;
import com.ixrovel.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class YoutubeAPIMethods {


    //Searching Videos

    public static void getVideoListLiveNews(YouTube youtube) {

        // Searches live videos matching "news", at most 25, with only the snippet part. The
        // response is printed and logged, not returned, and any failure goes to Crashlytics.
        try {

            Map<String, String> parameters = new HashMap<>();
            parameters.put("part", "snippet");
            parameters.put("eventType", "live");
            parameters.put("maxResults", "25");
            parameters.put("q", "news");
            parameters.put("type", "video");

            // The part string is needed to create the request; the other map entries only feed
            // optional setters.
            YouTube.Search.List searchListRequest = youtube.search().list(parameters.get("part").toString());
            if (parameters.containsKey("eventType") && parameters.get("eventType") != "") {
                searchListRequest.setEventType(parameters.get("eventType").toString());
            }

            if (parameters.containsKey("maxResults")) {
                // The API takes maxResults as a Long, so the stored text is parsed.
                searchListRequest.setMaxResults(Long.parseLong(parameters.get("maxResults").toString()));
            }

            if (parameters.containsKey("q") && parameters.get("q") != "") {
                searchListRequest.setQ(parameters.get("q").toString());
            }

            if (parameters.containsKey("type") && parameters.get("type") != "") {
                searchListRequest.setType(parameters.get("type").toString());
            }

            SearchListResponse response = searchListRequest.execute();
            System.out.println(response);

            Log.i("API Response ", response.toString());

        } catch (Exception e) {
            Crashlytics.logException(new Throwable("Fialde API", e));
        }
    }

    /**
     * Searches videos related to videoCode. No maxResults is set, so the API's default page size
     * applies, and the response is only logged.
     */
    public static void getVideoListRelatedTo(YouTube youtube, String videoCode) {

        try {

            Map<String, String> parameters = new HashMap<>();
            parameters.put("part", "snippet");
            parameters.put("relatedToVideoId", videoCode);
            parameters.put("type", "video");

            SearchListResponse response = null;

            YouTube.Search.List searchListRequest;
            try {
                searchListRequest = youtube.search().list(parameters.get("part").toString());
            } catch (IOException e) {
                e.printStackTrace();
                // If building the request fails, it stays null, so the next setter call throws
                // into the outer catch, which logs to Crashlytics.
                searchListRequest = null;
            }

            if (parameters.containsKey("relatedToVideoId") && parameters.get("relatedToVideoId") != "") {
                searchListRequest.setRelatedToVideoId(parameters.get("relatedToVideoId").toString());
            }

            if (parameters.containsKey("type") && parameters.get("type") != "") {
                searchListRequest.setType(parameters.get("type").toString());
            }

            try {
                response = searchListRequest.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // If execute failed above, response is still null, and this call throws into the outer
            // catch.
            Log.i("API Response ", response.toString());

        } catch (Exception e) {
            Crashlytics.logException(new Throwable("Fialde API", e));
        }
    }

    /**
     * Free-text video search with queryString as q, at most 25 results; the response is only
     * printed and logged.
     */
    public static void getVideoListBySearch(YouTube youtube, final String queryString) {

        try {

            Map<String, String> parameters = new HashMap<>();
            parameters.put("part", "snippet");
            parameters.put("maxResults", "25");
            parameters.put("q", queryString);
            parameters.put("type", "video");

            YouTube.Search.List searchListRequest = youtube.search().list(parameters.get("part").toString());

            if (parameters.containsKey("maxResults")) {
                searchListRequest.setMaxResults(Long.parseLong(parameters.get("maxResults").toString()));
            }

            if (parameters.containsKey("q") && parameters.get("q") != "") {
                searchListRequest.setQ(parameters.get("q").toString());
            }

            if (parameters.containsKey("type") && parameters.get("type") != "") {
                searchListRequest.setType(parameters.get("type").toString());
            }

            SearchListResponse response = searchListRequest.execute();
            System.out.println(response);

            Log.i("API Response ", response.toString());

        } catch (Exception e) {
            Crashlytics.logException(new Throwable("Fialde API", e));
        }
    }

    //Getting videos List

    public static VideoListResponse getVideoListMostPopularWithCategory(YouTube youtube, String countryCode, String videoCategory_id, String pageToken) throws IOException {
        // Fetches one page of the mostPopular chart with the snippet, contentDetails and
        // statistics parts that the list adapter reads for title, thumbnail, duration and view
        // count. The category filter is added only when videoCategory_id is not empty, and an
        // empty countryCode falls back to region "IN".
        Map<String, String> parameters = new HashMap<>();
        parameters.put("part", "snippet,contentDetails,statistics");
        parameters.put("chart", "mostPopular");
        if (!StringUtils.isEmpty(videoCategory_id))
            parameters.put("videoCategoryId", videoCategory_id);
        parameters.put("pageToken", pageToken);
        parameters.put("regionCode", StringUtils.isEmpty(countryCode) ? "IN" :  countryCode);

        YouTube.Videos.List videosListRequest = youtube.videos().list(parameters.get("part").toString());

        if (parameters.containsKey("chart") && parameters.get("chart") != "") {
            videosListRequest.setChart(parameters.get("chart").toString());
        }

        if (parameters.containsKey("regionCode") && parameters.get("regionCode") != "") {
            videosListRequest.setRegionCode(parameters.get("regionCode").toString());
        }

        if (parameters.containsKey("videoCategoryId") && parameters.get("videoCategoryId") != "") {
            videosListRequest.setVideoCategoryId(parameters.get("videoCategoryId").toString());
        }

        // pageToken picks the page; passing a response's nextPageToken fetches the page after it.
        if (parameters.containsKey("pageToken") && parameters.get("pageToken") != "") {
            videosListRequest.setPageToken(parameters.get("pageToken").toString());
        }

        Log.d("PARAMS", parameters.toString());

        // Unlike most helpers here, API and network errors reach the caller as IOException.
        return videosListRequest.execute();
    }

    /**
     * Fetches the video categories of the given region, or null on failure.
     */
    public static VideoCategoryListResponse getVideoCategoryByRegion(YouTube youtube, String regionCode) {
        // An empty regionCode is replaced by "IN", as in the most-popular request.
        VideoCategoryListResponse response = null;
        try {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("part", "snippet");
            parameters.put("regionCode", StringUtils.isEmpty(regionCode) ? "IN" :  regionCode);

            YouTube.VideoCategories.List videoCategoryListRequest = youtube.videoCategories().list(parameters.get("part").toString());
            if (parameters.containsKey("regionCode") && parameters.get("regionCode") != "") {
                videoCategoryListRequest.setRegionCode(parameters.get("regionCode").toString());
            }

            response = videoCategoryListRequest.execute();
            System.out.println(response);

        } catch (Exception e) {

        }
        // Exceptions above are dropped without a Crashlytics log, so the caller sees only null.
        return response;
    }

    public static void getVideoListSimalar(YouTube youtube, final String videoID) {

        // Requests the single video whose id is videoID, with snippet, contentDetails and
        // statistics; the result is printed and logged only.
        try {

            Map<String, String> parameters = new HashMap<>();
            parameters.put("part", "snippet,contentDetails,statistics");
            parameters.put("id", videoID);

            YouTube.Videos.List videosListRequest = youtube.videos().list(parameters.get("part").toString());

            if (parameters.containsKey("id") && parameters.get("id") != "") {
                videosListRequest.setId(parameters.get("id").toString());
            }

            VideoListResponse response = videosListRequest.execute();
            System.out.println(response);
            Log.i("API Response ", response.toString());

        } catch (Exception e) {
            Crashlytics.logException(new Throwable("Fialde API", e));
        }


    }

    public static I18nRegionListResponse getCountryI18List(YouTube youtube) {
        I18nRegionListResponse response = null;
        // Lists the regions YouTube supports, with names in en_US; returns null when the call
        // fails.
        try {

            Map<String, String> parameters = new HashMap<>();
            parameters.put("part", "snippet");
            parameters.put("hl", "en_US");

            YouTube.I18nRegions.List i18RegionsListRequest = youtube.i18nRegions().list(parameters.get("part").toString());
            if (parameters.containsKey("hl") && parameters.get("hl") != "") {
                i18RegionsListRequest.setHl(parameters.get("hl").toString());
            }

            response = i18RegionsListRequest.execute();
            Log.i("API Response ", response.toString());

        } catch (Exception e) {
            Crashlytics.logException(new Throwable("Fialde API", e));
        }
        return response;
    }

    public static PlaylistListResponse getPlaylistYtubeResponse(YouTube youtube) {

        PlaylistListResponse response = null;
        // Lists up to 50 playlists of the signed-in account (mine=true), which needs an
        // OAuth-authorized YouTube client; returns null on failure.
        try {

            Map<String, String> parameters = new HashMap<>();
            parameters.put("part", "snippet,contentDetails");
            parameters.put("mine", "true");
            parameters.put("maxResults", "50");
            parameters.put("onBehalfOfContentOwner", "");
            parameters.put("onBehalfOfContentOwnerChannel", "");

            YouTube.Playlists.List playlistsListRequest = youtube.playlists().list(parameters.get("part").toString());

            if (parameters.containsKey("mine") && parameters.get("mine") != "") {
                playlistsListRequest.setMine(Boolean.valueOf(parameters.get("mine") == "true"));
            }

            if (parameters.containsKey("maxResults")) {
                playlistsListRequest.setMaxResults(Long.parseLong(parameters.get("maxResults").toString()));
            }

            if (parameters.containsKey("onBehalfOfContentOwner") && parameters.get("onBehalfOfContentOwner") != "") {
                playlistsListRequest.setOnBehalfOfContentOwner(parameters.get("onBehalfOfContentOwner").toString());
            }

            if (parameters.containsKey("onBehalfOfContentOwnerChannel") && parameters.get("onBehalfOfContentOwnerChannel") != "") {
                playlistsListRequest.setOnBehalfOfContentOwnerChannel(parameters.get("onBehalfOfContentOwnerChannel").toString());
            }

            response = playlistsListRequest.execute();
            Log.i("API Response ", response.toString());
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("Fialde API", e));
        }
        return response;
    }

    public static PlaylistItemListResponse getPlaylistItemYtubeResponse(YouTube youtube, final String playListID) {

        PlaylistItemListResponse response = null;
        // Fetches up to 25 items of playListID with snippet and contentDetails. No pageToken is
        // set, so only the first page is requested, and null is returned on failure.
        try {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("part", "snippet,contentDetails");
            parameters.put("maxResults", "25");
            parameters.put("playlistId", playListID);

            YouTube.PlaylistItems.List playlistItemsListRequest = youtube.playlistItems().list(parameters.get("part").toString());


            if (parameters.containsKey("maxResults")) {
                playlistItemsListRequest.setMaxResults(Long.parseLong(parameters.get("maxResults").toString()));
            }

            if (parameters.containsKey("playlistId") && parameters.get("playlistId") != "") {
                playlistItemsListRequest.setPlaylistId(parameters.get("playlistId").toString());
            }

            response = playlistItemsListRequest.execute();
            Log.i("API Response ", response.toString());

        } catch (Exception e) {
            Crashlytics.logException(new Throwable("Fialde API", e));
        }

        return response;
    }

    public static String getCountryCodeFromDevice(Context context) {
        // Prefers the REGION_CODE preference. Only when it is empty does it ask TelephonyManager
        // for the network's country and upper-case it, e.g. "in" becomes "IN". That value can be
        // empty and is not saved back.
        String code = PrefsHelper.getString(context, "REGION_CODE");
        if (TextUtils.isEmpty(code)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeValue = tm.getNetworkCountryIso();
            code = countryCodeValue.toUpperCase();
            Log.d("COUNTRY CODE", code);
        }
        return code;
    }


    public static String getUserAccountName(Context mContext) {
        // An empty stored name is returned as null.
        SharedPreferences settings = mContext.getSharedPreferences("accountName", Context.MODE_PRIVATE);
        // The private preferences file and the key are both named accountName; a missing key gives
        // null.
        String id = settings.getString("accountName", null);

        return StringUtils.isEmpty(id) ? null : id;
    }

    /**
     * Writes the same file and key that getUserAccountName reads; apply() updates memory at once
     * and saves to disk in the background.
     */
    public static void setUserAccountName(Context mContext, String id) {
        SharedPreferences settings = mContext.getSharedPreferences("accountName", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("accountName", id);
        editor.apply();

    }

    public static String getVideocategory(Context mContext) {
        // Returns the VIDEOCATEGORY preference, or "" when StringUtils.isEmpty reports it empty.
        String id = PrefsHelper.getString(mContext, "VIDEOCATEGORY");
        return StringUtils.isEmpty(id) ? "" : id;
    }
}
