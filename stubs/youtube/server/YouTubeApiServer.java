// Stand-in for the YouTube Data API v3 REST server (https://www.googleapis.com/youtube/v3/): answers the
// list calls the app makes, in the JSON shape google-api-services-youtube parses, from a local data file.
package youtube.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves GET {url}/youtube/v3/{videos, videoCategories, i18nRegions, playlists, playlistItems, search}.
 * A client points at it with {@code new YouTube.Builder(transport, jsonFactory, credential)
 * .setRootUrl(server.url() + "/")}; the service path stays the default "youtube/v3/".
 * <p>
 * Data file (JSON; every list may be left out):
 * <pre>
 * {"regions":    [{"gl": "GB", "name": "United Kingdom"}],
 *  "categories": [{"id": "10", "title": "Music"}],
 *  "videos":     [{"id": "v1", "title": "Song", "regionCode": "GB", "categoryId": "10",
 *                  "viewCount": 1200, "duration": "PT3M20S", "thumbnail": "http://host/v1.jpg"}],
 *  "playlists":  [{"id": "p1", "title": "Mine", "videoIds": ["v1"]}],
 *  "channelTitle": "My channel"}
 * </pre>
 * videos?chart=mostPopular lists the videos of regionCode (and videoCategoryId when given), highest
 * viewCount first; videos?id=a,b lists those ids. Lists are paged by maxResults (default 5, at most
 * 50) and pageToken (the nextPageToken of the page before). Playlists (mine=true) are the signed-in
 * user's: they need an "Authorization: Bearer ..." header (401 otherwise). playlists and playlistItems
 * leave out ids that are not in "videos". search matches q in titles, or gives the other videos of the
 * relatedToVideoId's category; with eventType it finds nothing (the data has no live broadcasts).
 * Categories and regions are the same for every regionCode / hl. channelTitle is the user's channel,
 * which every playlist's snippet names.
 */
public class YouTubeApiServer {

    static class Region { String gl, name; }
    static class Category { String id, title; }
    static class Video { String id, title, regionCode, categoryId, duration, thumbnail; long viewCount; }
    static class Playlist { String id, title; List<String> videoIds; }
    static class Data { List<Region> regions; List<Category> categories; List<Video> videos; List<Playlist> playlists; String channelTitle; }

    /** A 4xx answer: the status code and the reason in Google's error JSON. */
    private static class ApiError extends Exception {
        final int code;
        final String reason;

        ApiError(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }

    private final Data data;
    private final HttpServer server;

