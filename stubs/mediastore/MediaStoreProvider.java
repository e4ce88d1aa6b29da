/*
 * Stand-in for Android's MediaStore provider, which Robolectric lacks: scans
 * Environment.getExternalStorageDirectory() into SQLite and answers the content://media URIs.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Files under the storage folder become rows of one "files" table (media_type 1 image, 2 audio,
 * 3 video, 0 anything else). Like the platform scanner, files in a folder holding ".nomedia", and
 * files or folders whose name starts with '.', are kept as media_type 0. The folder is rescanned
 * at the start of each query; rows of unchanged paths keep their ids. Selections are wrapped as
 * WHERE (selection), so the "1) GROUP BY 1,(2" idiom works as it does on a device.
 */
public class MediaStoreProvider extends ContentProvider {

    /** Columns of "files" after _id, shared by the playlist members view. */
    private static final String[] FILE_COLUMNS = {"_data TEXT UNIQUE", "_display_name TEXT", "title TEXT",
            "title_key TEXT", "mime_type TEXT", "media_type INTEGER", "_size INTEGER", "date_added INTEGER",
            "date_modified INTEGER", "datetaken INTEGER", "parent INTEGER", "bucket_id INTEGER",
            "bucket_display_name TEXT", "width INTEGER", "height INTEGER", "resolution TEXT",
            "orientation INTEGER DEFAULT 0", "duration INTEGER DEFAULT 0", "bookmark INTEGER", "artist TEXT",
            "artist_key TEXT", "artist_id INTEGER", "album TEXT", "album_key TEXT", "album_id INTEGER",
            "composer TEXT", "genre TEXT", "track INTEGER", "year INTEGER", "is_music INTEGER DEFAULT 0"};

    private static final String[] COLLECTIONS = {"file", "audio/media", "video/media", "images/media",
            "audio/albums", "audio/artists", "audio/genres", "audio/playlists"};

    private static final String[] ART_NAMES = {"AlbumArt.jpg", "albumart.jpg", "cover.jpg", "folder.jpg",
            "Folder.jpg", "cover.png"};

    private static final Map<String, String> MIME = table("mp4,m4v:video/mp4 3gp,3gpp:video/3gpp mkv:video/x-matroska"
            + " webm:video/webm avi:video/avi mov:video/quicktime flv:video/x-flv wmv:video/x-ms-wmv ts:video/mp2ts"
            + " mpg,mpeg:video/mpeg mp3:audio/mpeg m4a:audio/mp4 aac:audio/aac wav:audio/x-wav"
            + " ogg,oga,opus:audio/ogg flac:audio/flac amr:audio/amr wma:audio/x-ms-wma mid,midi:audio/midi"
            + " jpg,jpeg:image/jpeg png:image/png gif:image/gif bmp:image/bmp webp:image/webp heic,heif:image/heif");
    private static final Map<String, String> ID3 = table("TIT2,TT2:title TPE1,TP1:artist TALB,TAL:album"
            + " TCON,TCO:genre TRCK,TRK:track TYER,TYE,TDRC:year TCOM,TCM:composer TLEN,TLE:duration");
    private static final Map<String, String> RIFF_INFO = table("INAM:title IART:artist IPRD:album IGNR:genre"
            + " ICRD:year ITRK,IPRT:track");

