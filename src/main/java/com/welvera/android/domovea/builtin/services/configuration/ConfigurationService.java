/*
 * Contract for preparing the configuration database and for loading or removing a house's
 * configuration in a given SQLite database; loading requires a live connection.
 */
package com.welvera.android.domovea.builtin.services.configuration;

import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.connector.common.Result;
import com.welvera.android.domovea.builtin.services.NotConnectedException;

public interface ConfigurationService {

    void initDatabase();

    Result loadHouseConfiguration(Server house, SQLiteDatabase db) throws NotConnectedException;

    void removeHouseConfiguration(Server house, SQLiteDatabase db);

}