    /** {@code dataFile} is the JSON file, or a folder holding youtube.json; port 0 takes a free port. */
    public YouTubeApiServer(File dataFile, int port) throws IOException {
        File file = dataFile.isDirectory() ? new File(dataFile, "youtube.json") : dataFile;
        try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            Data d = new Gson().fromJson(in, Data.class);
            data = d != null ? d : new Data();
        }
        if (data.regions == null) data.regions = new ArrayList<>();
        if (data.categories == null) data.categories = new ArrayList<>();
        if (data.videos == null) data.videos = new ArrayList<>();
        if (data.playlists == null) data.playlists = new ArrayList<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/youtube/v3/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The root URL without the trailing slash, e.g. http://127.0.0.1:41234 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject body;
        int status = 200;
        try {
            if (!"GET".equals(ex.getRequestMethod())) {
                throw new ApiError(405, "methodNotAllowed", "Only GET is served.");
            }
            Map<String, String> params = query(ex.getRequestURI().getRawQuery());
            if (params.get("part") == null) {
                throw new ApiError(400, "required", "Required parameter: part");
            }
            String resource = ex.getRequestURI().getPath().substring("/youtube/v3/".length());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Any non-empty Bearer token counts as signed in and is never checked, unlike the real
            // API, which validates the OAuth token and wants a key or token on every call, not
            // only for mine=true playlists.
            body = answer(resource, params, auth != null && auth.startsWith("Bearer ") && auth.length() > 7);
        } catch (ApiError e) {
            status = e.code;
            JsonObject error = new JsonObject();
            error.addProperty("domain", "youtube");
            error.addProperty("reason", e.reason);
            error.addProperty("message", e.getMessage());
            JsonArray errors = new JsonArray();
            errors.add(error);
            JsonObject inner = new JsonObject();
            inner.add("errors", errors);
            inner.addProperty("code", e.code);
            inner.addProperty("message", e.getMessage());
            body = new JsonObject();
            body.add("error", inner);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        if (status == 401) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"https://accounts.google.com/\"");
        }
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String resource, Map<String, String> params, boolean signedIn) throws ApiError {
        // Part names that are not recognised are ignored here, while the real API answers 400 for
        // an unknown part.
        List<String> parts = Arrays.asList(params.get("part").split(","));
        List<JsonObject> items = new ArrayList<>();
        switch (resource) {
            case "videos":
                for (Video v : videos(params)) items.add(video(v, parts));
                return page("youtube#videoListResponse", items, params);
            // Every category is listed with no filter here, while the real API requires id or
            // regionCode on this call.
            case "videoCategories":
                for (Category c : data.categories) {
                    JsonObject snippet = new JsonObject();
                    snippet.addProperty("title", c.title);
                    snippet.addProperty("assignable", true);
                    items.add(item("youtube#videoCategory", c.id, parts, snippet, null));
                }
                return list("youtube#videoCategoryListResponse", items);
            case "i18nRegions":
                for (Region r : data.regions) {
                    JsonObject snippet = new JsonObject();
                    snippet.addProperty("gl", r.gl);
                    snippet.addProperty("name", r.name);
                    items.add(item("youtube#i18nRegion", r.gl, parts, snippet, null));
                }
                return list("youtube#i18nRegionListResponse", items);
            case "playlists":
                if (!"true".equals(params.get("mine"))) {
                    throw new ApiError(400, "missingRequiredParameter", "No filter selected. Only mine=true is served.");
                }
                if (!signedIn) {
                    throw new ApiError(401, "authError", "Login Required.");
                }
                for (Playlist pl : data.playlists) items.add(playlist(pl, parts));
                return page("youtube#playlistListResponse", items, params);
            case "playlistItems":
                Playlist pl = playlistById(params.get("playlistId"));
                List<Video> inList = videosOf(pl);
                for (int i = 0; i < inList.size(); i++) items.add(playlistItem(pl, inList.get(i), i, parts));
                return page("youtube#playlistItemListResponse", items, params);
            case "search":
                // Results are always ordered by viewCount, and any order parameter is ignored,
                // while the real search defaults to ordering by relevance.
                for (Video v : search(params)) {
                    JsonObject id = new JsonObject();
                    id.addProperty("kind", "youtube#video");
                    id.addProperty("videoId", v.id);
                    JsonObject item = item("youtube#searchResult", null, parts, snippet(v.title, v.thumbnail), null);
                    item.add("id", id);
                    items.add(item);
                }
                return page("youtube#searchListResponse", items, params);
            default:
                throw new ApiError(404, "notFound", "Not Found: " + resource);
        }
    }

    private List<Video> videos(Map<String, String> params) throws ApiError {
        List<Video> found = new ArrayList<>();
        if (params.get("id") != null) {
            for (String id : params.get("id").split(",")) {
                Video v = videoById(id);
                if (v != null) found.add(v);
            }
            return found;
        }
        if (!"mostPopular".equals(params.get("chart"))) {
            throw new ApiError(400, "missingRequiredParameter", "No filter selected. Expected chart=mostPopular or id.");
        }
        String region = params.get("regionCode");
        String category = params.get("videoCategoryId");
        for (Video v : data.videos) {
            if ((region == null || region.equalsIgnoreCase(v.regionCode))
                    && (category == null || category.equals(v.categoryId))) {
                found.add(v);
            }
        }
        mostViewedFirst(found);
        return found;
    }

    private List<Video> search(Map<String, String> params) throws ApiError {
        List<Video> found = new ArrayList<>();
        if (params.get("eventType") != null) {
            return found;
        }
        String q = params.get("q");
        Video related = params.get("relatedToVideoId") != null ? videoById(params.get("relatedToVideoId")) : null;
        if (params.get("relatedToVideoId") != null && related == null) {
            throw new ApiError(404, "videoNotFound", "The relatedToVideoId was not found.");
        }
        for (Video v : data.videos) {
            boolean match = related != null
                    ? v != related && related.categoryId != null && related.categoryId.equals(v.categoryId)
                    : q == null || (v.title != null && v.title.toLowerCase().contains(q.toLowerCase()));
            if (match) found.add(v);
        }
        mostViewedFirst(found);
        return found;
    }

    private static void mostViewedFirst(List<Video> videos) {
        Collections.sort(videos, (a, b) -> Long.compare(b.viewCount, a.viewCount));
    }

    private Video videoById(String id) {
        for (Video v : data.videos) {
            if (v.id != null && v.id.equals(id)) return v;
        }
        return null;
    }

    private Playlist playlistById(String id) throws ApiError {
        if (id == null) {
            throw new ApiError(400, "missingRequiredParameter", "No filter selected. Expected playlistId.");
        }
        for (Playlist pl : data.playlists) {
            if (id.equals(pl.id)) return pl;
        }
        throw new ApiError(404, "playlistNotFound", "The playlist identified with the request's playlistId parameter cannot be found.");
    }

    private JsonObject video(Video v, List<String> parts) {
        JsonObject details = new JsonObject();
        details.addProperty("duration", v.duration);
        JsonObject item = item("youtube#video", v.id, parts, snippet(v.title, v.thumbnail), details);
        if (item.has("snippet")) {
            item.getAsJsonObject("snippet").addProperty("categoryId", v.categoryId);
        }
        if (parts.contains("statistics")) {
            JsonObject statistics = new JsonObject();
            statistics.addProperty("viewCount", String.valueOf(v.viewCount));
            item.add("statistics", statistics);
        }
        return item;
    }

    private JsonObject playlist(Playlist pl, List<String> parts) {
        List<Video> inList = videosOf(pl);
        JsonObject details = new JsonObject();
        details.addProperty("itemCount", inList.size());
        JsonObject snippet = snippet(pl.title, inList.isEmpty() ? null : inList.get(0).thumbnail);
        snippet.addProperty("channelTitle", data.channelTitle);
        return item("youtube#playlist", pl.id, parts, snippet, details);
    }

    /** The playlist's videos that are in "videos", in list order. */
    private List<Video> videosOf(Playlist pl) {
        List<Video> found = new ArrayList<>();
        for (String id : pl.videoIds != null ? pl.videoIds : Collections.<String>emptyList()) {
            Video v = videoById(id);
            if (v != null) found.add(v);
        }
        return found;
    }

    private JsonObject playlistItem(Playlist pl, Video v, int position, List<String> parts) {
        JsonObject snippet = snippet(v.title, v.thumbnail);
        snippet.addProperty("playlistId", pl.id);
        snippet.addProperty("position", position);
        JsonObject resource = new JsonObject();
        resource.addProperty("kind", "youtube#video");
        resource.addProperty("videoId", v.id);
        snippet.add("resourceId", resource);
        JsonObject details = new JsonObject();
        details.addProperty("videoId", v.id);
        // The item id is the readable playlistId.position, e.g. "p1.0" for the first video of p1,
        // whereas the real API hands out opaque ids.
        return item("youtube#playlistItem", pl.id + "." + position, parts, snippet, details);
    }

    /** title plus thumbnails default/medium/high, all with the one thumbnail URL of the data. */
    private static JsonObject snippet(String title, String thumbnail) {
        JsonObject snippet = new JsonObject();
        snippet.addProperty("title", title);
        if (thumbnail != null) {
            JsonObject thumbnails = new JsonObject();
            for (String size : new String[]{"default", "medium", "high"}) {
                JsonObject t = new JsonObject();
                // Each thumbnail carries only a url, without the width and height the real API
                // adds.
                t.addProperty("url", thumbnail);
                thumbnails.add(size, t);
            }
            snippet.add("thumbnails", thumbnails);
        }
        return snippet;
    }

    /** kind, etag, id and the snippet / contentDetails parts that were asked for. */
    private static JsonObject item(String kind, String id, List<String> parts, JsonObject snippet, JsonObject details) {
        JsonObject item = new JsonObject();
        item.addProperty("kind", kind);
        if (id != null) item.addProperty("id", id);
        if (snippet != null && parts.contains("snippet")) item.add("snippet", snippet);
        if (details != null && parts.contains("contentDetails")) item.add("contentDetails", details);
        // The etag is a hash of the item's own JSON, so it changes whenever a field or requested
        // part changes, whereas real etags are opaque server values.
        item.addProperty("etag", etag(item));
        return item;
    }

    private static JsonObject list(String kind, List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) array.add(item);
        JsonObject list = new JsonObject();
        list.addProperty("kind", kind);
        list.add("items", array);
        list.addProperty("etag", etag(list));
        return list;
    }

    /** One page of items: pageToken is the index of the first item, as handed out in nextPageToken. */
    private static JsonObject page(String kind, List<JsonObject> items, Map<String, String> params) throws ApiError {
        int start;
        int max;
        try {
            // Page tokens are plain item offsets such as "5", which a client could also build
            // itself, whereas real tokens are opaque strings that must come from nextPageToken or
            // prevPageToken.
            start = params.get("pageToken") == null ? 0 : Integer.parseInt(params.get("pageToken"));
            max = params.get("maxResults") == null ? 5 : Integer.parseInt(params.get("maxResults"));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "invalidParameter", "Invalid pageToken or maxResults.");
        }
        if (start < 0 || start > items.size()) {
            throw new ApiError(400, "invalidPageToken", "The request specifies an invalid page token.");
        }
        // Out-of-range maxResults is clamped here, e.g. 80 gives 50 and -3 gives 0, while the real
        // API rejects values outside 0 to 50 with a 400.
        max = Math.max(0, Math.min(max, 50));
        int end = Math.min(items.size(), start + max);
        JsonObject page = list(kind, items.subList(start, end));
        if (end < items.size()) page.addProperty("nextPageToken", String.valueOf(end));
        if (start > 0) page.addProperty("prevPageToken", String.valueOf(Math.max(0, start - max)));
        JsonObject info = new JsonObject();
        info.addProperty("totalResults", items.size());
        info.addProperty("resultsPerPage", max);
        page.add("pageInfo", info);
        return page;
    }

    private static String etag(JsonObject o) {
        return "\"" + Integer.toHexString(o.toString().hashCode()) + "\"";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }

    /** java youtube.server.YouTubeApiServer data.json|folder [port]: serves until killed. */
    public static void main(String[] args) throws IOException {
        YouTubeApiServer server = new YouTubeApiServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        server.start();
        System.out.println(server.url());
    }
}
