/*
 * Lazily opens genius_db.db and keeps one MotorDetialSession for the whole process, reached
 * through a holder-class singleton. The first getDaoSession call opens a writable database through
 * DevOpenHelper, which creates or drops and recreates the schema as needed. It then builds the
 * DaoMaster and the session, and later calls return that same session.
 */
package com.obnetra.tpms.greendao.manager;

import android.database.sqlite.SQLiteDatabase;

import com.obnetra.tpms.base.TpmsApplication;
import com.obnetra.tpms.greendao.dao.DaoMaster;
import com.obnetra.tpms.greendao.dao.MotorDetialSession;

public class DaoSessionManager {
    private SQLiteDatabase database;
    private DaoMaster.DevOpenHelper helper;
    private DaoMaster daoMaster;
    private MotorDetialSession daoSession;
    private int schemaVersion;
    private DaoSessionManager() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so the JVM creates the instance
     * once, on demand.
     */
    private static class InstanceHolder {
        static final DaoSessionManager INSTANCE = new DaoSessionManager();
    }

    public static DaoSessionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void initDaos() {
        helper = new DaoMaster.DevOpenHelper(TpmsApplication.getInstance(), "genius_db.db", null);
        database = helper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
        schemaVersion = daoMaster.getSchemaVersion();
    }

    public MotorDetialSession getDaoSession() {
        // daoMaster also serves as the initialized flag.
        if (daoMaster == null) {
            initDaos();
        }
        return daoSession;
    }
}
