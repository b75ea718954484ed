/*
 * Round-trips MotorDetial rows through the greenDAO session from DaoSessionManager, keyed by sn.
 * The test makes two inserts, queries by sn, updates a row, loads it fresh and deletes it, leaving
 * the other row in place.
 */
package com.obnetra.tpms.greendao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.greendao.dao.MotorDetialDao;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VehicleStoreTest {

    @Test
    public void savesFindsUpdatesAndDeletesAVehicleBySn() {
        MotorDetialDao dao = DaoSessionManager.getInstance().getDaoSession().getMotorDetialDao();
        // The rear values are 250 kPa, .2 and .15; the last of these reads back as getMinPercentR.
        MotorDetial car = new MotorDetial("SN12345678", 4, "Car", "FreeGo", "6AAAA", "6BBBB", "6CCCC", "6DDDD",
                240, .25f, .25f, 250, .2f, .15f, 80);
        dao.insertOrReplace(car);
        dao.insertOrReplace(new MotorDetial("SN0000000B", 2, "Motor", "61111", "62222"));

        List<MotorDetial> found = dao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq("SN12345678")).list();
        assertEquals(1, found.size());
        MotorDetial row = found.get(0);
        assertEquals("6CCCC", row.getRearLeft());
        assertEquals(250, row.getRearStand());
        assertEquals(.15f, row.getMinPercentR(), 0f);

        row.setNickName("Family car");
        row.setHasVoice(true);
        dao.update(row);
        // detachAll empties greenDAO's identity scope, so load reads the row from the database
        // instead of returning the object just updated.
        dao.detachAll();
        MotorDetial reread = dao.load("SN12345678");
        assertEquals("Family car", reread.getNickName());
        assertTrue(reread.isHasVoice());

        dao.delete(reread);
        List<MotorDetial> left = dao.queryBuilder().build().list();
        assertEquals(1, left.size());
        assertEquals("SN0000000B", left.get(0).getSn());
    }
}
