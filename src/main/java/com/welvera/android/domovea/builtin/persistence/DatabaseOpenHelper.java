/*
 * Creates and versions the local SQLite database through Android's SQLiteOpenHelper, which calls
 * onCreate for a new database and onUpgrade when the stored version is below VERSION. onCreate
 * builds every table in its current layout and then runs each DAO class's index statement list
 * through execMultiSQL. onUpgrade chains the step migrations in ascending order, and each step
 * first clears the stored configuration version of every server row before adding columns or
 * creating tables. hasColumn lets later steps skip columns that an earlier step or the create path
 * already added. A schema change made only in onCreate reaches existing installs only with a new
 * step and a higher VERSION.
 */
package com.welvera.android.domovea.builtin.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvera.android.domovea.builtin.persistence.dao.ConfigurationApplicationTable;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTable;
import com.welvera.android.domovea.builtin.persistence.dao.GroupChildTable;
import com.welvera.android.domovea.builtin.persistence.dao.MeasureEnergyHistoryTable;
import com.welvera.android.domovea.builtin.persistence.dao.MeasureHistoryTable;
import com.welvera.android.domovea.builtin.persistence.dao.PresetTable;
import com.welvera.android.domovea.builtin.persistence.dao.ProfilePropertiesTable;
import com.welvera.android.domovea.builtin.persistence.dao.ServerTable;
import com.welvera.android.domovea.builtin.persistence.dao.SubscriptionHistoryTable;
import com.welvera.android.domovea.builtin.persistence.dao.TariffTable;
import com.welvera.android.domovea.builtin.persistence.dao.UserTable;

import java.util.List;

