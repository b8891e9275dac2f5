/*
 * Converts BatchEntity objects to and from rows of the batch table and looks batches up by
 * barcode. contentValuesFromEntity and entityFromCursor are the conversion hooks overriding
 * BaseDao, and getListByBarcode calls entityFromCursor for each row. createTable builds the base
 * table, adds each column and then a unique index, stopping at the first failing step. Reading a
 * row also loads its supplier through AnaDao, so every row read costs a second lookup.
 */
package by.evmetia.tsd.data.database.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import by.brivenor.extentions.DateExtentions;
import by.evmetia.tsd.data.database.DB;
import by.evmetia.tsd.data.database.entity.BatchEntity;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteCursor;

public class BatchDao extends BaseDao<BatchEntity> {

    @Override
    protected ContentValues contentValuesFromEntity(BatchEntity entity) {

        ContentValues cv = new ContentValues();

        cv.put("idbatch", entity.idBatch);
        cv.put("number", entity.number);
        // Dates are written as ISO 8601 text.
        cv.put("date", DateExtentions.toString(entity.date, DateExtentions.FORMAT_ISO_8601));
        cv.put("barcode", entity.barcode);
        cv.put("idsupplier", entity.idSupplier);
        cv.put("price", entity.price);
        cv.put("extrafield", entity.extra);

        return cv;
    }

    @Override
    protected BatchEntity entityFromCursor(SQLiteCursor cursor, long offset) {

        if (cursor == null) return null;

        BatchEntity entity = new BatchEntity();

        entity.id = cursor.getLong("_id");
        entity.idBatch = cursor.getString("idbatch", "");
        entity.number = cursor.getString("number", "");

        // Parsing tries FORMAT_YYYY_MM_DD first and falls back to ISO 8601, so rows in either
        // format load; if both yield null, date stays null.
        String date = cursor.getString("date", "");
        entity.date = DateExtentions.parseDate(date, DateExtentions.FORMAT_YYYY_MM_DD);
        if (entity.date == null) {
            entity.date = DateExtentions.parseDate(date, DateExtentions.FORMAT_ISO_8601);
        }
        entity.barcode = cursor.getString("barcode", "");
        entity.idSupplier = cursor.getString("idsupplier", "");
        // Resolved per row from idSupplier, so a list of 20 batches runs 20 extra AnaDao queries.
        entity.supplier = new AnaDao().getEntityByAna(entity.idSupplier);
        entity.price = cursor.getDouble("price");
        entity.extra = cursor.getString("extrafield", "");

        return entity;
    }

    public BatchDao() {
        super("batch");
    }

    @Override
    public DB.ExecResult createTable() {

        DB.ExecResult result = super.createTable();
        // Each step returns the first failed result unchanged, leaving later columns and the index
        // uncreated.
        if (!result.result) return result;

        result = addColumn("idbatch", "TEXT", "");
        if (!result.result) return result;

        result = addColumn("number", "TEXT", "");
        if (!result.result) return result;

        result = addColumn("date", "TEXT", "");
        if (!result.result) return result;

        result = addColumn("barcode", "TEXT", "");
        if (!result.result) return result;

        result = addColumn("idsupplier", "TEXT", "");
        if (!result.result) return result;

        // Price is the only numeric column, defaulting to 0.
        result = addColumn("price", "REAL", "0");
        if (!result.result) return result;

        result = addColumn("extrafield", "TEXT", "");
        if (!result.result) return result;

        // Index k makes the idbatch and barcode pair unique: one batch id may appear under several
        // barcodes, but each pair only once.
        result = createUniqueIndex("k", new String[]{"idbatch", "barcode"});

        return result;
    }

    public int getBatchCount(String barcode) {

        // A null or empty barcode counts as 0 without touching the database.
        if (TextUtils.isEmpty(barcode)) return 0;

        int result = 0;
        DB db = DB.getInstance();

        String[] columns = new String[]{"count(*)"};
        String selection = String.format("%s = ?", "barcode");
        String[] selectionArgs = new String[]{barcode};

        SQLiteCursor cursor = db.getDatabase().query(
                tableName(),
                columns,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // count(*) yields a single row; with 3 rows for the barcode the result is 3, and 0
                // stays when the cursor is null or empty.
                result = cursor.getInt(0);
            }
        }

        if (cursor != null) cursor.close();

        return result;
    }

    public java.util.List<BatchEntity> getListByBarcode(String barcode, String orderBy) {

        // Returns null, not an empty list, for an empty barcode and also when nothing matches, so
        // callers must check for null.
        if (TextUtils.isEmpty(barcode)) return null;

        List<BatchEntity> result = null;
        DB db = DB.getInstance();

        if (TextUtils.isEmpty(orderBy)) {
            // Without an explicit order rows are sorted by the date column descending; a given
            // orderBy is passed to the query unchanged.
            orderBy = String.format("%s DESC", "date");
        }

        String selection = String.format("%s = ?", "barcode");
        String[] selectionArgs = new String[]{barcode};

        SQLiteCursor cursor = db.getDatabase().query(
                tableName(),
                null,
                selection,
                selectionArgs,
                null,
                null,
                orderBy
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = new ArrayList<>();
                do {

                    // entityFromCursor here does not use the offset, so 0 is passed.
                    BatchEntity entity = entityFromCursor(cursor, 0);
                    if (entity != null) {
                        result.add(entity);
                    }

                } while (cursor.moveToNext());
            }
        }

        if (cursor != null) cursor.close();

        return result;
    }

}
