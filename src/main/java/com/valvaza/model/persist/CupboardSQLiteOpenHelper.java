/*
 * Opens the app's SQLite database and has Cupboard build one table per entry class registered when
 * this class loads. Registration has to come before onCreate or onUpgrade run, because both act on
 * every class registered with Cupboard.
 */
package com.valvaza.model.persist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * The local database: one Cupboard table per cached entry type.
 */
public class CupboardSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "valvaza.db";
    private static final int DATABASE_VERSION = 1;

    static {
        // A static initializer runs before any helper can be constructed, so all three classes are
        // known by the time the first database is opened.
        cupboard().register(FeedEntry.class);
        cupboard().register(UserEntry.class);
        cupboard().register(PendingPostEntry.class);
    }

    public CupboardSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        cupboard().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        cupboard().withDatabase(db).upgradeTables();
    }
}
