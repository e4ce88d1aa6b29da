/*
 * Stores a record pairing a video's original path with its path in the app's private folder, and
 * finds that record only by the private path. Looking up the original path gives null, and after
 * the record is deleted the private path finds nothing either.
 */
package com.ixrovel.music.filemove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixrovel.themelibrary.dbstorage.FilepathEntity;
import com.ixrovel.themelibrary.dbstorage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilepathRecordsTest {

    @Test
    public void lockedVideoIsFoundByItsPrivatePathAndGivesBackItsOriginalPath() {
        String privatePath = StoragePaths.getPrivateFolder(RuntimeEnvironment.getApplication()) + "/clip.mp4";
        FilepathRecords.insertRecord(7, "/storage/Movies/clip.mp4", privatePath);

        FilepathEntity record = FilepathRecords.findRecord(privatePath);
        assertEquals("/storage/Movies/clip.mp4", record.getFilePath());
        assertNull(FilepathRecords.findRecord("/storage/Movies/clip.mp4"));

        FilepathRecords.deleteRecord(record);
        assertNull(FilepathRecords.findRecord(privatePath));
    }
}
