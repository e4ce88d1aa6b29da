package com.ixrovel.music.videoplayer;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ggmxp.media.videoplayer.R;
import com.ixrovel.photosgallery.FullScreenPhotos;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;
import com.ixrovel.photosgallery.photo.PhotosFragment;
import com.velvodor.fenster.exoplayer.ExoVideoPlayerActivity;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.model.FileSpecUtils;
import com.velvodor.fenster.model.VideoFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hidden (dot-folder) photos, videos or audio (extra TYPE 0, 1, 2) in the gallery's list. A photo
 * opens full screen; a video or audio file plays in the video player with the others as its queue.
 */
public class HiddenFileActivity extends ToolbarListActivity implements PhotosFragment.MediaSelectionListener {

    private int type;

    public HiddenFileActivity() {
        super("TITLE_NAME");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("TYPE", 0);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, PhotosFragment.newInstance(type)).commit();
        }
    }

    @Override
    public void onSelectionChanged(ArrayList<MediaStoreData> mediaList, int startPosition) {
        if (type == 0) {
            FullScreenPhotos.launch(this, FullScreenPhotos.class, mediaList, startPosition);
            return;
        }
        List<VideoFileInfo> queue = new ArrayList<>();
        for (MediaStoreData media : mediaList) {
            VideoFileInfo video = new VideoFileInfo();
            video.file_path = media.path;
            video.file_name = new File(media.path).getName();
            video.created_time = media.dateModified;
            video.setFileInfo(FileSpecUtils.getInfo(new File(media.path), type == 2
                    ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
            queue.add(video);
        }
        ExoPlayerDataHolder.setVideoList(queue);
        Intent intent = new Intent(this, ExoVideoPlayerActivity.class);
        intent.putExtra("POS", startPosition);
        intent.putExtra("DURATION", 0L);
        startActivity(intent);
    }
}
