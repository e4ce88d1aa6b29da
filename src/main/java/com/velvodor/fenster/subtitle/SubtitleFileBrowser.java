/*
 * Shows a dialog that lets the user walk the file system and pick a subtitle file. The constructor
 * builds the dialog and list once and loads the starting directory. Each tap on a row is turned
 * back into a File by resolveFile. A directory tap reloads the list through showDirectory, while a
 * file tap reports the file to the listener and closes the dialog. currentDirectory is the shared
 * state that both showDirectory and resolveFile depend on.
 */
package com.velvodor.fenster.subtitle;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvodor.fenster.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubtitleFileBrowser {

    private final Activity activity;
    /**
     * The directory the list currently shows; resolveFile builds every tapped path from it.
     */
    private File currentDirectory;
    private ListView listView;
    private FileSelectListener listener;
    private ArrayAdapter adapter;
    private Dialog dialog;
    private String[] extensions = {".srt", ".sub"};

    public static interface FileSelectListener {
        void onFileSelected(File file);
    }

    public SubtitleFileBrowser(Activity activity, String initialDirectory) {
        this.activity = activity;

        this.dialog = new Dialog(activity);

        View view = LayoutInflater.from(activity).inflate(R.layout.subtitle_offline_layout, null);
        this.listView = (ListView) view.findViewById(R.id.listview);
        // Row text is a plain name, so it is resolved against currentDirectory rather than used as
        // a path.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            File file = resolveFile((String) listView.getItemAtPosition(position));
            if (file.isDirectory()) {
                showDirectory(file);
            } else {
                // With no listener set the file goes nowhere, but the dialog still closes.
                if (listener != null) listener.onFileSelected(file);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.subtitle_dialog_bg);
        // A starting path that does not exist, cannot be read or is not a directory leaves the
        // list without an adapter and currentDirectory null.
        showDirectory(new File(initialDirectory));
    }

    public SubtitleFileBrowser setOnFileSelectedListener(FileSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }

    private void showDirectory(File directory) {
        // Any other target is ignored, and the previous listing stays on screen.
        if (directory.exists() && directory.canRead() && directory.isDirectory()) {
            this.currentDirectory = directory;
            File[] dirs = directory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory() && file.canRead();
                }
            });
            File[] files = directory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // Only readable files whose lower-cased name ends in .srt or .sub pass, so
                    // "Movie.SRT" is listed but "movie.txt" is not.
                    if (!file.isDirectory() && file.canRead()) {
                        if (extensions == null) return true;
                        String name = file.getName().toLowerCase();
                        return (name.endsWith(extensions[0]) || name.endsWith(extensions[1]));
                    }
                    return false;
                }
            });

            // Rows are ordered as the up entry, then the directories, then the files, with each
            // group sorted by path.
            List<String> entries = new ArrayList<>();
            // The filesystem root has no parent, so it gets no "Folder Up" row.
            if (directory.getParentFile() != null) entries.add("Folder Up");

            // listFiles gives null on an I/O error, which is treated like an empty directory.
            if (!(dirs == null || dirs.length == 0)) {
                Arrays.sort(dirs);
                for (File dir : dirs) {
                    entries.add(dir.getName());
                }
            }
            if (!(files == null || files.length == 0)) {
                Arrays.sort(files);
                for (File file : files) {
                    entries.add(file.getName());
                }
            }
            dialog.setTitle(currentDirectory.getPath());
            // The adapter is made on the first listing and then refilled in place, so the ListView
            // keeps a single adapter.
            if (listView.getAdapter() == null) {
                adapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, entries) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView textView = (TextView) view;
                        textView.setSingleLine(true);
                        return view;
                    }
                };
                listView.setAdapter(adapter);
            } else {
                adapter.clear();
                adapter.addAll(entries);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private File resolveFile(String filename) {
        // The up entry maps back to the parent of the shown directory; any other row is a child of
        // it.
        if (filename.equals("Folder Up"))
            return currentDirectory.getParentFile();
        else
            return new File(currentDirectory, filename);
    }

}
