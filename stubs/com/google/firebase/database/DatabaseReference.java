// Stand-in for firebase-database's DatabaseReference (not served here): a path in the local JSON
// store of FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference {

    private static final Gson GSON = new Gson();

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path == null ? Collections.<String>emptyList() : path;
    }

    /** The child path may hold several segments separated by '/'. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<String>(path);
        for (String segment : pathString.split("/")) {
            // Segments are not checked here; Firebase rejects '.', '#', '$', '[' and ']'.
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** The store is always local, so this only accepts the call. */
    public void keepSynced(boolean keepSynced) {
    }

    /**
     * Strings, numbers, booleans, maps and plain objects (their fields, through Gson) are stored as
     * JSON under this path; null removes the path. The task fails if the file cannot be written.
     */
    public Task<Void> setValue(Object value) {
        try {
            Object json = value == null ? null : new JSONTokener(GSON.toJson(value)).nextValue();
            // The write is synchronous here, so the task is already done; Firebase completes it
            // only once the server accepts the write.
            database.write(path, json);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
