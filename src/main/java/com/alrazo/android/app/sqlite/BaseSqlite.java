/*
 * Base helper around one SQLite file, ALRAZO.db at schema version 1, holding a single static
 * connection shared by all subclasses. The constructor opens that connection and then calls
 * onStart, so subclass field initializers have not yet run when onStart executes. The table
 * helpers return false, 0 or null instead of querying when the connection is closed.
 */
package com.alrazo.android.app.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseSqlite extends SQLiteOpenHelper {

    private final String TAG = "SQLite";

    /**
     * Static, so opening or closing through any instance affects every instance.
     */
    private static SQLiteDatabase database;
    private static int version = 1;

    protected BaseSqlite(Context context) {
        super(context, "ALRAZO.db", null, version);
        // Assigned before onStart so subclasses can query in it.
        database = getConnection();

        onStart();
    }

    protected abstract void onStart();

    protected SQLiteDatabase getConnection() {
        if (isOpen()) {
            return database;
        }

        SQLiteDatabase connection;
        try
        {
            // Falls back to a read-only connection when a writable one cannot be opened.
            connection = getWritableDatabase();
        }
        catch (SQLiteException e)
        {
            connection = getReadableDatabase();
        }


        return connection;
    }

    protected void closeConnection() {
        if (! isOpen()) {
            return;
        }

        database.close();
        database = null;
    }

    protected boolean isOpen() {
        return database != null && database.isOpen();
    }

    protected boolean isTableExisting(String tableName) {
        if (! isOpen()) {
            return false;
        }


        Cursor cursor = null;
        try {
            // String.valueOf turns a null name into the text null instead of binding null.
            cursor = database.rawQuery("SELECT DISTINCT TBL_NAME FROM SQLITE_MASTER WHERE TBL_NAME = ?", new String[]{String.valueOf(tableName)});
            if (cursor == null) {
                return false;
            }

            if (cursor.getCount() <= 0) {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    protected int clearTable(String tableName) {
        if (! isOpen()) {
            return 0;
        }

        // A null where clause deletes every row; the result is the number of rows deleted.
        return database.delete(tableName, null, null);
    }

    protected Cursor selectAll(String tableName) {
        if (! isOpen()) {
            return null;
        }

        // The caller must close the returned cursor; null means the connection is closed.
        return database.rawQuery("SELECT * FROM " + tableName, null);
    }
}
