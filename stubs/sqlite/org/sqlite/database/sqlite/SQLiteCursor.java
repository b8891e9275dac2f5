/*
 * Stand-in for the SQLite Android bindings (org.sqlite.database), which no registry serves: a
 * Cursor with the getters by column name that this app calls.
 */
package org.sqlite.database.sqlite;

import android.database.Cursor;
import android.database.CursorWrapper;

public class SQLiteCursor extends CursorWrapper {

    public SQLiteCursor(Cursor cursor) {
        super(cursor);
    }

    // a missing column or NULL gives the default
    public String getString(String column, String defaultValue) {
        int index = getColumnIndex(column);
        return index < 0 || isNull(index) ? defaultValue : getString(index);
    }

    public int getInt(String column, int defaultValue) {
        int index = getColumnIndex(column);
        return index < 0 || isNull(index) ? defaultValue : getInt(index);
    }

    public long getLong(String column) {
        return getLong(getColumnIndexOrThrow(column));
    }

    public double getDouble(String column) {
        return getDouble(getColumnIndexOrThrow(column));
    }
}
