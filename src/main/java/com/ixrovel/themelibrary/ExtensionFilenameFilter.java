/*
 * Accepts a file name only when it ends with a dot plus one entry of AppConstants.FILE_EXTENSIONS,
 * so "a.mp3" passes if that array holds "mp3".
 */
package com.ixrovel.themelibrary;

import java.io.File;
import java.io.FilenameFilter;

public class ExtensionFilenameFilter implements FilenameFilter {
    private final String[] extensions = AppConstants.FILE_EXTENSIONS;

    @Override
    public boolean accept(File dir, String name) {
        boolean ret = false;
        for (int i = 0; i < extensions.length; i++) {
            if (name.endsWith("." + extensions[i])) {
                ret = true;
                break;
            }
        }
        return ret;
    }

}