/**
 * Helper class that allows to do version by version migration of the application data
 *
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    /**
     * Name of the database file that SQLiteOpenHelper opens or creates; changing it would start a
     * new, empty database instead of upgrading the existing one.
     */
    private static final String NAME = "DomoveaDB";
    /**
     * Target schema version: raising it makes SQLiteOpenHelper call onUpgrade with the stored
     * version as oldVersion, so each increase needs a matching block in onUpgrade and a migration
     * method.
     */
    private static final int VERSION = 7;

    /**
     * Default Constructor
     *
     * @param context -
     */
    public DatabaseOpenHelper(Context context) {
        // A null cursor factory makes the database return the default cursor type for queries such
        // as the one in hasColumn.
        super(context, NAME, null, VERSION);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Creates the full version-7 schema in one go; none of the migrate methods run for a new
        // database, so every column they add must also appear here.
        db.execSQL("CREATE TABLE configuration_application (last_local_server INTEGER, last_distant_server INTEGER, favorite_server INTEGER, id INTEGER PRIMARY KEY, language TEXT, preferred_font_size INTEGER, server_switch_mode INTEGER, sorting_mode INTEGER, theme_name TEXT, search_filter INTEGER)");
        db.execSQL("CREATE TABLE data_object (fk_server_id INTEGER, id INTEGER PRIMARY KEY, cam_still_image_stream TEXT, cam_pulse_button_urn TEXT, cam_mjpeg_stream TEXT, cam_media_type TEXT, cam_light_urn TEXT, cam_jump_delay NUMERIC, cam_is_zoom NUMERIC, cam_is_tilt NUMERIC, cam_is_preset_enabled NUMERIC, cam_is_pan NUMERIC, cam_is_door_open NUMERIC, cam_display_pulse_button NUMERIC, cam_display_light_button NUMERIC, cam_camera_password TEXT, cam_camera_login TEXT, cam_bell_urn TEXT, dev_urn TEXT, dev_metadata NONE, dev_is_excluded_from_group_commands NUMERIC, rights INTEGER, object_name TEXT, object_normalized_name TEXT, icon_path TEXT, is_visible NUMERIC, object_description TEXT, object_id TEXT, object_type INTEGER, data_object_type INTEGER, menu_order INTEGER, menu_rank INTEGER, camera_order INTEGER, sequence_order INTEGER, device_order INTEGER, unique_id TEXT, group_custom_order TEXT, group_background_path TEXT, group_object_id TEXT)");
        db.execSQL("CREATE TABLE group_child (data_object_id INTEGER, parent_id INTEGER, child_order INTEGER)");
        db.execSQL("CREATE TABLE preset (camera_id INTEGER, id INTEGER PRIMARY KEY, preset_id INTEGER, preset_name TEXT, preview_path TEXT, rank INTEGER)");
        // The server table holds the two summer-time periods (suffix 1 and 2), the version strings
        // the migrations and reload logic touch, and the house_configuration_version that
        // forceConfigurationReloadRequest clears.
        db.execSQL("CREATE TABLE server (default_group INTEGER, root_group INTEGER, favorite_root INTEGER, house_status INTEGER, temperature_sensor INTEGER, default_thermostat INTEGER, id INTEGER PRIMARY KEY, camera_url TEXT, currency_symbol TEXT, first_connection_date TIMESTAMP, friendly_name TEXT, host_name TEXT, house_configuration_version TEXT, is_local_server NUMERIC, is_online NUMERIC, last_connection_date TIMESTAMP, last_data_update TIMESTAMP, latitude TEXT, longitude TEXT, netbios_name TEXT, ordering INTEGER, remote_access NUMERIC, server_date TIMESTAMP, server_guid TEXT, server_urn TEXT, server_version INTEGER, web_service_version TEXT, search_filter INTEGER, fk_user INTEGER, summer_year_1 TEXT, summer_start_date_1 TIMESTAMP, summer_end_date_1 TIMESTAMP, summer_delta_1 INTEGER, summer_year_2 TEXT, summer_start_date_2 TIMESTAMP, summer_end_date_2 TIMESTAMP, summer_delta_2 INTEGER, profile_id INTEGER, os TEXT, custom_config_version TEXT, tariff_version TEXT, default_weatherstation INTEGER, measure_version TEXT)");
        db.execSQL("CREATE TABLE user (last_connected_server INTEGER, id INTEGER PRIMARY KEY, auto_connection NUMERIC, is_valid NUMERIC, last_connection_date TIMESTAMP, save_password NUMERIC, user_mail TEXT, user_name TEXT, user_password TEXT)");
        // Each measure_history row carries year, month and day plus 24 hourly value columns h0 to
        // h23, followed by matching h0_min to h23_min and h0_max to h23_max sets and the
        // absolute_day column that the later migrations check for.
        db.execSQL("CREATE TABLE measure_history (id INTEGER PRIMARY KEY, fk_server_id INTEGER, device_urn TEXT, device_property_id INTEGER, device_property_type INTEGER, year INTEGER, month INTEGER,day INTEGER,min REAL,max REAL,h0 REAL,h1 REAL,h2 REAL,h3 REAL,h4 REAL,h5 REAL,h6 REAL,h7 REAL,h8 REAL,h9 REAL,h10 REAL,h11 REAL,h12 REAL,h13 REAL,h14 REAL,h15 REAL,h16 REAL,h17 REAL,h18 REAL,h19 REAL,h20 REAL,h21 REAL,h22 REAL,h23 REAL,h0_min REAL,h1_min REAL,h2_min REAL,h3_min REAL,h4_min REAL,h5_min REAL,h6_min REAL,h7_min REAL,h8_min REAL,h9_min REAL,h10_min REAL,h11_min REAL,h12_min REAL,h13_min REAL,h14_min REAL,h15_min REAL,h16_min REAL,h17_min REAL,h18_min REAL,h19_min REAL,h20_min REAL,h21_min REAL,h22_min REAL,h23_min REAL,h0_max REAL,h1_max REAL,h2_max REAL,h3_max REAL,h4_max REAL,h5_max REAL,h6_max REAL,h7_max REAL,h8_max REAL,h9_max REAL,h10_max REAL,h11_max REAL,h12_max REAL,h13_max REAL,h14_max REAL,h15_max REAL,h16_max REAL,h17_max REAL,h18_max REAL,h19_max REAL,h20_max REAL,h21_max REAL,h22_max REAL,h23_max REAL,temporary INTEGER,file_id INTEGER,day_year INTEGER,absolute_day INTEGER)");
        db.execSQL("CREATE TABLE profile_properties (server_id INTEGER, id INTEGER PRIMARY KEY, key INTEGER, value TEXT)");
        db.execSQL("CREATE TABLE tariff (id INTEGER PRIMARY KEY, tariff_id INTEGER, label TEXT, cost REAL, fk_server_id INTEGER, version TEXT, device_tariff_id INTEGER)");
        db.execSQL("CREATE TABLE subscription (id INTEGER PRIMARY KEY, fk_server_id INTEGER, subscription_type INTEGER, type_id INTEGER, tarif_id INTEGER,tariffYearChanged INTEGER,tariffMonthChanged INTEGER,tariffDayChanged INTEGER,tariffSecondSinceMidnightChanged INTEGER,tariffSecondSinceMidnightEnd INTEGER,cost REAL,day_year INTEGER,subscription_id INTEGER)");
        // Same per-day layout as measure_history, but with 24 cost_hN columns in place of the min
        // and max sets, plus daily totals and two raw data columns.
        db.execSQL("CREATE TABLE measure_energy_history (id INTEGER PRIMARY KEY, fk_server_id INTEGER, device_urn TEXT, device_property_id INTEGER, device_property_type INTEGER, year INTEGER, month INTEGER,day INTEGER,h0 REAL,h1 REAL,h2 REAL,h3 REAL,h4 REAL,h5 REAL,h6 REAL,h7 REAL,h8 REAL,h9 REAL,h10 REAL,h11 REAL,h12 REAL,h13 REAL,h14 REAL,h15 REAL,h16 REAL,h17 REAL,h18 REAL,h19 REAL,h20 REAL,h21 REAL,h22 REAL,h23 REAL,cost_h0 REAL,cost_h1 REAL,cost_h2 REAL,cost_h3 REAL,cost_h4 REAL,cost_h5 REAL,cost_h6 REAL,cost_h7 REAL,cost_h8 REAL,cost_h9 REAL,cost_h10 REAL,cost_h11 REAL,cost_h12 REAL,cost_h13 REAL,cost_h14 REAL,cost_h15 REAL,cost_h16 REAL,cost_h17 REAL,cost_h18 REAL,cost_h19 REAL,cost_h20 REAL,cost_h21 REAL,cost_h22 REAL,cost_h23 REAL,cost_per_day REAL,consump_per_day REAL,temporary INTEGER,file_id INTEGER,day_year INTEGER,tariff_id INTEGER,raw_consumption_data NONE,raw_cost_data NONE,absolute_day INTEGER)");

        // Runs after every CREATE TABLE above, so each index list refers to a table that already
        // exists.
        execMultiSQL(ConfigurationApplicationTable.CREATE_INDEXES, db);
        execMultiSQL(DataObjectTable.CREATE_INDEXES, db);
        execMultiSQL(GroupChildTable.CREATE_INDEXES, db);
        execMultiSQL(PresetTable.CREATE_INDEXES, db);
        execMultiSQL(ServerTable.CREATE_INDEXES, db);
        execMultiSQL(UserTable.CREATE_INDEXES, db);
        execMultiSQL(MeasureHistoryTable.CREATE_INDEXES, db);
        execMultiSQL(ProfilePropertiesTable.CREATE_INDEXES, db);
        execMultiSQL(TariffTable.CREATE_INDEXES, db);
        execMultiSQL(SubscriptionHistoryTable.CREATE_INDEXES, db);
        execMultiSQL(MeasureEnergyHistoryTable.CREATE_INDEXES, db);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each test uses oldVersion <= k rather than equality, so the steps cascade: a database at
        // version 3 opened with VERSION 7 skips the first two blocks and runs migrate3to4,
        // migrate4to5, migrate5to6 and migrate6to7 in that order.
        if (oldVersion <= 1 && newVersion > 1) {
            migrate1to2(db);
        }
        if (oldVersion <= 2 && newVersion > 2) {
            migrate2to3(db);
        }
        if (oldVersion <= 3 && newVersion > 3) {
            migrate3to4(db);
        }
        if (oldVersion <= 4 && newVersion > 4) {
            migrate4to5(db);
        }
        if (oldVersion <= 5 && newVersion > 5) {
            migrate5to6(db);
        }
        // The last block must end at VERSION; SQLiteOpenHelper runs the whole upgrade in one
        // transaction and stores the new version only if no statement throws.
        if (oldVersion <= 6 && newVersion > 6) {
            migrate6to7(db);
        }
    }

    /**
     * Migrate from version 1 to 2
     *
     * @param db the data base
     */
    private void migrate1to2(SQLiteDatabase db) {
        //Force configuration to be reloaded
        db.execSQL(forceConfigurationReloadRequest());

        //Add server URN
        db.execSQL("ALTER TABLE server ADD COLUMN server_urn TEXT");
    }

    /**
     * Migrate from version 2 to 3
     *
     * @param db the data base
     */
    private void migrate2to3(SQLiteDatabase db) {
        //Force configuration to be reloaded
        db.execSQL(forceConfigurationReloadRequest());

        // SQLite's ALTER TABLE adds one column per statement, so each summer-time column needs its
        // own call; added columns go to the end of the table, so an upgraded server table has a
        // different column order than one built by onCreate.
        db.execSQL("ALTER TABLE server ADD COLUMN summer_year_1 TEXT");
        db.execSQL("ALTER TABLE server ADD COLUMN summer_start_date_1 TIMESTAMP");
        db.execSQL("ALTER TABLE server ADD COLUMN summer_end_date_1 TIMESTAMP");
        db.execSQL("ALTER TABLE server ADD COLUMN summer_delta_1 INTEGER");
        db.execSQL("ALTER TABLE server ADD COLUMN summer_year_2 TEXT");
        db.execSQL("ALTER TABLE server ADD COLUMN summer_start_date_2 TIMESTAMP");
        db.execSQL("ALTER TABLE server ADD COLUMN summer_end_date_2 TIMESTAMP");
        db.execSQL("ALTER TABLE server ADD COLUMN summer_delta_2 INTEGER");

    }

    /**
     * Migrate from version 3 to 4
     *
     * @param db the data base
     */
    private void migrate3to4(SQLiteDatabase db) {
        //Force configuration to be reloaded
        db.execSQL(forceConfigurationReloadRequest());

        // Like every ALTER here, this appends the column at the end of the table, so code reading
        // data_object has to look columns up by name, not by position.
        db.execSQL("ALTER TABLE data_object ADD COLUMN menu_rank INTEGER");

        db.execSQL("ALTER TABLE data_object ADD COLUMN menu_order INTEGER");


        // First creation of measure_history, in the same layout used by onCreate; rows stored
        // while at version 4 are later discarded when migrate4to5 drops and recreates the table.
        db.execSQL("CREATE TABLE measure_history (id INTEGER PRIMARY KEY, fk_server_id INTEGER, device_urn TEXT, device_property_id INTEGER, device_property_type INTEGER, year INTEGER, month INTEGER,day INTEGER,min REAL,max REAL,h0 REAL,h1 REAL,h2 REAL,h3 REAL,h4 REAL,h5 REAL,h6 REAL,h7 REAL,h8 REAL,h9 REAL,h10 REAL,h11 REAL,h12 REAL,h13 REAL,h14 REAL,h15 REAL,h16 REAL,h17 REAL,h18 REAL,h19 REAL,h20 REAL,h21 REAL,h22 REAL,h23 REAL,h0_min REAL,h1_min REAL,h2_min REAL,h3_min REAL,h4_min REAL,h5_min REAL,h6_min REAL,h7_min REAL,h8_min REAL,h9_min REAL,h10_min REAL,h11_min REAL,h12_min REAL,h13_min REAL,h14_min REAL,h15_min REAL,h16_min REAL,h17_min REAL,h18_min REAL,h19_min REAL,h20_min REAL,h21_min REAL,h22_min REAL,h23_min REAL,h0_max REAL,h1_max REAL,h2_max REAL,h3_max REAL,h4_max REAL,h5_max REAL,h6_max REAL,h7_max REAL,h8_max REAL,h9_max REAL,h10_max REAL,h11_max REAL,h12_max REAL,h13_max REAL,h14_max REAL,h15_max REAL,h16_max REAL,h17_max REAL,h18_max REAL,h19_max REAL,h20_max REAL,h21_max REAL,h22_max REAL,h23_max REAL,temporary INTEGER,file_id INTEGER,day_year INTEGER,absolute_day INTEGER)");
        // The indexes are created right after the table, since the index statements need the table
        // to exist.
        execMultiSQL(MeasureHistoryTable.CREATE_INDEXES, db);

    }

    /**
     * Migrate from version 4 to 5
     *
     * @param db the data base
     */
    private void migrate4to5(SQLiteDatabase db) {
        //Force configuration to be reloaded
        db.execSQL(forceConfigurationReloadRequest());

        //Update table data_object
        db.execSQL("ALTER TABLE data_object ADD COLUMN camera_order INTEGER");
        db.execSQL("ALTER TABLE data_object ADD COLUMN device_order INTEGER");
        db.execSQL("ALTER TABLE data_object ADD COLUMN sequence_order INTEGER");

        //Update table MEASURE_HISTORY
        execMultiSQL(MeasureHistoryTable.DROP_INDEXES, db);
        // Index drops run before the table drop, while the table still exists; IF EXISTS keeps
        // this line from failing when the table is missing.
        db.execSQL("DROP TABLE IF EXISTS measure_history");
        // Recreated with absolute_day already present, so a database that passes through this step
        // gets true from the hasColumn checks in migrate5to6 and migrate6to7 and skips their
        // ALTER.
        db.execSQL("CREATE TABLE measure_history (id INTEGER PRIMARY KEY, fk_server_id INTEGER, device_urn TEXT, device_property_id INTEGER, device_property_type INTEGER, year INTEGER, month INTEGER,day INTEGER,min REAL,max REAL,h0 REAL,h1 REAL,h2 REAL,h3 REAL,h4 REAL,h5 REAL,h6 REAL,h7 REAL,h8 REAL,h9 REAL,h10 REAL,h11 REAL,h12 REAL,h13 REAL,h14 REAL,h15 REAL,h16 REAL,h17 REAL,h18 REAL,h19 REAL,h20 REAL,h21 REAL,h22 REAL,h23 REAL,h0_min REAL,h1_min REAL,h2_min REAL,h3_min REAL,h4_min REAL,h5_min REAL,h6_min REAL,h7_min REAL,h8_min REAL,h9_min REAL,h10_min REAL,h11_min REAL,h12_min REAL,h13_min REAL,h14_min REAL,h15_min REAL,h16_min REAL,h17_min REAL,h18_min REAL,h19_min REAL,h20_min REAL,h21_min REAL,h22_min REAL,h23_min REAL,h0_max REAL,h1_max REAL,h2_max REAL,h3_max REAL,h4_max REAL,h5_max REAL,h6_max REAL,h7_max REAL,h8_max REAL,h9_max REAL,h10_max REAL,h11_max REAL,h12_max REAL,h13_max REAL,h14_max REAL,h15_max REAL,h16_max REAL,h17_max REAL,h18_max REAL,h19_max REAL,h20_max REAL,h21_max REAL,h22_max REAL,h23_max REAL,temporary INTEGER,file_id INTEGER,day_year INTEGER,absolute_day INTEGER)");
        execMultiSQL(MeasureHistoryTable.CREATE_INDEXES, db);

        //Update table server
        db.execSQL("ALTER TABLE server ADD COLUMN profile_id INTEGER");

        //Update table data_object
        db.execSQL("ALTER TABLE data_object ADD COLUMN unique_id INTEGER");
        db.execSQL("ALTER TABLE data_object ADD COLUMN group_custom_order INTEGER");

        // Same definition as in onCreate; it is created only here, so a database that skips this
        // step (stored version 5 or later) never runs this statement.
        db.execSQL("CREATE TABLE profile_properties (server_id INTEGER, id INTEGER PRIMARY KEY, key INTEGER, value TEXT)");
    }

    /**
     * Migrate from version 5 to 6
     *
     * @param db the data base
     */
    private void migrate5to6(SQLiteDatabase db) {
        //Force configuration to be reloaded
        db.execSQL(forceConfigurationReloadRequest());

        //Update table data_object
        db.execSQL("ALTER TABLE data_object ADD COLUMN group_background_path TEXT");

        db.execSQL("ALTER TABLE data_object ADD COLUMN group_object_id TEXT");

        //Update table server
        db.execSQL("ALTER TABLE server ADD COLUMN os TEXT");

        db.execSQL("ALTER TABLE server ADD COLUMN custom_config_version TEXT");

        // The tariff, subscription and energy history tables are first created in this step, each
        // followed at once by its DAO's index statements.
        db.execSQL("CREATE TABLE tariff (id INTEGER PRIMARY KEY, tariff_id INTEGER, label TEXT, cost REAL, fk_server_id INTEGER, version TEXT, device_tariff_id INTEGER)");
        execMultiSQL(TariffTable.CREATE_INDEXES, db);

        db.execSQL("CREATE TABLE subscription (id INTEGER PRIMARY KEY, fk_server_id INTEGER, subscription_type INTEGER, type_id INTEGER, tarif_id INTEGER,tariffYearChanged INTEGER,tariffMonthChanged INTEGER,tariffDayChanged INTEGER,tariffSecondSinceMidnightChanged INTEGER,tariffSecondSinceMidnightEnd INTEGER,cost REAL,day_year INTEGER,subscription_id INTEGER)");
        execMultiSQL(SubscriptionHistoryTable.CREATE_INDEXES, db);

        db.execSQL("CREATE TABLE measure_energy_history (id INTEGER PRIMARY KEY, fk_server_id INTEGER, device_urn TEXT, device_property_id INTEGER, device_property_type INTEGER, year INTEGER, month INTEGER,day INTEGER,h0 REAL,h1 REAL,h2 REAL,h3 REAL,h4 REAL,h5 REAL,h6 REAL,h7 REAL,h8 REAL,h9 REAL,h10 REAL,h11 REAL,h12 REAL,h13 REAL,h14 REAL,h15 REAL,h16 REAL,h17 REAL,h18 REAL,h19 REAL,h20 REAL,h21 REAL,h22 REAL,h23 REAL,cost_h0 REAL,cost_h1 REAL,cost_h2 REAL,cost_h3 REAL,cost_h4 REAL,cost_h5 REAL,cost_h6 REAL,cost_h7 REAL,cost_h8 REAL,cost_h9 REAL,cost_h10 REAL,cost_h11 REAL,cost_h12 REAL,cost_h13 REAL,cost_h14 REAL,cost_h15 REAL,cost_h16 REAL,cost_h17 REAL,cost_h18 REAL,cost_h19 REAL,cost_h20 REAL,cost_h21 REAL,cost_h22 REAL,cost_h23 REAL,cost_per_day REAL,consump_per_day REAL,temporary INTEGER,file_id INTEGER,day_year INTEGER,tariff_id INTEGER,raw_consumption_data NONE,raw_cost_data NONE,absolute_day INTEGER)");
        execMultiSQL(MeasureEnergyHistoryTable.CREATE_INDEXES, db);

        //Update table MEASURE_HISTORY
        if (!hasColumn(db, "measure_history", "absolute_day")) {
            // Guarded because the column may already exist, for example in a database upgraded
            // from version 4 whose measure_history was recreated with absolute_day; without the
            // check SQLite would reject a duplicate column.
            db.execSQL("ALTER TABLE measure_history ADD COLUMN absolute_day ");
        }
        // Indexes are rebuilt after the column check, so each index statement runs against a table
        // that has absolute_day.
        execMultiSQL(MeasureHistoryTable.DROP_INDEXES, db);
        execMultiSQL(MeasureHistoryTable.CREATE_INDEXES, db);
        //Update table server
        db.execSQL("ALTER TABLE server ADD COLUMN default_weatherstation INTEGER");

        // Unlike absolute_day, these server columns are added without a hasColumn check, so the
        // step expects them not to exist yet.
        db.execSQL("ALTER TABLE server ADD COLUMN measure_version TEXT");
    }

    /**
     * Migrate from version 6 to 7
     *
     * @param db the data base
     */
    private void migrate6to7(SQLiteDatabase db) {
        //Force configuration to be reloaded
        db.execSQL(forceConfigurationReloadRequest());
        //Update table MEASURE_HISTORY
        if (!hasColumn(db, "measure_history", "absolute_day")) {
            // The same guard as in migrate5to6: a database upgraded from version 5 or earlier runs
            // both steps, but the column is added only once.
            db.execSQL("ALTER TABLE measure_history ADD COLUMN absolute_day INTEGER ");
        }
        // The measure_history indexes are dropped and recreated again, after the column check,
        // exactly as in migrate5to6.
        execMultiSQL(MeasureHistoryTable.DROP_INDEXES, db);
        execMultiSQL(MeasureHistoryTable.CREATE_INDEXES, db);
        //Update table server
        if (!hasColumn(db, "server", "tariff_version")) {
            // tariff_version is guarded like absolute_day, so this step does not fail on a server
            // table that already has the column.
            db.execSQL("ALTER TABLE server ADD COLUMN tariff_version TEXT");
        }
    }

    /**
     * Tells whether the given table already has the given column.
     */
    private boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            // The index of the "name" field is looked up once, before the loop, and reused for
            // every row.
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if (column.equals(cursor.getString(nameIndex))) {
                    // Returning from inside the try still runs the finally block, so the cursor is
                    // closed on the match path too.
                    return true;
                }
            }
            return false;
        } finally {
            // Closes the cursor on every exit, including when a cursor call throws.
            cursor.close();
        }
    }

    /**
     * The UPDATE has no WHERE clause, so it nulls house_configuration_version on every server row;
     * on an empty table it changes nothing. Every migrate method runs it first.
     */
    private String forceConfigurationReloadRequest() {
        return "UPDATE server SET house_configuration_version = null";
    }

    /**
     * Runs the statements one at a time in list order; an empty list does nothing. The first
     * execSQL that throws stops the loop, and inside onCreate or onUpgrade that exception undoes
     * the whole transaction.
     */
    private void execMultiSQL(List<String> requestList, SQLiteDatabase db) {
        for (String request : requestList) {
            db.execSQL(request);
        }
    }
}
