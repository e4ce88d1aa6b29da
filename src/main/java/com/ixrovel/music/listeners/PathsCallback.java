/*
 * Callback that receives a list of loaded path strings.
 */
package com.ixrovel.music.listeners;

import java.util.List;

public interface PathsCallback {
    public void onPathsLoaded(List<String> paths);
}
