/*
 * Opens the SQLite schema at version 3, which holds the MOTOR_DETIAL table, and hands out sessions
 * over it. OpenHelper creates the tables when a database file is first made. DevOpenHelper, on a
 * version change, drops every table and recreates it, so stored rows are lost on upgrade. A
 * DaoMaster wraps an open database and registers MotorDetialDao's config. Each newSession call
 * then builds a MotorDetialSession from that shared config map.
 */
package com.obnetra.tpms.greendao.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 3): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to DatabaseOpenHelper, so raising it triggers onUpgrade on existing databases, which
     * in DevOpenHelper wipes all data.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        MotorDetialDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        MotorDetialDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only on a fresh database, where the table
            // cannot exist yet.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Old rows are discarded rather than migrated. ifExists true keeps the drop from
            // failing when the table is already absent.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's Database interface so both constructors share
        // one path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MotorDetialDao.class);
    }

    public MotorDetialSession newSession() {
        // The Session identity scope caches entities per session, so loading the same SN twice in
        // one session returns the same object.
        return new MotorDetialSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public MotorDetialSession newSession(IdentityScopeType type) {
        return new MotorDetialSession(db, type, daoConfigMap);
    }
   
}
