/*
 * Accepts file names that end in one of eight audio extensions, for use with File.list or
 * File.listFiles.
 */
package com.ixrovel.photosgallery.photo;

import java.io.File;
import java.io.FilenameFilter;

public class AudioFileFilter implements FilenameFilter {
    // list of accepted extensions
    private final String[] extensions = new String[]{"mp3", "wav", "m4a", "aac", "ogg", "flac", "amr", "wma"};

    /**
     * A case-sensitive suffix test on "." plus an extension, as ImageFileFilter does.
     */
    @Override
    public boolean accept(File dir, String name) {
        // The dot is prepended, so a bare name such as "mp3", or one ending in "xmp3", does not
        // match.
        for (String extension : extensions) {
            if (name.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }
}
