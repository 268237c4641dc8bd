package com.cyvelin.smartlife.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Singleton that opens the greenDAO sessions: the app's own database (kept open) and the bundled
 * IR code library (DaoHelper.DB_NAME), opened read-only per lookup and closed again by closeDB().
 */
public class DbManager {
    private static final String DB_NAME = "smartlife.db";
    private static volatile DbManager dbManager;

    private Context appContext;
    private DaoSession daoSession;
    private SQLiteDatabase libraryDb;

    public static DbManager getInstance() {
        if (dbManager == null) {
            synchronized (DbManager.class) {
                if (dbManager == null) {
                    dbManager = new DbManager();
                }
            }
        }
        return dbManager;
    }

    private DbManager() {
    }

    /** The app database, created on first use; opened again for a new Application. */
    public synchronized DaoSession getDaoSession(Context context) {
        Context app = context.getApplicationContext();
        if (daoSession == null || appContext != app) {
            appContext = app;
            daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(app, DB_NAME).getWritableDatabase()).newSession();
        }
        return daoSession;
    }

    /**
     * The database file named name in the app's database folder, read-only. DaoHelper.copyDbFile
     * first copies the IR library there from res/raw/ir when it is not there yet.
     */
    public synchronized DaoSession getDaoSessionWithDB(Context context, String name) {
        closeDB();
        DaoHelper.getHelper().copyDbFile(context);
        libraryDb = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return new DaoMaster(libraryDb).newSession();
    }

    /** Closes the database opened by getDaoSessionWithDB. */
    public synchronized void closeDB() {
        if (libraryDb != null) {
            libraryDb.close();
            libraryDb = null;
        }
    }
}
