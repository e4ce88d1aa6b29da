/*
 * Moves the videos at the selected positions either into the app's private folder or, when
 * removeFromDb is set, back to the paths recorded for them. A forward move adds the new path to
 * DeletedFilesStore and inserts a row of id, old path and new path. A move back finds that row by
 * the current path, moves the file to the row's FilePath, adds the private path to the store and
 * deletes the row. doInBackground runs the moves between the dialog shown in onPreExecute and
 * onMoveFinished, which dismisses it and hands the positions to the listener.
 */
package com.ixrovel.music.filemove;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.velvodor.fenster.activity.MyApplication;
import com.velvodor.fenster.model.VideoFileInfo;
import com.ixrovel.themelibrary.dbstorage.DeletedFilesStore;
import com.ixrovel.themelibrary.dbstorage.FileUtils;
import com.ixrovel.themelibrary.dbstorage.FilepathDatabaseDao;
import com.ixrovel.themelibrary.dbstorage.FilepathEntity;
import com.ixrovel.themelibrary.dbstorage.StoragePaths;
import com.ixrovel.themelibrary.ui.LoadingDialog;
import com.ixrovel.themelibrary.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class MultiFileMoveTask extends AsyncTask<Void, Void, Void> {
    private final Activity activity;
    MoveCallback listener;
    /**
     * True moves each file back to its recorded path; false moves it into the private folder.
     */
    boolean removeFromDb;
    /**
     * Indexes into videoList; moveFiles skips any position at or past the list's size.
     */
    ArrayList<Integer> selectedPositions;

    private LoadingDialog progressDialog;

    private final List<VideoFileInfo> videoList;

    /**
     * Created from the activity in the constructor; addPath is called on it after each successful
     * move in either direction.
     */
    private DeletedFilesStore dbHelper;

    public MultiFileMoveTask(Activity activity, MoveCallback listener, List<VideoFileInfo> videoList, ArrayList<Integer> selectedPositions,
                             boolean removeFromDb) {
        this.videoList = videoList;
        this.activity = activity;
        this.listener = listener;
        this.removeFromDb = removeFromDb;
        this.selectedPositions = selectedPositions;
        dbHelper = new DeletedFilesStore(activity);
    }

    @Override
    protected void onPreExecute() {
        // With no positions the loop does nothing, so no dialog is shown and dismissProgress sees
        // progressDialog null.
        if (selectedPositions != null && selectedPositions.size() > 0) {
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
        return moveFiles(voids);
    }

    @Override
    protected void onPostExecute(Void result) {
        onMoveFinished(result);
    }

    protected Void moveFiles(Void... voids) {
        File folder = StoragePaths.getPrivateFolder(activity);
        for (int i = 0; i < selectedPositions.size(); i++) {
            try {
                // With five items, for example, position 5 fails this check and is skipped without
                // a log.
                if (selectedPositions.get(i) < videoList.size()) {
                    String file_path = videoList.get(selectedPositions.get(i)).file_path;
                    long row_ID = videoList.get(selectedPositions.get(i)).row_ID;
                    if (removeFromDb) {
                        // The file's current path is matched against the rows' NewPath column.
                        FilepathEntity entity = findRecord(file_path);
                        if (entity != null) {
                            String newPath = entity.getFilePath();
                            try {
                                boolean isMoved = FileUtils.moveFile(file_path, newPath);
                                if (isMoved) {
                                    Log.d("Moved", "" + isMoved);
                                    // The record is deleted only after the move succeeds, so a
                                    // failed move leaves it in place. The private path it
                                    // left is the one marked gone.
                                    dbHelper.addPath(file_path);
                                    deleteRecord(entity);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("@TASK", e.toString());
                            }
                        }
                    } else {
                        // Keeps the text after the last slash, so "/sdcard/Movies/a.mp4" moves to
                        // <private folder>/a.mp4.
                        String fileName = file_path.substring(file_path.lastIndexOf("/") + 1);
                        String newPath = folder + "/" + fileName;
                        try {
                            // The store entry and the row are written only when moveFile returns
                            // true; a false or throwing move writes neither.
                            if (FileUtils.moveFile(file_path, newPath)) {
                                dbHelper.addPath(newPath);
                                insertRecord(row_ID, file_path, newPath);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("@TASK", e.toString());
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                // Reached, for example, for a negative position, which passes the size check but
                // fails in get; the loop then goes on to the next position.
                Log.d("@TASK INDEX ISSUE", e.toString());
            }
        }
        return null;
    }

    /**
     * The listener receives the full positions list, including positions that were skipped or
     * whose move failed.
     */
    protected void onMoveFinished(Void result) {
        super.onPostExecute(result);
        dismissProgress();
        listener.onFilesMoved(selectedPositions);
    }


    private void deleteRecord(FilepathEntity entity) {
        FilepathDatabaseDao filepathDao = MyApplication.getDaoSession().getFilepathDatabaseDao();
        if (entity != null) {
            Log.d("PATH DELETE", entity.getFilePath());
        }
        filepathDao.delete(entity);
    }

    /**
     * The row holds the item's row_ID, its path before the move and the path after it.
     */
    private void insertRecord(long row_ID, String file_path, String newPath) {
        FilepathDatabaseDao filepathDao = MyApplication.getDaoSession().getFilepathDatabaseDao();
        filepathDao.insert(new FilepathEntity(row_ID, file_path, newPath));

    }

    /**
     * Returns the first row whose NewPath (where the file was moved) equals file_path, or null when no row matches. Any
     * further matching rows are ignored.
     */
    private FilepathEntity findRecord(String file_path) {
        FilepathDatabaseDao filepathDao = MyApplication.getDaoSession().getFilepathDatabaseDao();
        QueryBuilder<FilepathEntity> query = filepathDao.queryBuilder();
        query.where(FilepathDatabaseDao.Properties.NewPath.eq(file_path));
        List<FilepathEntity> records = query.list();
        FilepathEntity entity = null;
        if (records != null && records.size() > 0) {
            entity = records.get(0);
        }
        if (entity != null) {
            Log.d("Old File Path", entity.getFilePath());
        }
        return entity;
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
            // The checks skip a dead activity, a dialog that was never created, or one the user
            // already closed, since it is cancelable and also closes on an outside touch.
            if (ThemeUtils.isActivityAlive(activity) && progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.log(e.toString());
        }
    }
}
