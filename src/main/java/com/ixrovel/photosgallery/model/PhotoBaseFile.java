/*
 * Serializable media record that Gson fills from JSON, with a nested FileInfo holding pixel size,
 * byte size, a start and end time, and a media type. FileInfo defines value equality and a
 * matching hash, so two records with the same measurements compare equal; the outer record also
 * carries a counter and a hidden flag.
 */
package com.ixrovel.photosgallery.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhotoBaseFile implements Serializable {

  private static final long serialVersionUID = 1L;

  @SerializedName("file_info")
  FileInfo fileInfo;

 @SerializedName("count")
  int count;

  protected boolean hidden;

  public PhotoBaseFile() {
    super();
  }

  public FileInfo getFileInfo() {
    return fileInfo;
  }

  public void setFileInfo(FileInfo fileInfo) {
    this.fileInfo = fileInfo;
  }

  public static class FileInfo implements Serializable {
    int width;
    int height;
    long size;
    long startTime;
    long endTime;
    int mediaType;

    public FileInfo(int width, int height, long size, int mediaType) {
      this.width = width;
      this.height = height;
      this.size = size;
      this.mediaType = mediaType;
    }

    @Override public boolean equals(Object anotherInstance) {
      if (!(anotherInstance instanceof FileInfo)) {
        return false;
      }
      FileInfo fileInfo = (FileInfo) anotherInstance;
      return (fileInfo.width == this.width && fileInfo.height == this.height
          && fileInfo.size == this.size && fileInfo.endTime == this.endTime
          && fileInfo.startTime == this.startTime);
    }

    /**
     * Uses only fields that equals compares, so equal objects always hash alike; mediaType is in
     * neither. Example: width 100, height 50, size 10, times 0 gives 370 + (150 ^ 21 = 131) = 501,
     * then 501 ^ 13 = 504.
     */
    @Override public int hashCode() {
      return (int) ((37L * size + ((width + height) ^ 0x15) + (endTime + startTime)) ^ 0xdL);
    }
  }

  public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }

  public void incrementCount() {
    this.count++;
  }
}
