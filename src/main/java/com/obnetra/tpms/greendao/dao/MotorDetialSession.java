/*
 * Holds one MotorDetialDao bound to a database and to an identity scope chosen per session. The
 * constructor clones the master's shared config so that initIdentityScope gives this session its
 * own cache without touching other sessions. It then registers the DAO for the MotorDetial class.
 */
package com.obnetra.tpms.greendao.dao;

import com.obnetra.tpms.bean.MotorDetial;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class MotorDetialSession extends AbstractDaoSession {

    private final DaoConfig motorDetialDaoConfig;

    private final MotorDetialDao motorDetialDao;

    public MotorDetialSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> configMap) {
        super(db);

        // configMap must contain MotorDetialDao's config, which DaoMaster's constructor registers;
        // otherwise get returns null and clone throws.
        motorDetialDaoConfig = configMap.get(MotorDetialDao.class).clone();
        motorDetialDaoConfig.initIdentityScope(type);

        motorDetialDao = new MotorDetialDao(motorDetialDaoConfig, this);

        registerDao(MotorDetial.class, motorDetialDao);
    }
    
    public MotorDetialDao getMotorDetialDao() {
        return motorDetialDao;
    }

}
