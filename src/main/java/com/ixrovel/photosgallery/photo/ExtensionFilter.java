/*
 * Accepts a file name only when it ends with a dot followed by one of the video extensions from
 * MediaFileScanner, so a directory listing keeps only video files.
 */
package com.ixrovel.photosgallery.photo;

import java.io.File;
import java.io.FilenameFilter;

public class ExtensionFilter implements FilenameFilter {

    private final String[] extensions;

    public ExtensionFilter()
    {
        extensions = MediaFileScanner.VIDEO_EXTENSIONS;
    }

    @Override
    public boolean accept(File dir, String name) {
        boolean ret = false;
        for (int i = 0; i < extensions.length; i++) {
            // The match is case-sensitive, and the added dot stops a name that merely ends in the
            // extension letters from matching.
            if (name.endsWith("." + extensions[i])) {
                ret = true;
                break;
            }
        }
        return ret;

    }
}
