/*
 * Directory-listing filter that accepts only file names ending in a dot plus an image extension
 * from MediaFileScanner.
 */
package com.ixrovel.photosgallery.photo;

import java.io.File;
import java.io.FilenameFilter;

public class ImageFileFilter implements FilenameFilter {
    // list of accepted extensions
    private final String[] extensions = MediaFileScanner.IMAGE_EXTENSIONS;

    @Override
    public boolean accept(File dir, String name) {
        boolean result = false;
        for (int i = 0; i < extensions.length; i++) {
            // The check is case-sensitive: "a.jpg" passes, "a.JPG" does not.
            if (name.endsWith("." + extensions[i])) {
                result = true;
                break;
            }
        }
        return result;
    }
}
