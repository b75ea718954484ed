/*
 * Maps MotorDetial entities to rows of the MOTOR_DETIAL table, keyed by the SN string. Properties
 * gives each of the 20 columns an ordinal that is also its cursor offset. bindValues uses ordinal
 * plus one as its 1-based statement index. Column order in createTable, Properties, both
 * bindValues methods and both readEntity methods must therefore match. greenDAO's AbstractDao
 * drives writes through bindValues and reads through readKey and readEntity.
 */
package com.obnetra.tpms.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obnetra.tpms.bean.MotorDetial;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MOTOR_DETIAL".
*/
public class MotorDetialDao extends AbstractDao<MotorDetial, String> {

    /**
     * createTable and dropTable spell this name out again in their SQL, so a rename must touch all
     * three places.
     */
    public static final String TABLENAME = "MOTOR_DETIAL";

    /**
     * Properties of entity MotorDetial.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name. The true
         * flag at ordinal 0 makes sn the entity key.
         */
        public final static Property Sn = new Property(0, String.class, "sn", true, "SN");
        /**
         * Properties with primitive types map to NOT NULL columns, while String properties map to
         * nullable TEXT columns.
         */
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property DeviceType = new Property(2, String.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property Front = new Property(4, String.class, "front", false, "FRONT");
        public final static Property Rear = new Property(5, String.class, "rear", false, "REAR");
        public final static Property FrontLeft = new Property(6, String.class, "frontLeft", false, "FRONT_LEFT");
        public final static Property FrontRight = new Property(7, String.class, "frontRight", false, "FRONT_RIGHT");
        public final static Property RearLeft = new Property(8, String.class, "rearLeft", false, "REAR_LEFT");
        public final static Property RearRight = new Property(9, String.class, "rearRight", false, "REAR_RIGHT");
        public final static Property FrontStand = new Property(10, int.class, "frontStand", false, "FRONT_STAND");
        /**
         * The float is stored in a REAL column and read back with getFloat.
         */
        public final static Property MaxPercentF = new Property(11, float.class, "maxPercentF", false, "MAX_PERCENT_F");
        public final static Property MinPercentF = new Property(12, float.class, "minPercentF", false, "MIN_PERCENT_F");
        public final static Property RearStand = new Property(13, int.class, "rearStand", false, "REAR_STAND");
        public final static Property MaxPercentR = new Property(14, float.class, "maxPercentR", false, "MAX_PERCENT_R");
        public final static Property MinPercentR = new Property(15, float.class, "minPercentR", false, "MIN_PERCENT_R");
        public final static Property MaxTemp = new Property(16, int.class, "maxTemp", false, "MAX_TEMP");
        /**
         * The boolean is stored as INTEGER 0 or 1.
         */
        public final static Property HasVoice = new Property(17, boolean.class, "hasVoice", false, "HAS_VOICE");
        public final static Property VoiceName = new Property(18, String.class, "voiceName", false, "VOICE_NAME");
        /**
         * The long is stored as a 64-bit INTEGER.
         */
        public final static Property Synctime = new Property(19, long.class, "synctime", false, "SYNCTIME");
    }


    /**
     * MotorDetialSession builds this DAO with a cloned config that carries the session's identity
     * scope.
     */
    public MotorDetialDao(DaoConfig config, MotorDetialSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the IF NOT EXISTS clause makes the call a no-op on a database
        // that already has the table, instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SN needs the explicit NOT NULL because SQLite otherwise lets a non-integer primary key
        // hold NULL. Primitive-backed columns are NOT NULL, and the other TEXT columns accept
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MOTOR_DETIAL\" (" + //
                "\"SN\" TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 0: sn
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"DEVICE_TYPE\" TEXT," + // 2: deviceType
                "\"NICK_NAME\" TEXT," + // 3: nickName
                "\"FRONT\" TEXT," + // 4: front
                "\"REAR\" TEXT," + // 5: rear
                "\"FRONT_LEFT\" TEXT," + // 6: frontLeft
                "\"FRONT_RIGHT\" TEXT," + // 7: frontRight
                "\"REAR_LEFT\" TEXT," + // 8: rearLeft
                "\"REAR_RIGHT\" TEXT," + // 9: rearRight
                "\"FRONT_STAND\" INTEGER NOT NULL ," + // 10: frontStand
                "\"MAX_PERCENT_F\" REAL NOT NULL ," + // 11: maxPercentF
                "\"MIN_PERCENT_F\" REAL NOT NULL ," + // 12: minPercentF
                "\"REAR_STAND\" INTEGER NOT NULL ," + // 13: rearStand
                "\"MAX_PERCENT_R\" REAL NOT NULL ," + // 14: maxPercentR
                "\"MIN_PERCENT_R\" REAL NOT NULL ," + // 15: minPercentR
                "\"MAX_TEMP\" INTEGER NOT NULL ," + // 16: maxTemp
                "\"HAS_VOICE\" INTEGER NOT NULL ," + // 17: hasVoice
                "\"VOICE_NAME\" TEXT," + // 18: voiceName
                "\"SYNCTIME\" INTEGER NOT NULL );"); // 19: synctime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true lets the drop succeed when the table was never created.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOTOR_DETIAL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MotorDetial entity) {
        // Needed because the statement is reused: a null field skips its bind, so without
        // clearing, the previous entity's value would stay at that index. After clearing, an
        // unbound index is written as NULL.
        stmt.clearBindings();
 
        String sn = entity.getSn();
        // A null sn leaves index 1 unbound, so it is written as NULL, which the SN NOT NULL
        // constraint rejects on insert.
        if (sn != null) {
            // The index is the Properties ordinal plus one. For example, sn (ordinal 0) binds at 1
            // and synctime (ordinal 19) binds at 20.
            stmt.bindString(1, sn);
        }
        // Primitive fields are bound without a null check, widened to long.
        stmt.bindLong(2, entity.getType());
 
