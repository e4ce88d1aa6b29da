package com.ixrovel.music.videoplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ixrovel.themelibrary.dbstorage.DeletedFilesStore;
import com.ixrovel.themelibrary.ui.LoadingDialog;
import com.velvodor.fenster.model.RootHelper;

import java.io.File;
import java.util.List;

/**
 * Deletes the videos of one folder (extras PATH, BUCKET_ID; POS is handed back) behind a loading
 * dialog, then returns RESULT_OK with POS to the folder list.
 */
public class DeleteVideoFileProgress extends Activity {

    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra("PATH");
        final String bucketId = getIntent().getStringExtra("BUCKET_ID");
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new DeleteTask(path, bucketId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class DeleteTask extends AsyncTask<Void, Void, Integer> {
        private final String path;
        private final String bucketId;

        DeleteTask(String path, String bucketId) {
            this.path = path;
            this.bucketId = bucketId;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Only the videos directly in the folder, hidden ones included; other files stay.
            List<String> paths = RootHelper.getVideoFilesPathList(path, true);
            DeletedFilesStore deletedFiles = new DeletedFilesStore(getApplicationContext());
            int deleted = 0;
            for (String p : paths) {
                if (new File(p).delete()) {
                    deletedFiles.addPath(p);
                    deleted++;
                }
            }
            if (bucketId != null) {
                getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media.BUCKET_ID + " = ?", new String[]{bucketId});
            }
            return deleted;
        }

        @Override
        protected void onPostExecute(Integer deleted) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), deleted + " video(s) have been deleted.", Toast.LENGTH_SHORT).show();
            Intent data = new Intent();
            data.putExtra("POS", getIntent().getIntExtra("POS", -1));
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
