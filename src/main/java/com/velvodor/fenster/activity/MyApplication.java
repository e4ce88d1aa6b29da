/*
 * Sets up process-wide services when the app starts and offers static access to shared state.
 * onCreate stores the instance, connects Bridge to StateSaver for saved state, starts Firebase and
 * Crashlytics, gives the context to PermissionUtils, turns on Firebase Database offline
 * persistence, configures Toasty and opens the greenDAO session. The static getters read fields
 * that onCreate fills, so they return null before it runs or if a step failed. The last played
 * video is cached in memory and loaded on demand from preferences as JSON.
 */
package com.velvodor.fenster.activity;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evernote.android.state.StateSaver;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.livefront.bridge.Bridge;
import com.livefront.bridge.SavedStateHandler;
import com.velvodor.fenster.model.LastPlayedVideoModel;
import com.velvodor.fenster.model.VideoFileInfo;
import com.velvodor.fenster.prefrences.CustomPrefrences;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.themelibrary.dbstorage.DaoMaster;
import com.ixrovel.themelibrary.dbstorage.DaoSession;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Type;

public class MyApplication extends MultiDexApplication {


    /**
     * Set first in onCreate and returned by getAppContext, so it is null until the application
     * object has been created.
     */
    private static MyApplication instance;
    /**
     * Stays null if initDatabase throws, because that exception is swallowed; getDaoSession then
     * returns null.
     */
    private static DaoSession daoSession;

    /**
     * In-memory cache for getLastPlayedVideo, filled either by setLastPlayedVideo or by parsing
     * the stored JSON on first read.
     */
    private static LastPlayedVideoModel lastPlayedVideo;


    public void onCreate() {
        super.onCreate();
        instance = this;


        // Bridge calls these two methods to write and read an object's state; both pass the work
        // to StateSaver.
        Bridge.initialize(getApplicationContext(), new SavedStateHandler() {
            @Override
            public void saveInstanceState(@NonNull Object object, @NonNull Bundle outState) {
                StateSaver.saveInstanceState(object, outState);
            }

            @Override
            public void restoreInstanceState(@NonNull Object object, @Nullable Bundle savedInstanceState) {
                StateSaver.restoreInstanceState(object, savedInstanceState);
            }
        });
        /*
        * Firebase
        * */
        try {
            // Failures here are ignored, so a startup problem in Firebase or Fabric does not stop
            // the rest of onCreate.
            FirebaseApp.initializeApp(instance);
            /*
            * Crashlytics
            * */
            Fabric.with(new Fabric.Builder(MyApplication.this).kits(new Crashlytics()).build());

        } catch (Exception ignored) {
        }

        try {
            // Any exception from this call is reported to Crashlytics with its message instead of
            // being dropped.
            FirebaseApp.initializeApp(instance);

        } catch (Exception e) {
            Crashlytics.logException(new Exception("CUSTOM ERROR RemoteConfig error " + e.getMessage()));

        }

        PermissionUtils.setContext(this);

        enableDatabasePersistence();
        initLibraryConfig();
        initDatabase();


    }

    private void initLibraryConfig() {
        es.dmoral.toasty.Toasty.Config.getInstance().tintIcon(true).setTextSize(14).allowQueue(false).apply();
    }

    /**
     * Firebase accepts setPersistenceEnabled only before the database is first used and throws
     * otherwise; the exception is ignored so startup continues either way.
     */
    private void enableDatabasePersistence() {
        try {
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        } catch (Exception ignored) {
        }
    }



    public static Context getAppContext() {
        return instance;
    }

    /**
     * Returns the cached model when present; otherwise reads the JSON stored under
     * KEY_LAST_PLAYED_VIDEO, parses it with Gson and caches it. When nothing is stored it returns
     * null without caching, so the next call reads preferences again.
     */
    public static LastPlayedVideoModel getLastPlayedVideo() {
        if (lastPlayedVideo != null)
            return lastPlayedVideo;

        else {
            String json = CustomPrefrences.getString(MyApplication.getAppContext(), CustomPrefrences.KEY_LAST_PLAYED_VIDEO);
            if (json != null) {
                Log.e("Json after ", json);
                // A TypeToken subclass keeps the generic argument VideoFileInfo visible to Gson; a
                // plain class literal would lose it at runtime.
                Type type = new TypeToken<LastPlayedVideoModel<VideoFileInfo>>() {
                }.getType();
                lastPlayedVideo = new Gson().fromJson(json, type);
                return lastPlayedVideo;
            }

        }
        return null;
    }

    public static void setLastPlayedVideo(LastPlayedVideoModel videoFileInfo) {
        lastPlayedVideo = videoFileInfo;
    }


    /**
     * Writes currentPosition into the BOOKMARK column of the external MediaStore video row whose
     * _ID equals itemId, e.g. itemId 42 selects the row with _ID "42". Any exception is logged to
     * Crashlytics and not rethrown.
     */
    public static void updateResumePosition(Context context, long currentPosition, long itemId) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Video.Media.BOOKMARK, currentPosition);
            context.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues, MediaStore.Video.Media._ID + "=?", new String[]{itemId + ""});
        } catch (Exception f) {
            Crashlytics.logException(new Throwable("Issue in set resume position", f));


        }

    }


    private void initDatabase() {

        try {
            // Opens or creates the greenDAO database named FILEDB and keeps a single session for
            // the whole process in the static daoSession.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "FILEDB");
            org.greenrobot.greendao.database.Database db = helper.getWritableDb();  // get a writable database
            daoSession = new DaoMaster(db).newSession();
        } catch (Exception ignored) { }

    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

}
