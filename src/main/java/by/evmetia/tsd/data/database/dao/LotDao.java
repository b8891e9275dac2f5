/*
 * Converts LotEntity objects to and from rows of the lot table and finds lots by order number, lot
 * id or serial. createTable builds the base table, adds each column with its default, then a
 * unique index on idLot and plain indexes on idParent, barcode and serial, stopping at the first
 * failing step. Reading a row fills an empty GTIN from the barcode. Single-row lookups return the
 * first matching row or null, and the order-number query returns null rather than an empty list
 * when nothing matches.
 */
package by.evmetia.tsd.data.database.dao;

import android.content.ContentValues;

import by.evmetia.tsd.data.database.DB;
import by.evmetia.tsd.data.database.entity.LotEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.sqlite.database.sqlite.SQLiteCursor;

public class LotDao extends BaseDao<LotEntity> {

    @Override
    protected ContentValues contentValuesFromEntity(LotEntity entity) {

        ContentValues cv = new ContentValues();

        cv.put("idLot", entity.idLot);
        cv.put("idParent", entity.idParent);
        // Read back as true only when the column holds exactly 1.
        cv.put("aggregated", entity.aggregated);
        cv.put("type", entity.type);
        cv.put("barcode", entity.barcode);
        cv.put("gtin", entity.GTIN);
        cv.put("serial", entity.serial);
        cv.put("capacity", entity.capacity);
        cv.put("numberOrder", entity.documentNumber);
        return cv;
    }

    @Override
    protected LotEntity entityFromCursor(SQLiteCursor cursor, long offset) {

        if (cursor == null) return null;

        LotEntity entity = new LotEntity();

        entity.id = cursor.getLong("_id");
        entity.idLot = cursor.getString("idLot", "");
        // A missing parent stays null rather than becoming an empty string, unlike most other text
        // fields.
        entity.idParent = cursor.getString("idParent", null);
        entity.type = cursor.getString("type", "");
        entity.aggregated = cursor.getInt("aggregated", 0) == 1;
        entity.barcode = cursor.getString("barcode", "");
        entity.GTIN = cursor.getString("gtin", null);
        // A null or empty gtin falls back to the barcode, so a row with barcode 481 and no gtin
        // reads as GTIN 481; saving that entity again writes 481 into gtin.
        if (StringUtils.isEmpty(entity.GTIN))
            entity.GTIN = entity.barcode;
        entity.serial = cursor.getString("serial", "");
        entity.capacity = cursor.getDouble("capacity");
        entity.documentNumber = cursor.getString("numberOrder", "");
        return entity;
    }

    public LotDao() {
        super("lot");
    }

    @Override
    public DB.ExecResult createTable() {

        DB.ExecResult result = super.createTable();
        // Each step returns the first failed result, so later columns and indexes are not created.
        if (!result.result) return result;

        result = addColumn("idLot", "TEXT", "");
        if (!result.result) return result;

        result = addColumn("idParent", "TEXT", null);
        if (!result.result) return result;

        result = addColumn("aggregated", "INTEGER", "0");
        if (!result.result) return result;

        result = addColumn("type", "TEXT", "");
        if (!result.result) return result;

        result = addColumn("barcode", "TEXT", null);
        if (!result.result) return result;

        result = addColumn("gtin", "TEXT", null);
        if (!result.result) return result;

        result = addColumn("serial", "TEXT", "");
        if (!result.result) return result;

        // Capacity defaults to 1, not 0.
        result = addColumn("capacity", "REAL", "1");
        if (!result.result) return result;

        result = addColumn("numberOrder", "TEXT", "");
        if (!result.result) return result;

        // One row per lot id, so the first row getEntityByIdLot reads is the only match.
        result = createUniqueIndex("idLot", new String[]{"idLot"});
        if (!result.result) return result;

        result = createIndex("idParent", "idParent");
        if (!result.result) return result;

        result = createIndex("barcode", "barcode");
        if (!result.result) return result;

        result = createIndex("serial", "serial");

        return result;
    }

    public List<LotEntity> getEntitiesByOrderNumber(String number) {

        DB db = DB.getInstance();

        String selection = "numberOrder = ?";
        String[] selectionArgs = new String[]{number};
        List<LotEntity> list = null;

        SQLiteCursor cursor = db.getDatabase().query(
                tableName(),
                null,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {

                    LotEntity entity = entityFromCursor(cursor, 0);
                    if (entity != null) {
                        list.add(entity);
                    }

                } while (cursor.moveToNext());
            }
        }

        if (cursor != null) cursor.close();

        // Null when no lot carries the order number.
        return list;

    }
    public LotEntity getEntityByIdLot(String idLot) {

        // A null id returns null without querying.
        if (idLot == null)
            return null;

        LotEntity result = null;

        // cut off everything from the GS (group separator, 0x1D) character
        int pos = idLot.indexOf(29);
        // Example: a code ABC followed by the separator and XYZ is looked up as ABC; a code
        // without the separator is used whole.
        if (pos > -1)
            idLot = StringUtils.left(idLot, pos);

        String selection = String.format("%s = ?", "idLot");
        String[] selectionArgs = new String[]{idLot};

        SQLiteCursor cursor = database().query(tableName(),
                null,
                selection,
                selectionArgs,
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = entityFromCursor(cursor, 0);
            }
        }

        if (cursor != null) cursor.close();

        return result;
    }
    public LotEntity getEntityBySerial(String serial) {

        if (serial == null)
            return null;

        LotEntity result = null;

        SelectionBuilder builder = new SelectionBuilder();
        // Serial is matched exactly and, unlike lot ids, is not cut at the group separator.
        builder.and("serial = ?", serial);

        SQLiteCursor cursor = database().query(tableName(),
                null,
                builder.selection(),
                builder.selectionArgs(),
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // serial has only a plain index, so several rows may match; the first row the
                // query returns is used, with no ordering applied.
                result = entityFromCursor(cursor, 0);
            }
        }

        if (cursor != null) cursor.close();

        return result;
    }
}
