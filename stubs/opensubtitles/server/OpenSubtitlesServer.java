// Stand-in for the OpenSubtitles REST service, serving the .srt files of one folder on 127.0.0.1.
// GET /search/query-<words>/sublanguageid-<lang> answers a JSON array of the files whose name contains
// every query word (case-insensitive; the query is split into words on any character that is not a
// letter or digit, and a trailing video extension such as ".mp4" is ignored, as for a film's file
// name) and whose language tag equals <lang> (case-insensitive); the
// language tag is the name part between the last two dots, e.g. "eng" in "movie.eng.srt" (use the
// three-letter codes OpenSubtitles uses). GET /download/<name> answers the file's bytes, not gzipped.
// Run by hand: java opensubtitles.server.OpenSubtitlesServer <folder> [port]
package opensubtitles.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

public class OpenSubtitlesServer {

    private final File folder;
    private final HttpServer server;

    public OpenSubtitlesServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        // The address is plain http on the loopback interface, while the real service is reached
        // over https.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            File file = path.startsWith("/download/") ? srtFile(decode(path.substring(10))) : null;
            if (path.startsWith("/search/")) {
                reply(exchange, 200, "application/json", search(path).getBytes("UTF-8"));
            } else if (file != null) {
                reply(exchange, 200, "application/x-subrip", Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
            }
        } finally {
            exchange.close();
        }
    }

    private String search(String path) throws UnsupportedEncodingException {
        String[] words = new String[0];
        String language = null;
        for (String segment : path.substring(8).split("/")) {
            if (segment.startsWith("query-")) {
                words = decode(segment.substring(6)).toLowerCase(Locale.ROOT)
                        .replaceFirst("\\.(3gp|avi|flv|m4v|mkv|mov|mp4|mpe?g|ts|webm|wmv)$", "").split("[^\\p{L}\\p{N}]+");
            } else if (segment.startsWith("sublanguageid-")) {
                language = decode(segment.substring(14));
            }
        }
        StringBuilder json = new StringBuilder("[");
        for (String name : srtNames()) {
            if (matches(name, words, language)) {
                // Each hit carries only these four fields, far fewer than the real service
                // returns, and IDSubtitleFile comes from the file name's hash rather than from the
                // service's own subtitle id.
                json.append(json.length() > 1 ? "," : "").append("{\"IDSubtitleFile\":\"")
                        .append(Math.abs(name.hashCode()))
                        .append("\",\"SubFileName\":\"").append(escape(name))
                        .append("\",\"SubLanguageID\":\"").append(escape(languageOf(name)))
                        .append("\",\"SubDownloadLink\":\"").append(escape(url() + "/download/"
                                + URLEncoder.encode(name, "UTF-8").replace("+", "%20")))
                        .append("\"}");
            }
        }
        return json.append("]").toString();
    }

    private static boolean matches(String name, String[] words, String language) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (!lower.contains(word)) {
                return false;
            }
        }
        return language == null || language.equalsIgnoreCase(languageOf(name));
    }

    /** "movie.eng.srt" → "eng"; "" when the name has no language tag. */
    private static String languageOf(String name) {
        String stem = name.substring(0, name.length() - 4);
        int dot = stem.lastIndexOf('.');
        return dot < 0 ? "" : stem.substring(dot + 1);
    }

    private String[] srtNames() {
        String[] names = folder.list((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".srt")
                && new File(dir, name).isFile());
        names = names == null ? new String[0] : names;
        Arrays.sort(names);
        return names;
    }

    /** Only names listed in the folder are served, so a name cannot reach outside it. */
    private File srtFile(String name) {
        return Arrays.asList(srtNames()).contains(name) ? new File(folder, name) : null;
    }

    private static String decode(String value) throws UnsupportedEncodingException {
        return URLDecoder.decode(value, "UTF-8");
    }

    private static String escape(String value) {
        StringBuilder out = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        OpenSubtitlesServer server = new OpenSubtitlesServer(new File(args[0]),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        server.start();
        System.out.println(server.url());
    }
}
