package com.welvera.android.domovea.builtin.persistence;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one database connection between the services and their threads. Every openDatabase must
 * be matched by a closeDatabase; the connection is closed when the last user releases it, so calls
 * may nest (a service opening the database while its caller holds it open).
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private final SQLiteOpenHelper databaseHelper;
    private SQLiteDatabase database;
    private int openCounter = 0;

    private DatabaseManager(SQLiteOpenHelper helper) {
        this.databaseHelper = helper;
    }

    /**
     * Must be called once, with the helper of the application database, before getInstance.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        instance = new DatabaseManager(helper);
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        openCounter++;
        if (openCounter == 1) {
            database = databaseHelper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        openCounter--;
        if (openCounter == 0) {
            database.close();
        }
    }
}
