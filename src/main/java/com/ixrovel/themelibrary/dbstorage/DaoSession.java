/*
 * Wraps one database with a FilepathDatabaseDao built from a private copy of the master's config,
 * so each session has its own identity scope; clear empties that scope.
 */
package com.ixrovel.themelibrary.dbstorage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAO of the FILEDB schema (greenDAO generator layout).
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig filepathDatabaseDaoConfig;

    private final FilepathDatabaseDao filepathDatabaseDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so the identity scopes of different sessions don't share cached
        // entities.
        filepathDatabaseDaoConfig = daoConfigMap.get(FilepathDatabaseDao.class).clone();
        filepathDatabaseDaoConfig.initIdentityScope(type);

        filepathDatabaseDao = new FilepathDatabaseDao(filepathDatabaseDaoConfig, this);

        // Registering by entity class lets the session's generic methods, such as insert(entity),
        // find this DAO.
        registerDao(FilepathEntity.class, filepathDatabaseDao);
    }

    public void clear() {
        filepathDatabaseDaoConfig.clearIdentityScope();
    }

    public FilepathDatabaseDao getFilepathDatabaseDao() {
        return filepathDatabaseDao;
    }
}
