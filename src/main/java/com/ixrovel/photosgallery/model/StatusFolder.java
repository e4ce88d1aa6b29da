/*
 * Mutable holder for one folder entry: display title and name, one sample file path, the folder
 * path, and the modified time and item count, both kept as text. MediaFileScanner.getStatusFolder
 * fills it through the setters; modified has a setter but no getter.
 */
package com.ixrovel.photosgallery.model;

public class StatusFolder {

    private String title;
    private String name;
    private String filePath;
    private String modified;
    private String count;
    private String folderPath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

}
