/*
 * A callback that receives the video categories loaded by CategoryLoader.
 */
package com.ixrovel.music.loaders;

import com.google.api.services.youtube.model.VideoCategory;

import java.util.List;

public interface CategoryListener {

    void onLoadVideoCategory(List<VideoCategory> categories);

}
