/*
 * Robolectric tests that write rows through the table helpers into the database from
 * DatabaseManager and read them back: servers, energy days split by tariff, tariff change history,
 * measure days, and an upgrade from schema version 6. The @Before method initialises the
 * DatabaseManager singleton and opens the database; the @After method closes it. The upgrade test
 * closes and reopens it midway so the open helper sees the lowered version.
 */
package com.welvera.android.domovea.builtin.persistence.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.builtin.bo.AggregateMeasureEnergy;
import com.welvera.android.domovea.builtin.bo.DailyMeasureEnergyHistory;
import com.welvera.android.domovea.builtin.bo.MeasureEnergyHistory;
import com.welvera.android.domovea.builtin.bo.MeasureHistory;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.bo.SubscriptionHistory;
import com.welvera.android.domovea.builtin.persistence.DatabaseManager;
import com.welvera.android.domovea.builtin.persistence.DatabaseOpenHelper;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * What the services store in DomoveaDB comes back as they stored it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRoundTripTest {

    private SQLiteDatabase db;

    @Before
    public void openDatabase() {
        // The singleton must be initialised with an open helper before getInstance can open the
        // database.
        DatabaseManager.initializeInstance(new DatabaseOpenHelper(RuntimeEnvironment.getApplication()));
        db = DatabaseManager.getInstance().openDatabase();
    }

    @After
    public void closeDatabase() {
        DatabaseManager.getInstance().closeDatabase();
    }

    @Test
    public void serversKeepUnsetValuesUnsetAndAreFoundByTheirKeys() {
        Server neverConnected = new Server();
        neverConnected.friendlyName = "HOUSE";
        neverConnected.localServer = true;
        // The lookups below use neverConnected.id, so insert is expected to fill in the generated
        // id.
        ServerTable.insert(db, neverConnected);

        Server connected = new Server();
        connected.friendlyName = "HOUSE";
        connected.localServer = false;
        connected.lastConnectionDate = new Date(1000L);
        connected.online = Boolean.TRUE;
        connected.fkDefaultGroup = 4;
        ServerTable.insert(db, connected);

        Server read = ServerTable.getById(db, neverConnected.id);
        // Date, Boolean and Integer fields left unset come back as null, not as 0, false or epoch.
        assertNull(read.lastConnectionDate);
        assertNull(read.online);
        assertNull(read.fkDefaultGroup);
        assertTrue(read.localServer);

        // Both servers are named HOUSE; the false flag selects the non-local one.
        assertEquals(connected.id, ServerTable.getByFriendlyName(db, "HOUSE", false, null).id);
        // No local server has a connection date, so asking for the most recent local server gives
        // null.
        assertNull(ServerTable.getMostRecent(db, true));
        Server recent = ServerTable.getMostRecent(db, false);
        assertEquals(Integer.valueOf(4), recent.fkDefaultGroup);
        assertEquals(1000L, recent.lastConnectionDate.getTime());

        // cleanGroups clears the stored default group of that server.
        ServerTable.cleanGroups(db, connected.id);
        assertNull(ServerTable.getById(db, connected.id).fkDefaultGroup);
    }

    /**
     * One day's record for one tariff and file: a value at hour 0 and at hour 10, with a cost only
     * at hour 0, one tenth of its value.
     */
    private static MeasureEnergyHistory energy(int tariffId, int fileId, boolean temporary, double h0, double h10) {
        MeasureEnergyHistory history = new MeasureEnergyHistory();
        history.fkServerId = 1;
        history.deviceUrn = "urn:meter";
        history.type = MeasureHistoryType.ELECTRICAL_CONSUMPTION;
        history.year = 2014;
        history.month = Calendar.FEBRUARY;
        history.day = 3;
        history.tariffId = tariffId;
        history.fileId = fileId;
        history.temporary = temporary;
        // The position is given in seconds since midnight, so 10 * 3600 lands in hour 10 (read
        // back as h10).
        history.addHourValue(0, h0);
        history.addHourCost(0, h0 / 10);
        history.addHourValue(10 * 3600, h10);
        history.consumpPerDay = h0 + h10;
        history.costPerDay = h0 / 10;
        return history;
    }

    @Test
    public void energyDaysAddUpTheirTariffs() {
        // Same day and meter, two tariffs: tariff 1 from file 8, final, with 2 and 3; tariff 2
        // from file 9, temporary, with 5 and 7.
        MeasureEnergyHistoryTable.save(db, energy(1, 8, false, 2, 3));
        MeasureEnergyHistoryTable.save(db, energy(2, 9, true, 5, 7));
        Calendar day = Calendar.getInstance();
        day.set(2014, Calendar.FEBRUARY, 3, 9, 30);

        DailyMeasureEnergyHistory all = MeasureEnergyHistoryTable.get(db, 1, "urn:meter",
                MeasureHistoryType.ELECTRICAL_CONSUMPTION, day);
        // Without a tariff filter the rows add up: h0 = 2 + 5 = 7, h10 = 3 + 7 = 10, consumption 5
        // + 12 = 17. h5 stays null because no row has it, and the day is temporary because one row
        // is.
        assertEquals(7, all.h0, 0);
        assertEquals(10, all.h10, 0);
        assertNull(all.h5);
        assertEquals(17, all.consumpPerDay, 0);
        assertTrue(all.temporary);

        DailyMeasureEnergyHistory second = MeasureEnergyHistoryTable.get(db, 1, "urn:meter",
                MeasureHistoryType.ELECTRICAL_CONSUMPTION, day, new int[] { 2 });
        assertEquals(5, second.h0, 0);

        AggregateMeasureEnergy partial = MeasureEnergyHistoryTable.getPartialAggregateHistory(db, 1,
                Collections.singletonList("urn:meter"), MeasureHistoryType.ELECTRICAL_CONSUMPTION, day, null);
        // Expected 7 is the hour-0 values 2 + 5 without hour 10, which lies after 9:30; cost 0.2 +
        // 0.5 = 0.7, compared with a tolerance for double rounding.
        assertEquals(7, partial.consumption, 0);
        assertEquals(0.7, partial.cost, 1e-9);

        // The per-server list holds only file 8, the non-temporary file; the full list also holds
        // the temporary file 9.
        assertEquals(Collections.singletonList(8), MeasureEnergyHistoryTable.getFileIdList(db, 1));
        assertEquals(2, MeasureEnergyHistoryTable.getAllFileIdList(db, 1).size());
        // Deleting file 9 drops the tariff-2 row, so h0 falls back to 2.
        MeasureEnergyHistoryTable.deleteByFile(db, 1, 9);
        assertEquals(2, MeasureEnergyHistoryTable.get(db, 1, "urn:meter",
                MeasureHistoryType.ELECTRICAL_CONSUMPTION, day).h0, 0);
    }

    /**
     * One tariff change of subscription 3, placed by day of year and seconds since midnight.
     */
    private static SubscriptionHistory subscription(int dayOfYear, int second, int tariffId) {
        SubscriptionHistory history = new SubscriptionHistory();
        history.fkServerId = 1;
        history.subscriptionId = 3;
        history.year = 2014;
        history.dayOfYear = dayOfYear;
        history.secondSinceMidnight = second;
        history.tarifId = tariffId;
        return history;
    }

    @Test
    public void theTariffInForceIsTheLastChangeBeforeTheDay() {
        // Changes: day 10 tariff 1, day 20 at 01:00 tariff 2, day 20 at 00:00 tariff 4, day 30
        // tariff 5. Day 20's two changes are inserted out of time order.
        SubscriptionHistoryTable.save(db, subscription(10, 0, 1));
        SubscriptionHistoryTable.save(db, subscription(20, 3600, 2));
        SubscriptionHistoryTable.save(db, subscription(20, 0, 4));
        SubscriptionHistoryTable.save(db, subscription(30, 0, 5));

        // Only changes before the given day count, the latest winning. Day 25 gives tariff 2, the
        // later change on day 20; day 20 gives tariff 1; day 10 has nothing earlier, so null; a
        // far later day gives tariff 5.
        assertEquals(2, SubscriptionHistoryTable.getLastBySubscription(db, 1, 3, 2014, 25).tarifId);
        assertEquals(1, SubscriptionHistoryTable.getLastBySubscription(db, 1, 3, 2014, 20).tarifId);
        assertNull(SubscriptionHistoryTable.getLastBySubscription(db, 1, 3, 2014, 10));
        assertEquals(5, SubscriptionHistoryTable.getLastBySubscription(db, 1, 3, 9999, 365).tarifId);
        // The full history is ordered by time, not by insertion: index 1 is day 20 at 00:00
        // (tariff 4), index 2 is day 20 at 01:00 (tariff 2).
        assertEquals(Arrays.asList(4, 2), Arrays.asList(SubscriptionHistoryTable.get(db, 1, 3).get(1).tarifId,
                SubscriptionHistoryTable.get(db, 1, 3).get(2).tarifId));
    }

    @Test
    public void aMeasureDayIsReplacedNotDuplicated() {
        MeasureHistory first = new MeasureHistory();
        first.fkServerId = 1;
        first.deviceUrn = "urn:sensor";
        first.type = MeasureHistoryType.TEMPERATURE;
        first.year = 2014;
        first.month = Calendar.MARCH;
        first.day = 1;
        first.setHourValue(8, 19.5);
        MeasureHistoryTable.saveOrUpdate(db, first);

        first.temporary = false;
        // The second save adds a min and max for hour 9 and marks the day final; saveOrUpdate must
        // update the existing day, not add one.
        first.setHourValue(9, 18.0, 21.0);
        MeasureHistoryTable.saveOrUpdate(db, first);

        Calendar begin = Calendar.getInstance();
        begin.set(2014, Calendar.FEBRUARY, 27);
        Calendar end = Calendar.getInstance();
        end.set(2014, Calendar.MARCH, 2);
        // A range around 1 March finds a single row, so the second save replaced the first.
        assertEquals(1, MeasureHistoryTable.get(db, 1, "urn:sensor", MeasureHistoryType.TEMPERATURE, begin, end).size());
        end.set(2014, Calendar.MARCH, 1);
        MeasureHistory read = MeasureHistoryTable.get(db, 1, "urn:sensor", MeasureHistoryType.TEMPERATURE, end);
        // Hour 8 from the first save survives the update alongside hour 9 and the cleared
        // temporary flag.
        assertEquals(19.5, read.getHourValue(8).fixed, 0);
        assertEquals(21.0, read.getHourValue(9).max, 0);
        assertFalse(read.temporary);
    }

    @Test
    public void aVersion6DatabaseIsUpgradedKeepingItsServers() {
        // as installed at version 6: measure_history has absolute_day, server has no tariff_version
        db.execSQL("DROP TABLE server");
        db.execSQL("CREATE TABLE server (id INTEGER PRIMARY KEY, house_configuration_version TEXT, friendly_name TEXT)");
        db.execSQL("INSERT INTO server (id, friendly_name) VALUES (1, 'HOUSE')");
        db.setVersion(6);
        // Closed so the next openDatabase goes through the open helper again and sees version 6.
        DatabaseManager.getInstance().closeDatabase();

        db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("SELECT friendly_name, tariff_version FROM server", null);
        assertTrue(cursor.moveToNext());
        assertEquals("HOUSE", cursor.getString(0));
        cursor.close();
    }
}