        String deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindString(3, deviceType);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }
 
        String front = entity.getFront();
        if (front != null) {
            stmt.bindString(5, front);
        }
 
        String rear = entity.getRear();
        if (rear != null) {
            stmt.bindString(6, rear);
        }
 
        String frontLeft = entity.getFrontLeft();
        if (frontLeft != null) {
            stmt.bindString(7, frontLeft);
        }
 
        String frontRight = entity.getFrontRight();
        if (frontRight != null) {
            stmt.bindString(8, frontRight);
        }
 
        String rearLeft = entity.getRearLeft();
        if (rearLeft != null) {
            stmt.bindString(9, rearLeft);
        }
 
        String rearRight = entity.getRearRight();
        if (rearRight != null) {
            stmt.bindString(10, rearRight);
        }
        stmt.bindLong(11, entity.getFrontStand());
        // The float is widened to double for the REAL column.
        stmt.bindDouble(12, entity.getMaxPercentF());
        stmt.bindDouble(13, entity.getMinPercentF());
        stmt.bindLong(14, entity.getRearStand());
        stmt.bindDouble(15, entity.getMaxPercentR());
        stmt.bindDouble(16, entity.getMinPercentR());
        stmt.bindLong(17, entity.getMaxTemp());
        // readEntity reads this back with getShort(...) != 0, so any non-zero stored value becomes
        // true.
        stmt.bindLong(18, entity.isHasVoice() ? 1L: 0L);
 
        String voiceName = entity.getVoiceName();
        if (voiceName != null) {
            stmt.bindString(19, voiceName);
        }
        stmt.bindLong(20, entity.getSynctime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MotorDetial entity) {
        // Same binding as the DatabaseStatement overload, but for the platform SQLiteStatement.
        // The two must stay identical.
        stmt.clearBindings();
 
        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(1, sn);
        }
        stmt.bindLong(2, entity.getType());
 
        String deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindString(3, deviceType);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }
 
        String front = entity.getFront();
        if (front != null) {
            stmt.bindString(5, front);
        }
 
        String rear = entity.getRear();
        if (rear != null) {
            stmt.bindString(6, rear);
        }
 
        String frontLeft = entity.getFrontLeft();
        if (frontLeft != null) {
            stmt.bindString(7, frontLeft);
        }
 
        String frontRight = entity.getFrontRight();
        if (frontRight != null) {
            stmt.bindString(8, frontRight);
        }
 
        String rearLeft = entity.getRearLeft();
        if (rearLeft != null) {
            stmt.bindString(9, rearLeft);
        }
 
        String rearRight = entity.getRearRight();
        if (rearRight != null) {
            stmt.bindString(10, rearRight);
        }
        stmt.bindLong(11, entity.getFrontStand());
        stmt.bindDouble(12, entity.getMaxPercentF());
        stmt.bindDouble(13, entity.getMinPercentF());
        stmt.bindLong(14, entity.getRearStand());
        stmt.bindDouble(15, entity.getMaxPercentR());
        stmt.bindDouble(16, entity.getMinPercentR());
        stmt.bindLong(17, entity.getMaxTemp());
        stmt.bindLong(18, entity.isHasVoice() ? 1L: 0L);
 
        String voiceName = entity.getVoiceName();
        if (voiceName != null) {
            stmt.bindString(19, voiceName);
        }
        stmt.bindLong(20, entity.getSynctime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so column i is read at offset
        // + i.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MotorDetial readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-arguments constructor, in Properties order. Only the
        // TEXT columns check isNull. For example, with offset 0 and column 17 holding 1, hasVoice
        // is true.
        MotorDetial entity = new MotorDetial( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // sn
            cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // front
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // rear
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // frontLeft
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // frontRight
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // rearLeft
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // rearRight
            cursor.getInt(offset + 10), // frontStand
            cursor.getFloat(offset + 11), // maxPercentF
            cursor.getFloat(offset + 12), // minPercentF
            cursor.getInt(offset + 13), // rearStand
            cursor.getFloat(offset + 14), // maxPercentR
            cursor.getFloat(offset + 15), // minPercentR
            cursor.getInt(offset + 16), // maxTemp
            cursor.getShort(offset + 17) != 0, // hasVoice
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // voiceName
            cursor.getLong(offset + 19) // synctime
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, MotorDetial entity, int offset) {
        // Refreshes an existing entity in place with the same column mapping, so the object that
        // callers and the identity scope hold stays the same.
        entity.setSn(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setDeviceType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFront(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRear(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFrontLeft(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFrontRight(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRearLeft(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRearRight(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFrontStand(cursor.getInt(offset + 10));
        entity.setMaxPercentF(cursor.getFloat(offset + 11));
        entity.setMinPercentF(cursor.getFloat(offset + 12));
        entity.setRearStand(cursor.getInt(offset + 13));
        entity.setMaxPercentR(cursor.getFloat(offset + 14));
        entity.setMinPercentR(cursor.getFloat(offset + 15));
        entity.setMaxTemp(cursor.getInt(offset + 16));
        entity.setHasVoice(cursor.getShort(offset + 17) != 0);
        entity.setVoiceName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setSynctime(cursor.getLong(offset + 19));
    }

    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(MotorDetial entity, long rowId) {
        // The insert row id is not used, because the key is the SN string the entity already
        // carries.
        return entity.getSn();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MotorDetial entity) {
        if(entity != null) {
            return entity.getSn();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MotorDetial entity) {
        // False when sn is unset; such an entity has no key for update or delete.
        return entity.getSn() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows entities loaded through this DAO to be updated and refreshed.
        return true;
    }

}
