package com.ixrovel.music.loaders;

import com.google.api.a.a.a.aa;

import java.util.List;

/**
 * CategoryLoader never passes null to this method.
 */
public interface CategoryListener {

    void onLoadVideoCategory(List<aa> categories);

}