    /** "k1,k2:v k3:w" to a map of each key to its value. */
    private static Map<String, String> table(String spec) {
        Map<String, String> map = new HashMap<>();
        for (String entry : spec.split(" ")) {
            String[] parts = entry.split(":");
            for (String key : parts[0].split(",")) map.put(key, parts[1]);
        }
        return map;
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new Db(getContext());
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        Route r = route(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        rescan(db);
        String where = where(r, selection);
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM " + r.read
                + (where.isEmpty() ? "" : " WHERE " + where)
                + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
        Cursor c = db.rawQuery(sql, args(r, selectionArgs));
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public synchronized String getType(Uri uri) {
        Route r = route(uri);
        // Only a single file row gets a type here, taken from its mime_type; collection URIs give
        // null, while the platform provider returns a vnd.android.cursor.dir type for them.
        if (!"files".equals(r.read) || !r.item) {
            return null;
        }
        return firstString(helper.getReadableDatabase(), "SELECT mime_type FROM files WHERE " + r.where,
                r.args.toArray(new String[0]));
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Route r = route(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        long id;
        if ("playlists".equals(r.write)) {
            long now = System.currentTimeMillis() / 1000;
            if (!v.containsKey("date_added")) v.put("date_added", now);
            if (!v.containsKey("date_modified")) v.put("date_modified", now);
            id = db.insert("playlists", null, v);
        } else if ("playlist_members".equals(r.write)) {
            v.put("playlist_id", r.parent);
            if (!v.containsKey("play_order")) {
                v.put("play_order", firstLong(db, "SELECT COALESCE(MAX(play_order) + 1, 0) FROM playlist_members"
                        + " WHERE playlist_id = ?", String.valueOf(r.parent)));
            }
            id = db.insert("playlist_members", null, v);
        } else if (r.write != null && !r.item) {
            // A media row inserted for an existing file is completed by the next rescan.
            if (r.mediaType >= 0) v.put("media_type", r.mediaType);
            id = db.insert(r.write, null, v);
        } else {
            throw new UnsupportedOperationException("Insert not supported on " + uri);
        }
        if (id < 0) {
            return null;
        }
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Route r = route(uri);
        if (r.write == null) {
            throw new UnsupportedOperationException("Update not supported on " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        if ("playlist_members".equals(r.write) && "true".equals(uri.getQueryParameter("move"))) {
            count = moveMember(db, r.parent, Integer.parseInt(uri.getLastPathSegment()),
                    values.getAsInteger("play_order"));
        } else {
            count = db.update(r.write, values, where(r, selection), args(r, selectionArgs));
        }
        if (count > 0) {
            changed(uri);
        }
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Route r = route(uri);
        if (r.write == null) {
            throw new UnsupportedOperationException("Delete not supported on " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String where = where(r, selection);
        String[] args = args(r, selectionArgs);
        int count;
        if ("files".equals(r.write)) {
            // Like the real provider, deleting a media row deletes its file too.
            Cursor c = db.rawQuery("SELECT _data FROM files" + (where.isEmpty() ? "" : " WHERE " + where), args);
            while (c.moveToNext()) {
                if (c.getString(0) != null) {
                    new File(c.getString(0)).delete();
                }
            }
            c.close();
            count = dropFiles(db, where, args);
        } else {
            String ids = "SELECT _id FROM " + r.write + (where.isEmpty() ? "" : " WHERE " + where);
            if ("playlists".equals(r.write)) {
                db.delete("playlist_members", "playlist_id IN (" + ids + ")", args);
            } else if ("genres".equals(r.write)) {
                db.delete("audio_genres", "genre_id IN (" + ids + ")", args);
            }
            count = db.delete(r.write, where, args);
        }
        if (count > 0) {
            changed(uri);
        }
        return count;
    }

    /** Opens a media row's file, or the album art of content://media/external/audio/media/ID/albumart. */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> s = uri.getPathSegments();
        SQLiteDatabase db = helper.getWritableDatabase();
        String path = null;
        if (s.size() > 1 && "albumart".equals(s.get(s.size() - 1))) {
            path = firstString(db, "SELECT album_art FROM album_map WHERE _id ="
                    + " (SELECT album_id FROM files WHERE _id = ?)", s.get(s.size() - 2));
        } else if (s.size() > 1 && "albumart".equals(s.get(s.size() - 2))) {
            path = firstString(db, "SELECT album_art FROM album_map WHERE _id = ?", s.get(s.size() - 1));
        } else {
            Route r = route(uri);
            if ("files".equals(r.read) && r.item) {
                path = firstString(db, "SELECT _data FROM files WHERE " + r.where, r.args.toArray(new String[0]));
            }
        }
        if (path == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    // ---- URIs ----

    /** What a URI reads and writes: a table or view, plus its own conditions (with ? values). */
    private static final class Route {
        String read;
        String write;
        String where = "";
        final List<String> args = new ArrayList<>();
        int mediaType = -1;
        long parent = -1;
        boolean item;

        void cond(String condition, Object value) {
            where += (where.isEmpty() ? "" : " AND ") + condition;
            args.add(String.valueOf(value));
        }

        void media(int type) {
            read = write = "files";
            mediaType = type;
            cond("media_type = ?", type);
        }
    }

    private static Route route(Uri uri) {
        List<String> s = uri.getPathSegments();
        List<String> ids = new ArrayList<>();
        StringBuilder key = new StringBuilder();
        // The first path segment, the volume name, is skipped, so external and internal URIs read
        // the same tables here; the platform provider keeps a separate database for each volume.
        for (int i = 1; i < s.size(); i++) {
            boolean number = s.get(i).matches("\\d+");
            if (number) ids.add(s.get(i));
            key.append(i > 1 ? "/" : "").append(number ? "#" : s.get(i));
        }
        String k = key.toString();
        Route r = new Route();
        r.item = k.endsWith("/#");
        String base = r.item ? k.substring(0, k.length() - 2) : k;
        if (base.contains("#")) {
            r.parent = Long.parseLong(ids.get(0));
        }
        switch (base) {
            case "file": r.read = r.write = "files"; break;
            case "images/media": r.media(FileColumns.MEDIA_TYPE_IMAGE); break;
            case "audio/media": r.media(FileColumns.MEDIA_TYPE_AUDIO); break;
            case "video/media": r.media(FileColumns.MEDIA_TYPE_VIDEO); break;
            case "audio/albums": r.read = "album_info"; break;
            case "audio/artists": r.read = "artist_info"; break;
            case "audio/genres": r.read = r.write = "genres"; break;
            case "audio/playlists": r.read = r.write = "playlists"; break;
            case "audio/media/#/genres":
                r.read = "genres";
                r.cond("_id IN (SELECT genre_id FROM audio_genres WHERE audio_id = ?)", r.parent);
                break;
            case "audio/artists/#/albums":
                r.read = "album_info";
                r.cond("_id IN (SELECT album_id FROM audio WHERE artist_id = ?)", r.parent);
                break;
            case "audio/genres/#/members":
                r.read = "genre_members";
                r.cond("genre_id = ?", r.parent);
                break;
            case "audio/playlists/#/members":
                r.read = "playlist_audio";
                r.write = "playlist_members";
                r.cond("playlist_id = ?", r.parent);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (r.item) {
            r.cond("_id = ?", ids.get(ids.size() - 1));
        }
        return r;
    }

    private static String where(Route r, String selection) {
        if (TextUtils.isEmpty(selection)) return r.where;
        return r.where.isEmpty() ? "(" + selection + ")" : r.where + " AND (" + selection + ")";
    }

    private static String[] args(Route r, String[] selectionArgs) {
        List<String> all = new ArrayList<>(r.args);
        if (selectionArgs != null) all.addAll(Arrays.asList(selectionArgs));
        return all.toArray(new String[0]);
    }

    /** Notifies the URI and every collection, since one change shows up in several tables. */
    private void changed(Uri uri) {
        ContentResolver cr = getContext().getContentResolver();
        cr.notifyChange(uri, null);
        String root = uri.getScheme() + "://" + uri.getAuthority() + "/" + uri.getPathSegments().get(0) + "/";
        for (String c : COLLECTIONS) {
            Uri u = Uri.parse(root + c);
            if (!u.equals(uri)) cr.notifyChange(u, null);
        }
    }

    // ---- writes ----

    /** MediaStore.Audio.Playlists.Members.moveItem: moves the entry at position from to position to. */
    private static int moveMember(SQLiteDatabase db, long playlist, int from, Integer to) {
        List<Long> ids = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT _id FROM playlist_members WHERE playlist_id = ? ORDER BY play_order",
                new String[]{String.valueOf(playlist)});
        while (c.moveToNext()) ids.add(c.getLong(0));
        c.close();
        if (to == null || from < 0 || from >= ids.size() || to < 0 || to >= ids.size()) {
            return 0;
        }
        ids.add(to, ids.remove(from));
        for (int i = 0; i < ids.size(); i++) {
            ContentValues v = new ContentValues();
            v.put("play_order", i);
            db.update("playlist_members", v, "_id = ?", new String[]{String.valueOf(ids.get(i))});
        }
        return 1;
    }

    /** Deletes rows of "files" and their playlist and genre entries; the files on disk are left alone. */
    private static int dropFiles(SQLiteDatabase db, String where, String[] args) {
        String ids = "SELECT _id FROM files" + (where.isEmpty() ? "" : " WHERE " + where);
        db.delete("playlist_members", "audio_id IN (" + ids + ")", args);
        db.delete("audio_genres", "audio_id IN (" + ids + ")", args);
        return db.delete("files", where, args);
    }

    // ---- scanning ----

    /** Syncs the storage folder into "files": adds new files, rereads changed ones, drops vanished ones. */
    private void rescan(SQLiteDatabase db) {
        Map<String, long[]> known = new HashMap<>();
        Cursor c = db.rawQuery("SELECT _id, _data, _size, datetaken, media_type FROM files", null);
        while (c.moveToNext()) {
            known.put(c.getString(1), new long[]{c.getLong(0), c.getLong(2), c.getLong(3), c.getLong(4)});
        }
        c.close();
        db.beginTransaction();
        try {
            File root = Environment.getExternalStorageDirectory();
            if (root != null) {
                walk(db, root, false, known);
            }
            for (Map.Entry<String, long[]> e : known.entrySet()) {
                if (e.getKey() == null || !new File(e.getKey()).exists()) {
                    dropFiles(db, "_id = ?", new String[]{String.valueOf(e.getValue()[0])});
                }
            }
            db.execSQL("DELETE FROM genres WHERE _id NOT IN (SELECT genre_id FROM audio_genres)");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void walk(SQLiteDatabase db, File dir, boolean hidden, Map<String, long[]> known) {
        File[] list = dir.listFiles();
        if (list == null) return;
        hidden = hidden || new File(dir, ".nomedia").exists();
        for (File f : list) {
            boolean h = hidden || f.getName().startsWith(".");
            if (f.isDirectory()) {
                walk(db, f, h, known);
                continue;
            }
            String mime = h ? null : mimeOf(f.getName());
            int type = mediaTypeOf(mime);
            long[] row = known.remove(f.getPath());
            if (row != null && row[1] == f.length() && row[2] == f.lastModified() && row[3] == type) continue;
            scanFile(db, f, mime, type, row == null ? -1 : row[0]);
        }
    }

    /** Reads one file into its row (inserted when id < 0, else rewritten in place) and returns the id. */
    private long scanFile(SQLiteDatabase db, File f, String mime, int type, long id) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        String parentPath = f.getParent() == null ? "" : f.getParent();
        long bucket = parentPath.toLowerCase(Locale.ROOT).hashCode();
        Map<String, String> tags = new HashMap<>();
        if (type != FileColumns.MEDIA_TYPE_NONE) {
            try {
                readHeader(f, tags);
            } catch (IOException | RuntimeException ignored) {
                // A broken header leaves the row with what the file system says.
            }
        }
        String title = dot > 0 ? name.substring(0, dot) : name;
        if (type == FileColumns.MEDIA_TYPE_AUDIO && !TextUtils.isEmpty(tags.get("title"))) title = tags.get("title");
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("_display_name", name);
        v.put("title", title);
        // title_key, artist_key and album_key are plain lower case here, while the platform builds
        // them with MediaStore.Audio.keyFor, a collation key, so sorting and matching on them can
        // differ from a device.
        v.put("title_key", title.toLowerCase(Locale.ROOT));
        v.put("mime_type", mime);
        v.put("media_type", type);
        v.put("_size", f.length());
        v.put("date_modified", f.lastModified() / 1000);
        v.put("datetaken", f.lastModified());
        // parent holds the folder's bucket hash here and folders never get rows of their own,
        // while on a device parent is the _id of the folder's own row in files.
        v.put("parent", bucket);
        v.put("bucket_id", bucket);
        v.put("bucket_display_name", f.getParentFile() == null ? "" : f.getParentFile().getName());
        v.put("duration", number(tags.get("duration")));
        Long width = number(tags.get("width"));
        Long height = number(tags.get("height"));
        v.put("width", width);
        v.put("height", height);
        v.put("resolution", type == FileColumns.MEDIA_TYPE_VIDEO && width != null && height != null
                ? width + "x" + height : null);
        if (type == FileColumns.MEDIA_TYPE_AUDIO) {
            String artist = TextUtils.isEmpty(tags.get("artist")) ? MediaStore.UNKNOWN_STRING : tags.get("artist");
            String album = TextUtils.isEmpty(tags.get("album")) ? MediaStore.UNKNOWN_STRING : tags.get("album");
            long albumId = mapId(db, "album_map", "album", album);
            v.put("artist", artist);
            v.put("artist_key", artist.toLowerCase(Locale.ROOT));
            v.put("artist_id", mapId(db, "artist_map", "artist", artist));
            v.put("album", album);
            v.put("album_key", album.toLowerCase(Locale.ROOT));
            v.put("album_id", albumId);
            v.put("composer", tags.get("composer"));
            v.put("genre", tags.get("genre"));
            v.put("track", number(tags.get("track")));
            v.put("year", number(tags.get("year")));
            // Every audio file is marked as music here, while the platform scanner leaves is_music
            // at 0 for files in ringtone, notification, alarm and podcast folders.
            v.put("is_music", 1);
            // Only a cover image lying next to the file becomes album art here; the platform
            // provider also extracts art embedded in the audio file.
            for (String art : ART_NAMES) {
                File cover = new File(f.getParentFile(), art);
                if (cover.isFile()) {
                    ContentValues a = new ContentValues();
                    a.put("album_art", cover.getPath());
                    db.update("album_map", a, "_id = ?", new String[]{String.valueOf(albumId)});
                    break;
                }
            }
        }
        if (id < 0) {
            // date_added comes from the file's modification time here, while the platform provider
            // stores the time the row was added.
            v.put("date_added", f.lastModified() / 1000);
            id = db.insert("files", null, v);
        } else {
            db.update("files", v, "_id = ?", new String[]{String.valueOf(id)});
        }
        db.delete("audio_genres", "audio_id = ?", new String[]{String.valueOf(id)});
        if (type == FileColumns.MEDIA_TYPE_AUDIO && !TextUtils.isEmpty(tags.get("genre"))) {
            ContentValues g = new ContentValues();
            g.put("audio_id", id);
            g.put("genre_id", mapId(db, "genres", "name", tags.get("genre")));
            db.insert("audio_genres", null, g);
        }
        return id;
    }

    private static long mapId(SQLiteDatabase db, String table, String column, String value) {
        long id = firstLong(db, "SELECT _id FROM " + table + " WHERE " + column + " = ?", value);
        if (id < 0) {
            ContentValues v = new ContentValues();
            v.put(column, value);
            id = db.insert(table, null, v);
        }
        return id;
    }

    private static String mimeOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : MIME.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private static int mediaTypeOf(String mime) {
        if (mime == null) return FileColumns.MEDIA_TYPE_NONE;
        if (mime.startsWith("image/")) return FileColumns.MEDIA_TYPE_IMAGE;
        if (mime.startsWith("audio/")) return FileColumns.MEDIA_TYPE_AUDIO;
        return mime.startsWith("video/") ? FileColumns.MEDIA_TYPE_VIDEO : FileColumns.MEDIA_TYPE_NONE;
    }

    /** Leading digits of a tag value ("3/12" gives 3, "2019-05-01" gives 2019), or null. */
    private static Long number(String s) {
        if (s == null) return null;
        int end = 0;
        String trimmed = s.trim();
        while (end < trimmed.length() && end < 18 && Character.isDigit(trimmed.charAt(end))) end++;
        return end == 0 ? null : Long.parseLong(trimmed.substring(0, end));
    }

    // ---- file headers ----

    /** Fills tags with title/artist/album/genre/track/year/composer/duration/width/height found in the header. */
    private static void readHeader(File f, Map<String, String> tags) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            if (in.length() < 12) return;
            byte[] h = read(in, 0, (int) Math.min(24, in.length()));
            String magic = new String(h, 0, 4, StandardCharsets.ISO_8859_1);
            if (magic.startsWith("ID3")) {
                long end = readId3(in, tags);
                if (!tags.containsKey("duration")) mp3Duration(in, end, tags);
            } else if (magic.equals("RIFF") && new String(h, 8, 4, StandardCharsets.ISO_8859_1).equals("WAVE")) {
                readRiff(in, tags);
            } else if (new String(h, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp")) {
                readMp4(in, 0, in.length(), tags);
            } else if (magic.equals("\u0089PNG") && h.length >= 24) {
                tags.put("width", String.valueOf(be(h, 16, 4)));
                tags.put("height", String.valueOf(be(h, 20, 4)));
            } else if ((h[0] & 0xff) == 0xff && (h[1] & 0xff) == 0xd8) {
                readJpeg(in, tags);
            } else if ((h[0] & 0xff) == 0xff && (h[1] & 0xe0) == 0xe0) {
                mp3Duration(in, 0, tags);
            }
        }
    }

    /** ID3v2.2/2.3/2.4 text frames; returns the offset just after the tag. */
    private static long readId3(RandomAccessFile in, Map<String, String> tags) throws IOException {
        byte[] h = read(in, 0, 10);
        int version = h[3];
        long size = syncsafe(h, 6);
        byte[] b = read(in, 10, (int) Math.min(size, in.length() - 10));
        int p = 0;
        if ((h[5] & 0x40) != 0 && version >= 3 && b.length >= 4) {
            p = version == 4 ? (int) syncsafe(b, 0) : (int) be(b, 0, 4) + 4;
        }
        int idLength = version == 2 ? 3 : 4;
        int headLength = version == 2 ? 6 : 10;
        while (p >= 0 && p + headLength <= b.length && b[p] != 0) {
            String id = new String(b, p, idLength, StandardCharsets.ISO_8859_1);
            long length = version == 2 ? be(b, p + 3, 3) : version == 4 ? syncsafe(b, p + 4) : be(b, p + 4, 4);
            p += headLength;
            if (length > b.length - p) break;
            String key = ID3.get(id);
            if (key != null && length > 1) {
                String value = id3Text(b, p, (int) length);
                if (key.equals("genre")) value = genre(value);
                tags.put(key, value);
            }
            p += (int) length;
        }
        return 10 + size;
    }

    private static String id3Text(byte[] b, int p, int length) {
        Charset[] charsets = {StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16, StandardCharsets.UTF_16BE,
                StandardCharsets.UTF_8};
        Charset cs = charsets[b[p] >= 0 && b[p] < 4 ? b[p] : 0];
        String s = new String(b, p + 1, length - 1, cs);
        int nul = s.indexOf('\0');
        return (nul >= 0 ? s.substring(0, nul) : s).trim();
    }

    /** "(17)Rock" and "Rock" give "Rock"; a bare "(17)" stays as it is. */
    private static String genre(String value) {
        String rest = value.replaceFirst("^\\(\\d+\\)", "");
        return rest.isEmpty() ? value : rest;
    }

    /** Duration of a constant-bitrate MPEG audio stream from its first Layer III frame header. */
    private static void mp3Duration(RandomAccessFile in, long start, Map<String, String> tags) throws IOException {
        int[] v1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int[] v2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        long length = in.length();
        if (start >= length - 4) return;
        byte[] b = read(in, start, (int) Math.min(8192, length - start));
        for (int i = 0; i + 3 < b.length; i++) {
            if ((b[i] & 0xff) != 0xff || (b[i + 1] & 0xe0) != 0xe0) continue;
            int version = (b[i + 1] >> 3) & 3;
            int layer = (b[i + 1] >> 1) & 3;
            int bitrate = (b[i + 2] >> 4) & 15;
            int rate = (b[i + 2] >> 2) & 3;
            if (version == 1 || layer != 1 || bitrate == 0 || bitrate == 15 || rate == 3) continue;
            int kbps = version == 3 ? v1[bitrate] : v2[bitrate];
            tags.put("duration", String.valueOf((length - start - i) * 8 / kbps));
            return;
        }
    }

    /** WAV: duration from the fmt byte rate and the data size; tags from the LIST/INFO chunk. */
    private static void readRiff(RandomAccessFile in, Map<String, String> tags) throws IOException {
        long pos = 12;
        long end = in.length();
        long byteRate = 0;
        long dataSize = 0;
        while (pos + 8 <= end) {
            byte[] h = read(in, pos, 8);
            String id = new String(h, 0, 4, StandardCharsets.ISO_8859_1);
            long size = le(h, 4, 4);
            if (id.equals("fmt ") && size >= 12 && pos + 20 <= end) {
                byteRate = le(read(in, pos + 8, 12), 8, 4);
            } else if (id.equals("data")) {
                dataSize = Math.min(size, end - pos - 8);
            } else if (id.equals("LIST") && size >= 4 && size <= Math.min(1 << 20, end - pos - 8)) {
                byte[] b = read(in, pos + 8, (int) size);
                if (new String(b, 0, 4, StandardCharsets.ISO_8859_1).equals("INFO")) {
                    int p = 4;
                    while (p + 8 <= b.length) {
                        String key = RIFF_INFO.get(new String(b, p, 4, StandardCharsets.ISO_8859_1));
                        int length = (int) Math.min(le(b, p + 4, 4), b.length - p - 8);
                        if (key != null) {
                            String s = new String(b, p + 8, length, StandardCharsets.UTF_8);
                            int nul = s.indexOf('\0');
                            tags.put(key, (nul >= 0 ? s.substring(0, nul) : s).trim());
                        }
                        p += 8 + length + (length & 1);
                    }
                }
            }
            pos += 8 + size + (size & 1);
        }
        if (byteRate > 0) {
            tags.put("duration", String.valueOf(dataSize * 1000 / byteRate));
        }
    }

    /** MP4/M4A boxes: duration from moov/mvhd, picture size from the first trak/tkhd that has one. */
    private static void readMp4(RandomAccessFile in, long pos, long end, Map<String, String> tags) throws IOException {
        while (pos + 8 <= end) {
            byte[] h = read(in, pos, 8);
            long size = be(h, 0, 4);
            String type = new String(h, 4, 4, StandardCharsets.ISO_8859_1);
            int headLength = 8;
            if (size == 1 && pos + 16 <= end) {
                size = be(read(in, pos + 8, 8), 0, 8);
                headLength = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < headLength || pos + size > end) return;
            long body = pos + headLength;
            if (type.equals("moov") || type.equals("trak")) {
                readMp4(in, body, pos + size, tags);
            } else if (type.equals("mvhd") && size - headLength >= 32) {
                byte[] b = read(in, body, 32);
                long scale = b[0] == 1 ? be(b, 20, 4) : be(b, 12, 4);
                long duration = b[0] == 1 ? be(b, 24, 8) : be(b, 16, 4);
                if (scale > 0) tags.put("duration", String.valueOf(duration * 1000 / scale));
            } else if (type.equals("tkhd") && size - headLength >= 8 && !tags.containsKey("width")) {
                byte[] b = read(in, pos + size - 8, 8);
                if (be(b, 0, 2) > 0 && be(b, 4, 2) > 0) {
                    tags.put("width", String.valueOf(be(b, 0, 2)));
                    tags.put("height", String.valueOf(be(b, 4, 2)));
                }
            }
            pos += size;
        }
    }

    /** JPEG: picture size from the first start-of-frame marker. */
    private static void readJpeg(RandomAccessFile in, Map<String, String> tags) throws IOException {
        long pos = 2;
        while (pos + 9 <= in.length()) {
            byte[] m = read(in, pos, 9);
            if ((m[0] & 0xff) != 0xff) return;
            int marker = m[1] & 0xff;
            if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                tags.put("height", String.valueOf(be(m, 5, 2)));
                tags.put("width", String.valueOf(be(m, 7, 2)));
                return;
            }
            pos += 2 + be(m, 2, 2);
        }
    }

    private static byte[] read(RandomAccessFile in, long pos, int n) throws IOException {
        byte[] b = new byte[Math.max(n, 0)];
        in.seek(pos);
        in.readFully(b);
        return b;
    }

    private static long be(byte[] b, int off, int n) {
        long v = 0;
        for (int i = 0; i < n; i++) v = (v << 8) | (b[off + i] & 0xff);
        return v;
    }

    private static long le(byte[] b, int off, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) v = (v << 8) | (b[off + i] & 0xff);
        return v;
    }

    private static long syncsafe(byte[] b, int off) {
        return ((b[off] & 0x7f) << 21) | ((b[off + 1] & 0x7f) << 14) | ((b[off + 2] & 0x7f) << 7) | (b[off + 3] & 0x7f);
    }

    private static long firstLong(SQLiteDatabase db, String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : -1;
        }
    }

    private static String firstString(SQLiteDatabase db, String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    // ---- schema ----

    private static final class Db extends SQLiteOpenHelper {
        Db(Context context) {
            super(context, "mediastore.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder audioColumns = new StringBuilder();
            for (String column : FILE_COLUMNS) {
                audioColumns.append(", a.").append(column.split(" ")[0]);
            }
            String[] schema = {
                    "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TextUtils.join(", ", FILE_COLUMNS) + ")",
                    "CREATE TABLE album_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE, album_art TEXT)",
                    "CREATE TABLE artist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)",
                    "CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)",
                    "CREATE TABLE audio_genres (audio_id INTEGER, genre_id INTEGER)",
                    "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                            + " date_added INTEGER, date_modified INTEGER)",
                    "CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
                            + " playlist_id INTEGER, play_order INTEGER)",
                    "CREATE VIEW audio AS SELECT * FROM files WHERE media_type = 2",
                    "CREATE VIEW album_info AS SELECT album_id AS _id, album_id, album, album_key, artist, artist_id,"
                            + " COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear,"
                            + " (SELECT album_art FROM album_map WHERE album_map._id = audio.album_id) AS album_art"
                            + " FROM audio GROUP BY album_id",
                    "CREATE VIEW artist_info AS SELECT artist_id AS _id, artist_id, artist, artist_key,"
                            + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                            + " FROM audio GROUP BY artist_id",
                    "CREATE VIEW genre_members AS SELECT audio.*, audio._id AS audio_id, g.genre_id AS genre_id"
                            + " FROM audio JOIN audio_genres g ON g.audio_id = audio._id",
                    "CREATE VIEW playlist_audio AS SELECT m._id AS _id, m.audio_id AS audio_id,"
                            + " m.playlist_id AS playlist_id, m.play_order AS play_order" + audioColumns
                            + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id"};
            for (String sql : schema) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
