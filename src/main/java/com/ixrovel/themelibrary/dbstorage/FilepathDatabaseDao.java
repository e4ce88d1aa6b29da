/*
 * Maps FilepathEntity to the FILEPATH_ENTITY table for greenDAO. createTable and dropTable manage
 * the table, and bindValues writes an entity into an insert or update statement. readEntity and
 * readKey read rows back from a cursor, and updateKeyAfterInsert stores the new row id on the
 * entity. Column positions are fixed by Properties and must match in every method.
 */
package com.ixrovel.themelibrary.dbstorage;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FILEPATH_ENTITY" (greenDAO generator layout).
 */
public class FilepathDatabaseDao extends AbstractDao<FilepathEntity, Long> {

    public static final String TABLENAME = "FILEPATH_ENTITY";

    /**
     * Properties of entity FilepathEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are the cursor offsets that readEntity uses; Id maps to the "_id"
         * primary key column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FilePath = new Property(1, String.class, "filePath", false, "FILE_PATH");
        public final static Property NewPath = new Property(2, String.class, "newPath", false, "NEW_PATH");
    }

    public FilepathDatabaseDao(DaoConfig config) {
        super(config);
    }

    public FilepathDatabaseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the row id and assigns a new one when
        // the bound id is null.
        db.execSQL("CREATE TABLE " + constraint + "\"FILEPATH_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FILE_PATH\" TEXT," + // 1: filePath
                "\"NEW_PATH\" TEXT);"); // 2: newPath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILEPATH_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FilepathEntity entity) {
        // Bindings are cleared first because statements are reused. A null field is then left
        // unbound, which SQLite stores as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Statement parameters count from 1, one above the Properties ordinals: id is
            // parameter 1, filePath 2 and newPath 3.
            stmt.bindLong(1, id);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(2, filePath);
        }

        String newPath = entity.getNewPath();
        if (newPath != null) {
            stmt.bindString(3, newPath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FilepathEntity entity) {
        // The platform statement is wrapped so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; with offset 0, column 0 is
        // the id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FilepathEntity readEntity(Cursor cursor, int offset) {
        FilepathEntity entity = new FilepathEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // filePath
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // newPath
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FilepathEntity entity, int offset) {
        // Refills an existing entity in place, with the same null handling as the constructor
        // version.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilePath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNewPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(FilepathEntity entity, long rowId) {
        // An entity inserted with a null id comes out holding the row id SQLite assigned.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FilepathEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FilepathEntity entity) {
        // An entity whose id is null is treated as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO refresh entities in place through the three-argument readEntity.
        return true;
    }
}
