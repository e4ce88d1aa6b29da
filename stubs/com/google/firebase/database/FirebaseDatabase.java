// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served here):
// keeps the tree in a local JSON file, files/firebase_database.json of FirebaseApp's application context.
package com.google.firebase.database;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FirebaseDatabase {

    static final String FILE_NAME = "firebase_database.json";

    private static FirebaseDatabase instance;

    private final File file;

    private FirebaseDatabase(Context context) {
        file = new File(context.getFilesDir(), FILE_NAME);
    }

    /** Throws IllegalStateException when FirebaseApp.initializeApp has not succeeded. */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    /** The store is always on disk, so this only accepts the call. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, null);
    }

    /** Puts the JSON value (null removes) at the path; an empty path replaces the whole tree. */
    synchronized void write(List<String> path, Object value) throws IOException, JSONException {
        JSONObject root = read();
        if (path.isEmpty()) {
            // A non-object value at the root leaves an empty tree here, where Firebase stores the
            // value itself.
            root = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
        } else {
            JSONObject node = root;
            for (String key : path.subList(0, path.size() - 1)) {
                JSONObject next = node.optJSONObject(key);
                if (next == null) {
                    next = new JSONObject();
                    node.put(key, next);
                }
                node = next;
            }
            String last = path.get(path.size() - 1);
            if (value == null) {
                // Emptied parents stay in the file as {} here; Firebase drops nodes that are left
                // without children.
                node.remove(last);
            } else {
                node.put(last, value);
            }
        }
        // The whole tree is rewritten to the file on each write, and nothing is sent to a server.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(root.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private JSONObject read() throws IOException, JSONException {
        if (!file.exists()) {
            return new JSONObject();
        }
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
        } finally {
            in.close();
        }
        Object tree = new JSONTokener(new String(data, "UTF-8")).nextValue();
        return tree instanceof JSONObject ? (JSONObject) tree : new JSONObject();
    }
}
