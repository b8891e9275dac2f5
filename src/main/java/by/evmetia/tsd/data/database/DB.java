/*
 * Holds the single application database. open() creates the parent folder, opens or creates the
 * SQLite file, stores it as the shared instance, then lets each DAO create or extend its table.
 * Static helpers and DAOs reach the file through getInstance(), which returns null until open()
 * has run. exec() turns SQL errors into an ExecResult instead of throwing.
 */
package by.evmetia.tsd.data.database;

import android.content.Context;
import android.database.SQLException;

import by.evmetia.tsd.data.database.dao.DocumentDao;
import by.evmetia.tsd.data.database.dao.DocumentDetailDao;
import by.evmetia.tsd.data.database.dao.GoodsDao;
import by.evmetia.tsd.data.database.dao.LotDao;
import by.evmetia.tsd.data.database.dao.ScannedLotDao;
import by.evmetia.tsd.data.database.dao.VopDao;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * База данных приложения
 */
public class DB {

    /**
     * Результат выполнения команды: result - успех, error - текст ошибки
     */
    public static class ExecResult {
        /**
         * Starts true, so a result that never hits an error reports success.
         */
        public boolean result = true;
        public String error;
    }

    private static DB sInstance;

    private final SQLiteDatabase database;

    private DB(SQLiteDatabase database) {
        this.database = database;
    }

    public static synchronized DB getInstance() {
        return sInstance;
    }

    /**
     * Открыть базу с этим именем и создать или дополнить её таблицы
     */
    public static synchronized void open(Context context, String name) {
        context.getDatabasePath(name).getParentFile().mkdirs();
        // Must be assigned before the createTable calls below, since each DAO reaches the database
        // through getInstance().
        sInstance = new DB(SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name).getPath()));
        new VopDao().createTable();
        new GoodsDao().createTable();
        new LotDao().createTable();
        new DocumentDao().createTable();
        new DocumentDetailDao().createTable();
        new ScannedLotDao().createTable();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public static boolean inTransaction() {
        return getInstance().database.inTransaction();
    }

    public static void endTransaction() {
        getInstance().database.endTransaction();
    }

    public ExecResult exec(String sql) {
        ExecResult result = new ExecResult();
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            result.result = false;
            result.error = e.getMessage();
        }
        return result;
    }
}
