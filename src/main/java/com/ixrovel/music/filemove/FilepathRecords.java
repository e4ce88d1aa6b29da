/*
 * Static helpers over the greenDAO table of moved files, each reaching it through the
 * application's shared DAO session. insertRecord adds a row holding an id and two paths,
 * findRecord fetches a row by its NewPath column, and deleteRecord removes a given row.
 */
package com.ixrovel.music.filemove;

import android.util.Log;

import com.velvodor.fenster.activity.MyApplication;
import com.ixrovel.themelibrary.dbstorage.FilepathDatabaseDao;
import com.ixrovel.themelibrary.dbstorage.FilepathEntity;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class FilepathRecords {

    public static void deleteRecord(FilepathEntity entity) {
        FilepathDatabaseDao filepathDao = MyApplication.getDaoSession().getFilepathDatabaseDao();
        // The null check guards only the log line; the entity is handed to delete either way.
        if (entity != null) {
            Log.d("PATH DELETE", entity.getFilePath());
        }
        filepathDao.delete(entity);
    }

    public static void insertRecord(long row_ID, String file_path, String newPath) {
        FilepathDatabaseDao filepathDao = MyApplication.getDaoSession().getFilepathDatabaseDao();
        filepathDao.insert(new FilepathEntity(row_ID, file_path, newPath));

    }

    /**
     * Returns the first row whose NewPath (where the file was moved) equals file_path, or null when none matches. Further
     * matches are ignored.
     */
    public static FilepathEntity findRecord(String file_path) {
        FilepathDatabaseDao filepathDao = MyApplication.getDaoSession().getFilepathDatabaseDao();
        QueryBuilder<FilepathEntity> query = filepathDao.queryBuilder();
        query.where(FilepathDatabaseDao.Properties.NewPath.eq(file_path));
        // list() runs the query at once and loads every match into memory before the first is
        // taken.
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
}
