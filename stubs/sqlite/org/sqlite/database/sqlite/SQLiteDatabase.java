/*
 * Stand-in for the SQLite Android bindings (org.sqlite.database), which no registry serves: the
 * members this app calls, over the platform's android.database.sqlite.
 */
package org.sqlite.database.sqlite;

import android.content.ContentValues;

/**
 * Queries run on the platform's own SQLite, unlike the real bindings, which bundle their own
 * SQLite build; cursors come back wrapped as SQLiteCursor.
 */
public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static SQLiteDatabase openOrCreateDatabase(String path) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
    }

    public SQLiteCursor query(String table, String[] columns, String selection, String[] selectionArgs,
                              String groupBy, String having, String orderBy) {
        return new SQLiteCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public SQLiteCursor rawQuery(String sql, String[] selectionArgs) {
        return new SQLiteCursor(db.rawQuery(sql, selectionArgs));
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public void endTransaction() {
        db.endTransaction();
    }
}
