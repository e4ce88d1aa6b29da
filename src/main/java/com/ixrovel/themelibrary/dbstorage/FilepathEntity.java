/*
 * A mutable row holder with a nullable Long id and two path strings; the DAO reads and writes it
 * through the getters and setters.
 */
package com.ixrovel.themelibrary.dbstorage;

/**
 * Row of the moved-file table: filePath is where the video was before it was locked, newPath is
 * where it was moved to (inside the private folder).
 */
public class FilepathEntity {

    /**
     * Null until the row is inserted; the DAO then sets the assigned row id.
     */
    private Long id;
    private String filePath;
    private String newPath;

    /**
     * The no-argument constructor leaves all three fields null.
     */
    public FilepathEntity() {
    }

    public FilepathEntity(Long id, String filePath, String newPath) {
        this.id = id;
        this.filePath = filePath;
        this.newPath = newPath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getNewPath() {
        return newPath;
    }

    public void setNewPath(String newPath) {
        this.newPath = newPath;
    }
}
