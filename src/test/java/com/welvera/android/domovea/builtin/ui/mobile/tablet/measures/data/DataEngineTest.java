package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseArray;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.doorphoneserver.ZoiperDoorphoneService;
import com.welvera.android.domovea.builtin.persistence.DatabaseManager;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTable;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.Period;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.data.dto.ChartDetail;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.data.dto.DailyChartDetail;
import com.welvera.android.domovea.builtin.utils.UnitEnum;
import com.welvera.open.client.standin.HouseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;

/**
 * The columns the measure charts draw, from the kitchen temperature history of the stand-in home
 * server: one per hour of a day, one per day of a week, one per month of a year.
 */
@RunWith(RobolectricTestRunner.class)
public class DataEngineTest {

    /**
     * Kept so the Manager service can be destroyed after each test.
     */
    private ServiceController<Manager> controller;
    private DataEngine engine;
    private DataObject sensor;
    private HistoryService history;

    @Before
    public void connect() throws Exception {
        // Resets the server before anything connects, so the test sees a fresh house.
        HouseServer.reset();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks wifi as connected in the shadow connectivity manager, so the code under test sees
        // a network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Registers the doorphone service's binder with the shadow application, so a bindService
        // call for that component is answered with it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ZoiperDoorphoneService.class),
                Robolectric.buildService(ZoiperDoorphoneService.class).create().get().onBind(null));
        controller = Robolectric.buildService(Manager.class).create();
        Manager manager = controller.get();
        // The server record created here supplies the id the device lookup below is scoped to.
        Server server = manager.getBusinessService(ServerService.class).createServer("127.0.0.1", "HOMESERVER", "HOMESERVER", null, null, new Date(), true);
        manager.getBusinessService(ConnectionService.class).openConnection(server, null, null);
        // closeDatabase in the finally block pairs with this openDatabase even if the lookup
        // throws.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            sensor = DataObjectTable.getByUrn(db, "urn:house:dev:temp-kitchen", DataObjectTypeEnum.DEVICE, server.id);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        history = manager.getBusinessService(HistoryService.class);
        engine = new DataEngine(MeasureHistoryType.TEMPERATURE, history);
    }

    @After
    public void disconnect() {
        // Destroying the controller ends the Manager service before the server is reset.
        controller.destroy();
        HouseServer.reset();
    }

    @Test
    public void columnsPerHourPerDayAndPerMonth() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A day period on yesterday gives one column per hour, keyed 0 to 23.
        SparseArray<ChartDetail> hours = engine.prepareDayDetailMap(UnitEnum.CELSIUS, sensor, new Period(yesterday, MeasureZoomMode.MEASURE_ZOOM_MODE_DAY));
        assertEquals(24, hours.size());
        // Reads the hour 12 value straight from the history service for the same day; the column
        // at key 12 must carry it.
        Double noon = history.getHistory(MeasureHistoryType.TEMPERATURE, UnitEnum.CELSIUS, (Device) sensor, yesterday).getHourValue(12).fixed;
        assertEquals(noon, hours.get(12).value);
        // a fixed hour value is its min and max too, which its range bar is drawn from
        assertEquals(noon, hours.get(12).min);
        assertEquals(noon, hours.get(12).max);

        // the server keeps the last 4 days: the 3 first columns of the last 7 days are empty
        Calendar today = Calendar.getInstance();
        // The last seven days end today, so key i is 6 - i days ago: keys 0 to 2 are six, five and
        // four days ago.
        SparseArray<ChartDetail> days = engine.preparePeriodDetailMap(UnitEnum.CELSIUS, sensor, new Period(today, MeasureZoomMode.MEASURE_ZOOM_MODE_7DAYS));
        assertEquals(7, days.size());
        double lowest = Double.MAX_VALUE;
        double highest = -Double.MAX_VALUE;
        for (int i = 0; i < 7; i++) {
            DailyChartDetail day = (DailyChartDetail) days.get(i);
            assertEquals(i < 3, day.isEmpty());
            if (i >= 3) {
                assertTrue(day.min <= day.value && day.value <= day.max);
                // dailyAverage is the midpoint of the day's min and max, and the visible bounds
                // equal those min and max.
                assertEquals((day.min + day.max) / 2, day.dailyAverage, 1e-9);
                assertEquals(day.min, day.visibleMin);
                assertEquals(day.max, day.visibleMax);
                // Key i falls in this month when today's day of month exceeds 6 - i. On the 3rd,
                // for example, only keys 4, 5 and 6 count (the 1st, 2nd and 3rd), and key 6 always
                // counts.
                if (today.get(Calendar.DAY_OF_MONTH) > 6 - i) {
                    // a day of this month
                    lowest = Math.min(lowest, day.min);
                    // lowest and highest collect this month's daily bounds, which the year's
                    // column for this month must match.
                    highest = Math.max(highest, day.max);
                }
            }
        }

        // a week across the new year after a leap year has its 31 December too
        Calendar newYearsEve = Calendar.getInstance();
        // 2024-12-31 is a Tuesday, so its Monday-to-Sunday week runs from 30 December to 5 January
        // and spans two years, yet still gives 7 columns.
        newYearsEve.setTime(new SimpleDateFormat("yyyy-MM-dd").parse("2024-12-31"));
        assertEquals(7, engine.preparePeriodDetailMap(UnitEnum.CELSIUS, sensor, new Period(newYearsEve, MeasureZoomMode.MEASURE_ZOOM_MODE_WEEK)).size());

        SparseArray<ChartDetail> months = engine.prepareYearDetailMap(UnitEnum.CELSIUS, sensor, new Period(today, MeasureZoomMode.MEASURE_ZOOM_MODE_YEAR));
        assertEquals(12, months.size());
        // Month columns are keyed by Calendar.MONTH, 0 being January.
        ChartDetail thisMonth = months.get(today.get(Calendar.MONTH));
        // Only the last four days hold data, so the month's extremes equal those of its daily
        // columns gathered above.
        assertEquals(lowest, thisMonth.min, 1e-9);
        assertEquals(highest, thisMonth.max, 1e-9);
        // The month six away is outside the four days the server keeps, so its column has a null
        // value.
        assertNull(months.get((today.get(Calendar.MONTH) + 6) % 12).value);
    }
}
