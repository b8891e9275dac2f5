/*
 * Base for table access: each subclass names its table and maps entities to ContentValues and back
 * from cursor rows. This class creates the _id table, adds missing columns and indexes, and runs
 * insert, update, delete and queries through the shared DB instance. Its createTable() makes only
 * the _id column; subclasses extend it with addColumn calls, so an existing table gains new
 * columns without losing rows.
 */
package by.evmetia.tsd.data.database.dao;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import by.evmetia.tsd.data.database.DB;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteCursor;
import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Таблица сущностей T: строки с ключом _id
 */
public abstract class BaseDao<T> {

    /**
     * Условие выборки из частей, соединённых AND, и их аргументов
     */
    public static class SelectionBuilder {
        private final StringBuilder selection = new StringBuilder();
        private final List<String> args = new ArrayList<>();

        // аргумент null не добавляется: часть без "?"
        public SelectionBuilder and(String part, Object arg) {
            // Parts are parenthesised and joined by AND; e.g. and("a = ?", 1) then and("b = ?", 2)
            // gives "(a = ?) AND (b = ?)" with args ["1", "2"].
            if (selection.length() > 0) selection.append(" AND ");
            selection.append('(').append(part).append(')');
            if (arg != null) args.add(String.valueOf(arg));
            return this;
        }

        public String selection() {
            // Null rather than an empty string, so a query with no parts selects every row.
            return selection.length() == 0 ? null : selection.toString();
        }

        public String[] selectionArgs() {
            // Null when no arguments were added, which query() accepts for a selection without
            // placeholders.
            return args.isEmpty() ? null : args.toArray(new String[0]);
        }
    }

    private final String tableName;

    protected BaseDao(String tableName) {
        this.tableName = tableName;
    }

    protected abstract ContentValues contentValuesFromEntity(T entity);

    protected abstract T entityFromCursor(SQLiteCursor cursor, long offset);

    public String tableName() {
        return tableName;
    }

    protected SQLiteDatabase database() {
        return DB.getInstance().getDatabase();
    }

    public DB.ExecResult createTable() {
        return DB.getInstance().exec(String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT)", tableName));
    }

    /**
     * Добавить колонку, если её ещё нет; defaultValue null - без значения по умолчанию
     */
    protected DB.ExecResult addColumn(String name, String type, String defaultValue) {
        // Reads the table's current columns; if one matches the name, ignoring case, an empty
        // success result is returned and nothing is altered.
        SQLiteCursor cursor = database().rawQuery(String.format("PRAGMA table_info(%s)", tableName), null);
        try {
            while (cursor.moveToNext())
                if (name.equalsIgnoreCase(cursor.getString("name", "")))
                    return new DB.ExecResult();
        } finally {
            // Runs on the early return above too, so the cursor is closed on every path.
            cursor.close();
        }
        String sql = String.format("ALTER TABLE %s ADD COLUMN %s %s", tableName, name, type);
        if (defaultValue != null)
            sql += " DEFAULT " + DatabaseUtils.sqlEscapeString(defaultValue);
        return DB.getInstance().exec(sql);
    }

    protected DB.ExecResult createUniqueIndex(String name, String[] columns) {
        // The index name is the table and name joined by an underscore, e.g. goods_barcode for
        // table goods.
        return DB.getInstance().exec(String.format("CREATE UNIQUE INDEX IF NOT EXISTS %s_%s ON %s (%s)",
                tableName, name, tableName, String.join(", ", columns)));
    }

    protected DB.ExecResult createIndex(String name, String column) {
        return DB.getInstance().exec(String.format("CREATE INDEX IF NOT EXISTS %s_%s ON %s (%s)",
                tableName, name, tableName, column));
    }

    // вставить строку; возвращает её _id, или -1, если строка не вставлена
    public long insert(T entity, int conflictAlgorithm) {
        // conflictAlgorithm is one of SQLiteDatabase's CONFLICT_ constants; with CONFLICT_IGNORE a
        // row that breaks a unique index is skipped and -1 returned.
        return database().insertWithOnConflict(tableName, null, contentValuesFromEntity(entity), conflictAlgorithm);
    }

    public int update(T entity, long id) {
        // Every mapped column is overwritten from the entity; returns the number of rows changed,
        // 0 if no row has this id.
        return database().update(tableName, contentValuesFromEntity(entity), "_id = ?", new String[]{String.valueOf(id)});
    }

    public int delete(long id) {
        return database().delete(tableName, "_id = ?", new String[]{String.valueOf(id)});
    }

    public T getEntityById(long id) {
        return getEntity("_id = ?", new String[]{String.valueOf(id)});
    }

    // первая строка по условию; null, если её нет
    protected T getEntity(String selection, String[] selectionArgs) {
        List<T> list = getEntities(selection, selectionArgs, null, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    // строки по условию; пустой список, если их нет
    public List<T> getEntities(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        List<T> list = new ArrayList<>();
        SQLiteCursor cursor = database().query(tableName, null, selection, selectionArgs, groupBy, having, orderBy);
        try {
            while (cursor.moveToNext()) {
                // Rows the subclass maps to null are dropped, so the list can be shorter than the
                // cursor.
                T entity = entityFromCursor(cursor, cursor.getPosition());
                if (entity != null) list.add(entity);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
