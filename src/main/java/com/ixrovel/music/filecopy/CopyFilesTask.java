/*
 * Copies each video's file into one destination folder on a background thread while a loading
 * dialog is up. onPreExecute shows the dialog on the UI thread, doInBackground runs copyFiles, and
 * onPostExecute hands off to onCopyFinished, which closes the dialog and then calls the listener.
 * The activity is held only to build the dialog and to check that it is still alive before showing
 * or dismissing it.
 */
package com.ixrovel.music.filecopy;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.velvodor.fenster.model.VideoFileInfo;
import com.ixrovel.themelibrary.dbstorage.FileUtils;
import com.ixrovel.themelibrary.ui.LoadingDialog;
import com.ixrovel.themelibrary.ThemeUtils;

import java.util.ArrayList;

public class CopyFilesTask extends AsyncTask<Void, Void, Void> {
    private CopyCallback listener;
    private Activity activity;
    private String destFolder;
    private ArrayList<VideoFileInfo> videoList;
    private LoadingDialog progressDialog;

    public CopyFilesTask(Activity activity, String destFolder, ArrayList<VideoFileInfo> videoList, CopyCallback listener) {
        this.activity = activity;
        this.destFolder = destFolder;
        this.videoList = videoList;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // An empty list gets no dialog, so dismissProgress later finds progressDialog still null.
        if (videoList != null && videoList.size() > 0) {
            try {
                showProgress();
            } catch (Exception e) {
                Log.d("Progress Issue", e.toString());
            }
        }
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return copyFiles(voids);
    }

    @Override
    protected void onPostExecute(Void result) {
        onCopyFinished(result);
    }

    protected Void copyFiles(Void... voids) {
        for (int i = 0; i < videoList.size(); i++) {
            // Each copy has its own try, so a file that throws is skipped and the loop moves on to
            // the next one.
            try {
                String file_path = videoList.get(i).file_path;
                // Keeps the text after the last slash, so "/a/b/clip.mp4" gives "clip.mp4", and
                // two sources with the same name target the same destination.
                String fileName = file_path.substring(file_path.lastIndexOf("/") + 1);
                FileUtils.copyFile(file_path, destFolder + "/" + fileName);
            } catch (Exception e) {

            }
        }
        return null;
    }

    protected void onCopyFinished(Void result) {
        dismissProgress();
        super.onPostExecute(result);
        listener.onComplete();
    }

    private void showProgress() {
        if (ThemeUtils.isActivityAlive(activity)) {
            progressDialog = new LoadingDialog(activity);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        try {
            if (ThemeUtils.isActivityAlive(activity) && progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.log(e.toString());
        }
    }

}
