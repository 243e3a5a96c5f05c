/*
 * Keeps string key/value pairs for one game and user in a SQLite table and offers the operations
 * of web localStorage. The constructor only works out the table name. init must run before any
 * other call, because it opens the helper and creates the table. destroy closes the helper and
 * sets it to null, so data calls throw until init runs again. All instances share one database
 * file, whose helper creates nothing itself; each instance adds its own table on init.
 */
package com.example.littleGame.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * A game's localStorage for one user: one table per game and user in a shared database. Keys keep
 * the order they were first set in; setting an existing key again keeps its place.
 */
public class LocalStorage {
    private static final String DATABASE_NAME = "localstorage.db";
    private static final int DATABASE_VERSION = 1;

    private Context mContext;
    private final String tableName;
    private SQLiteOpenHelper mHelper;

    /**
     * Example: gameId "g-1" and userId "u.2" give the table name ls_g_1_u_2, because every
     * character outside letters, digits and underscore becomes an underscore.
     */
    public LocalStorage(Context context, String gameId, String userId) {
        mContext = context;
        // Table names cannot be SQL parameters, so the ids are reduced to safe characters.
        tableName = ("ls_" + gameId + "_" + userId).replaceAll("[^A-Za-z0-9_]", "_");
    }

    public void init() {
        mHelper = new SQLiteOpenHelper(mContext.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // IF NOT EXISTS lets init run again without losing earlier data. The UNIQUE key keeps one
        // row per key, and the autoincrement id records first-set order for getKey.
        mHelper.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS \"" + tableName + "\" ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "key TEXT NOT NULL UNIQUE, "
                + "value TEXT)");
    }

    public void destroy() {
        if (mHelper != null) {
            mHelper.close();
            mHelper = null;
        }
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setItem(String key, String value) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("value", value);
        // Updating first lets an existing key keep its row and id, and so its place in key order.
        // Only when no row matched is a row inserted, and it takes the next id.
        if (db.update(quotedTable(), values, "key = ?", new String[]{key}) == 0) {
            values.put("key", key);
            db.insert(quotedTable(), null, values);
        }
    }

    public String getItem(String key) {
        SQLiteStatement statement = mHelper.getReadableDatabase()
                .compileStatement("SELECT value FROM " + quotedTable() + " WHERE key = ?");
        try {
            statement.bindString(1, key);
            // When no row matches, simpleQueryForString throws SQLiteDoneException, which is
            // turned into null for a missing key.
            return statement.simpleQueryForString();
        } catch (SQLiteDoneException e) {
            return null;
        } finally {
            statement.close();
        }
    }

    public void removeItem(String key) {
        mHelper.getWritableDatabase().delete(quotedTable(), "key = ?", new String[]{key});
    }

    public void clear() {
        mHelper.getWritableDatabase().delete(quotedTable(), null, null);
    }

    /**
     * The i-th key in insertion order, or null when there is none.
     */
    public String getKey(int i) {
        // Without this check SQLite would treat a negative OFFSET as zero and return the first
        // key.
        if (i < 0) {
            return null;
        }
        SQLiteStatement statement = mHelper.getReadableDatabase()
                .compileStatement("SELECT key FROM " + quotedTable() + " ORDER BY id LIMIT 1 OFFSET ?");
        try {
            statement.bindLong(1, i);
            return statement.simpleQueryForString();
        } catch (SQLiteDoneException e) {
            return null;
        } finally {
            statement.close();
        }
    }

    public int getLength() {
        // queryNumEntries counts rows as a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(mHelper.getReadableDatabase(), quotedTable());
    }

    private String quotedTable() {
        return "\"" + tableName + "\"";
    }
}
