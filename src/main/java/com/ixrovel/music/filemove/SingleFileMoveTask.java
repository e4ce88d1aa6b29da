/*
 * Moves one video file on a background thread. Without removeFromDb it goes into the app's private
 * folder, the new path is added to DeletedFilesStore and a path record is inserted. With
 * removeFromDb it goes back to the FilePath recorded for it, the private path is added to the
 * store and the record is deleted. Records are read and written through FilepathRecords. A loading
 * dialog shown in onPreExecute is dismissed in onMoveFinished, and no listener is told of the
 * result.
 */
package com.ixrovel.music.filemove;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.velvodor.fenster.model.VideoFileInfo;
import com.ixrovel.themelibrary.dbstorage.DeletedFilesStore;
import com.ixrovel.themelibrary.dbstorage.FileUtils;
import com.ixrovel.themelibrary.dbstorage.FilepathEntity;
import com.ixrovel.themelibrary.dbstorage.StoragePaths;
import com.ixrovel.themelibrary.ui.LoadingDialog;
import com.ixrovel.themelibrary.ThemeUtils;

import java.io.File;

public class SingleFileMoveTask extends AsyncTask<Void, Void, Void> {
    private final Activity activity;
    private final VideoFileInfo videoInfo;

    /**
     * True moves the file back to its recorded path; false moves it into the private folder.
     */
    boolean removeFromDb;
    private LoadingDialog progressDialog;
    private DeletedFilesStore dbHelper;


    public SingleFileMoveTask(Activity activity, VideoFileInfo videoInfo, boolean removeFromDb) {
        this.videoInfo = videoInfo;
        this.activity = activity;
        this.removeFromDb = removeFromDb;
        dbHelper = new DeletedFilesStore(activity);
    }

    @Override
    protected void onPreExecute() {
        // A null or empty path skips the dialog, while moveFile checks only for null, so an empty
        // path still runs its move logic with no dialog.
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.file_path)) {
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
        return moveFile(voids);
    }


    @Override
    protected void onPostExecute(Void result) {
        onMoveFinished(result);
    }


    protected Void moveFile(Void... voids) {
        // Only the forward branch below reads this folder.
        File folder = StoragePaths.getPrivateFolder(activity);
        try {
            if (videoInfo != null && videoInfo.file_path != null) {
                String file_path = videoInfo.file_path;
                long row_ID = videoInfo.row_ID;
                if (removeFromDb) {
                    // Looks the row up by the file's current path, matched against NewPath.
                    FilepathEntity entity = FilepathRecords.findRecord(file_path);
                    if (entity != null) {
                        String newPath = entity.getFilePath();
                        try {
                            if (FileUtils.moveFile(file_path, newPath)) {
                                // The record is removed only after the file has really moved.
                                // The private path it left is the one marked gone.
                                if (dbHelper != null) {
                                    dbHelper.addPath(file_path);
                                }
                                FilepathRecords.deleteRecord(entity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // For example, "/sdcard/DCIM/v.mp4" becomes <private folder>/v.mp4, keeping
                    // only the name after the last slash.
                    String fileName = file_path.substring(file_path.lastIndexOf("/") + 1);
                    String newPath = folder + "/" + fileName;
                    try {
                        // The store entry and the path record follow only a move that returns
                        // true; a false or throwing move writes neither.
                        if (FileUtils.moveFile(file_path, newPath)) {
                            if (dbHelper != null) {
                                dbHelper.addPath(newPath);
                            }
                            FilepathRecords.insertRecord(row_ID, file_path, newPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("@TASK", e.toString());
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Log.d("@TASK INDEX ISSUE", e.toString());
        }
        return null;
    }

    /**
     * Only dismisses the dialog; this task takes no callback, so callers learn nothing of the
     * outcome here.
     */
    protected void onMoveFinished(Void result) {
        super.onPostExecute(result);
        dismissProgress();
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
            // Skips a dead activity, a dialog that was never created, or one the user already
            // closed by cancelling it or with an outside touch.
            if (ThemeUtils.isActivityAlive(activity) && progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.log(e.toString());
        }
    }
}
