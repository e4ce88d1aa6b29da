/*
 * Finds files under the folder given in the intent that are exact duplicates of another file
 * there, and lets the user delete the extra copies. onCreate builds a list and an empty-state
 * label, then starts FindTask on the thread pool. The task walks the folder tree, groups files by
 * length, and hashes only groups with two or more files. It returns every file whose digest was
 * already seen in its group. showCopies mirrors that result into both the copies field and the
 * adapter, so a tapped position selects the File that confirmDelete removes.
 */
package com.ixrovel.music.distinct;

import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ggmxp.media.videoplayer.R;
import com.ixrovel.music.videoplayer.ToolbarListActivity;
import com.ixrovel.themelibrary.StorageUtils;
import com.ixrovel.themelibrary.ThemeUtils;
import com.velvodor.fenster.model.FileSpecUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Duplicate finder (extras Path, FILTER 0 = videos else images, Title): files under Path with the
 * same size and the same content. Each group keeps its first file; the extra copies are listed,
 * and a tap deletes one after a confirmation.
 */
public class DitinctVideoActivity extends ToolbarListActivity {

    /**
     * Holds the same files as the adapter rows, in the same order; confirmDelete relies on this to
     * map a tapped position back to a File.
     */
    private final List<File> copies = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    public DitinctVideoActivity() {
        super("Title");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = findViewById(R.id.container);
        ListView listView = new ListView(this);
        emptyText = new TextView(this);
        emptyText.setPadding(48, 48, 48, 48);
        container.addView(listView);
        // The label is added after the list, so inside the FrameLayout it draws on top; it only
        // has text when there is nothing to list.
        container.addView(emptyText);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(position);
            }
        });
        // A missing FILTER extra defaults to 0, so the scan looks for videos; any other value
        // switches it to images.
        boolean videos = getIntent().getIntExtra("FILTER", 0) == 0;
        // THREAD_POOL_EXECUTOR lets the scan run alongside other AsyncTasks instead of queueing
        // behind them on the serial default executor.
        new FindTask(getIntent().getStringExtra("Path"), videos).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Rebuilds the field and the adapter together, so row i always describes copies.get(i); each
     * row shows the name, then the parent folder and formatted size on a second line.
     */
    private void showCopies(List<File> found) {
        copies.clear();
        copies.addAll(found);
        adapter.clear();
        for (File f : copies) {
            adapter.add(f.getName() + "\n" + f.getParent() + " (" + StorageUtils.formatFileSize(f.length()) + ")");
        }
        // The text is cleared when copies exist so the label does not cover the rows.
        emptyText.setText(copies.isEmpty() ? getString(R.string.no_duplicates) : "");
    }

    private void confirmDelete(final int position) {
        final File file = copies.get(position);
        new MaterialDialog.Builder(this)
                .title(R.string.delete)
                .content(file.getPath())
                .theme(Theme.LIGHT)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The media entry and the list row are only removed when the file delete
                        // succeeds; if it fails the dialog closes and nothing changes.
                        if (file.delete()) {
                            // Deletes the media database row whose DATA column equals the deleted
                            // path, so other apps stop listing a file that no longer exists.
                            getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                                    MediaStore.Files.FileColumns.DATA + " = ?", new String[]{file.getPath()});
                            copies.remove(position);
                            // A copy is passed because showCopies clears copies before adding from
                            // its argument; passing copies itself would leave the list empty.
                            showCopies(new ArrayList<>(copies));
                            // RESULT_OK tells the caller that at least one file was deleted.
                            setResult(RESULT_OK);
                        }
                    }
                })
                .show();
    }

    /**
     * Scans and hashes off the main thread and hands the duplicates to showCopies on the main
     * thread.
     */
    private class FindTask extends AsyncTask<Void, Void, List<File>> {
        private final String root;
        private final boolean videos;
        private List<String> videoExtensions;

        FindTask(String root, boolean videos) {
            this.root = root;
            this.videos = videos;
            // The video extensions come from the video string array resource and are compared
            // against lower-cased suffixes in matches.
            videoExtensions = Arrays.asList(getResources().getStringArray(R.array.video));
        }

        @Override
        protected List<File> doInBackground(Void... voids) {
            // Grouping by length first means only files that share an exact byte size are ever
            // read; a file with a unique size cannot have a duplicate.
            Map<Long, List<File>> bySize = new HashMap<>();
            collect(new File(root), bySize);
            List<File> found = new ArrayList<>();
            for (List<File> sameSize : bySize.values()) {
                if (sameSize.size() < 2) {
                    continue;
                }
                // Within one size group, the first file seen with each digest is kept as the
                // original and later ones with the same digest are reported. Example: three
                // 10-byte files a, b, c where a and c match: a is kept, b is kept as its own
                // original, and c is reported.
                Map<String, File> firstByDigest = new HashMap<>();
                for (File f : sameSize) {
                    String digest = digest(f);
                    // Files that cannot be read are neither kept as originals nor reported.
                    if (digest == null) {
                        continue;
                    }
                    if (firstByDigest.containsKey(digest)) {
                        found.add(f);
                    } else {
                        firstByDigest.put(digest, f);
                    }
                }
            }
            return found;
        }

        @Override
        protected void onPostExecute(List<File> found) {
            // The activity may have finished while the scan ran; in that case the result is
            // dropped instead of touching its views.
            if (ThemeUtils.isActivityAlive(DitinctVideoActivity.this)) {
                showCopies(found);
            }
        }

        /** Visible, non-empty matching files, sub-folders included; sorted by path for a stable "first". */
        private void collect(File dir, Map<Long, List<File>> bySize) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            Arrays.sort(files);
            for (File f : files) {
                // Hidden entries are skipped whether files or folders, so hidden folders are never
                // descended into.
                if (f.getName().startsWith(".")) {
                    continue;
                }
                // Folders recurse; files count only if they are non-empty and match the filter,
                // since all empty files would otherwise hash alike and be reported as duplicates.
                if (f.isDirectory()) {
                    collect(f, bySize);
                } else if (f.length() > 0 && matches(f.getName())) {
                    // Creates the list for a size on first sight; files are appended in sorted
                    // traversal order, which decides which copy is kept.
                    List<File> sameSize = bySize.get(f.length());
                    if (sameSize == null) {
                        sameSize = new ArrayList<>();
                        bySize.put(f.length(), sameSize);
                    }
                    sameSize.add(f);
                }
            }
        }

        private boolean matches(String name) {
            if (!videos) {
                return FileSpecUtils.isImageFile(name);
            }
            // For videos the text after the last dot is lower-cased with Locale.US and looked up,
            // so "clip.MP4" is tested as "mp4"; a name with no dot never matches.
            int dot = name.lastIndexOf('.');
            return dot >= 0 && videoExtensions.contains(name.substring(dot + 1).toLowerCase(Locale.US));
        }

        /**
         * Hashes the whole file with MD5 in 64 KB chunks and returns it as lower-case hex, two
         * characters per byte; any read error or missing algorithm yields null.
         */
        private String digest(File f) {
            try (InputStream in = new FileInputStream(f)) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[64 * 1024];
                int n;
                // The loop ends when read returns -1 at end of stream; a read of 0 also stops it.
                while ((n = in.read(buffer)) > 0) {
                    md.update(buffer, 0, n);
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : md.digest()) {
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            } catch (IOException | java.security.NoSuchAlgorithmException e) {
                return null;
            }
        }
    }
}
