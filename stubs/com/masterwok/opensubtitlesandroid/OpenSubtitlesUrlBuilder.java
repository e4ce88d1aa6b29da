// Stand-in for masterwok opensubtitles-android's OpenSubtitlesUrlBuilder (not served): builds a REST
// search URL under the base URL from system property "opensubtitles.url".
package com.masterwok.opensubtitlesandroid;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class OpenSubtitlesUrlBuilder {

    /** System property holding the service base URL, e.g. http://127.0.0.1:8080 (no default). */
    public static final String BASE_URL_PROPERTY = "opensubtitles.url";

    private String query;
    private String subLanguageId;

    public OpenSubtitlesUrlBuilder query(String query) {
        this.query = query;
        return this;
    }

    public OpenSubtitlesUrlBuilder subLanguageId(String subLanguageId) {
        this.subLanguageId = subLanguageId;
        return this;
    }

    /**
     * Returns base + "/search/query-<q>/sublanguageid-<lang>". With the property unset the URL has
     * no host, so the search fails with a MalformedURLException (an IOException).
     */
    public String build() {
        String base = System.getProperty(BASE_URL_PROPERTY, "");
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        StringBuilder url = new StringBuilder(base).append("/search");
        if (query != null) {
            url.append("/query-").append(encode(query.toLowerCase(Locale.ROOT)));
        }
        if (subLanguageId != null) {
            url.append("/sublanguageid-").append(encode(subLanguageId));
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
