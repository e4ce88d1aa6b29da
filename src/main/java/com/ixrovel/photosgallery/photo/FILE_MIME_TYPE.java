/*
 * Media kinds that pick the scan filter and the loader type.
 */
package com.ixrovel.photosgallery.photo;

public enum FILE_MIME_TYPE {
    VIDEO, IMAGE, AUDIO
}
