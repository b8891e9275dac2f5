/*
 * Maps scanned lots and boxes to table "scanned_lot". Each row belongs to a document and a
 * document line, may point at a parent box through idParent, and carries acceptance, status and
 * expiry fields. Dates are stored as epoch milliseconds and booleans as 0 or 1. Lookups build
 * their WHERE clause with SelectionBuilder, and accept() and reset() walk a box's contents
 * recursively so the whole subtree changes together.
 */
package by.evmetia.tsd.data.database.dao;

import android.content.ContentValues;

import by.evmetia.tsd.data.database.DB;
import by.evmetia.tsd.data.database.entity.ScannedLotEntity;

import java.util.Date;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteCursor;

/**
 * Rows of table "scanned_lot": the lots and boxes scanned into the documents' lines. A box is an
 * aggregated row; its contents point at it through idParent.
 */
public class ScannedLotDao extends BaseDao<ScannedLotEntity> {

    @Override
    protected ContentValues contentValuesFromEntity(ScannedLotEntity entity) {

        ContentValues cv = new ContentValues();

        cv.put("idLot", entity.idLot);
        cv.put("idParent", entity.idParent);
        // ContentValues stores booleans as 1 or 0, which entityFromCursor compares back with == 1.
        cv.put("aggregated", entity.aggregated);
        cv.put("type", entity.type);
        cv.put("barcode", entity.barcode);
        cv.put("gtin", entity.GTIN);
        cv.put("serial", entity.serial);
        // Field documentNumber is stored in column numberOrder.
        cv.put("numberOrder", entity.documentNumber);
        cv.put("idDocument", entity.idDocument);
        cv.put("idDetail", entity.idDetail);
        cv.put("accepted", entity.accepted);
        // Stored as milliseconds since the epoch; a null date is written as SQL NULL.
        cv.put("expirationDate", entity.expirationDate == null ? null : entity.expirationDate.getTime());
        cv.put("boxError", entity.boxError);
        cv.put("lotStatus", entity.lotStatus);
        cv.put("lotStatusMessage", entity.lotStatusMessage);
        cv.put("createAt", entity.createAt == null ? null : entity.createAt.getTime());
        cv.put("count", entity.count);
        return cv;
    }

    @Override
    protected ScannedLotEntity entityFromCursor(SQLiteCursor cursor, long offset) {

        if (cursor == null) return null;

        ScannedLotEntity entity = new ScannedLotEntity();

        entity.id = cursor.getLong("_id");
        entity.idLot = cursor.getString("idLot", "");
        entity.idParent = cursor.getString("idParent", null);
        entity.aggregated = cursor.getInt("aggregated", 0) == 1;
        entity.type = cursor.getString("type", "");
        entity.barcode = cursor.getString("barcode", "");
        entity.GTIN = cursor.getString("gtin", null);
        entity.serial = cursor.getString("serial", "");
        entity.documentNumber = cursor.getString("numberOrder", "");
        entity.idDocument = cursor.getLong("idDocument");
        entity.idDetail = cursor.getLong("idDetail");
        entity.accepted = cursor.getInt("accepted", 0) == 1;
        // Nullable columns are tested with isNull first, so a missing value stays null rather than
        // becoming 0 or the epoch.
        entity.expirationDate = cursor.isNull(cursor.getColumnIndex("expirationDate")) ? null : new Date(cursor.getLong("expirationDate"));
        entity.boxError = cursor.getInt("boxError", 0) == 1;
        entity.lotStatus = cursor.isNull(cursor.getColumnIndex("lotStatus")) ? null : cursor.getInt("lotStatus", 0);
        entity.lotStatusMessage = cursor.getString("lotStatusMessage", null);
        entity.createAt = cursor.isNull(cursor.getColumnIndex("createAt")) ? null : new Date(cursor.getLong("createAt"));
        entity.count = cursor.getDouble("count");
        return entity;
    }

    public ScannedLotDao() {
        super("scanned_lot");
    }

    @Override
    public DB.ExecResult createTable() {

        DB.ExecResult result = super.createTable();
        if (!result.result) return result;

        // Each entry is name, SQL type and default; a null default adds the column without one, so
        // older rows read NULL there.
        String[][] columns = {
                {"idLot", "TEXT", ""}, {"idParent", "TEXT", null}, {"aggregated", "INTEGER", "0"},
                {"type", "TEXT", ""}, {"barcode", "TEXT", ""}, {"gtin", "TEXT", null},
                {"serial", "TEXT", ""}, {"numberOrder", "TEXT", ""}, {"idDocument", "INTEGER", "0"},
                {"idDetail", "INTEGER", "0"}, {"accepted", "INTEGER", "0"}, {"expirationDate", "INTEGER", null},
                {"boxError", "INTEGER", "0"}, {"lotStatus", "INTEGER", null}, {"lotStatusMessage", "TEXT", null},
                {"createAt", "INTEGER", null}, {"count", "REAL", "0"}};
        for (String[] column : columns) {
            result = addColumn(column[0], column[1], column[2]);
            if (!result.result) return result;
        }

        // a code is scanned once per document
        result = createUniqueIndex("idLot", new String[]{"idDocument", "idLot"});
        if (!result.result) return result;

        // Index names become scanned_lot_idDetail and scanned_lot_idParent, matching the filters
        // of getEntitiesByIdDetail and getEntitiesByParent.
        result = createIndex("idDetail", "idDetail");
        if (!result.result) return result;

        return createIndex("idParent", "idParent");
    }

    /**
     * Лот по коду, в документе idDocument или, если он null, в любом; null, если его нет
     */
    public ScannedLotEntity getEntityByIdLot(String idLot, Long idDocument) {
        // A null code returns null before querying, because SelectionBuilder would drop the null
        // argument and leave an unbound "?".
        if (idLot == null) return null;
        SelectionBuilder where = new SelectionBuilder();
        where.and("idLot = ?", idLot);
        // Without idDocument the first matching row in any document is returned; the unique index
        // allows one per document, so several may exist.
        if (idDocument != null) where.and("idDocument = ?", idDocument);
        // E.g. idLot "X" and idDocument 5 give "(idLot = ?) AND (idDocument = ?)" with args ["X",
        // "5"].
        return getEntity(where.selection(), where.selectionArgs());
    }

    /**
     * Лот документа по коду; строка idDetail и короб idParent проверяются, если они не null
     */
    public ScannedLotEntity getEntityBy(long idDocument, String idLot, Long idDetail, String idParent) {
        if (idLot == null) return null;
        SelectionBuilder where = new SelectionBuilder();
        where.and("idDocument = ?", idDocument);
        where.and("idLot = ?", idLot);
        // Optional filters narrow the match; e.g. idDetail 7 adds "(idDetail = ?)" with "7", while
        // null accepts any line.
        if (idDetail != null) where.and("idDetail = ?", idDetail);
        if (idParent != null) where.and("idParent = ?", idParent);
        return getEntity(where.selection(), where.selectionArgs());
    }

    // все лоты и короба строки документа
    public List<ScannedLotEntity> getEntitiesByIdDetail(long idDetail) {
        return getEntities("idDetail = ?", new String[]{String.valueOf(idDetail)}, null, null, null);
    }

    // содержимое короба idParent документа
    public List<ScannedLotEntity> getEntitiesByParent(long idDocument, String idParent) {
        // Returns only rows whose idParent equals the given value, so rows inside nested boxes are
        // not included.
        return getEntities("idDocument = ? AND idParent = ?", new String[]{String.valueOf(idDocument), idParent}, null, null, null);
    }

    // принять лот; короб - со всем содержимым
    public void accept(ScannedLotEntity entity) {
        setAccepted(entity, true);
    }

    // отменить приёмку лота; короба - со всем содержимым
    public void reset(ScannedLotEntity entity) {
        setAccepted(entity, false);
    }

    private void setAccepted(ScannedLotEntity entity, boolean accepted) {
        // The passed entity is changed in memory before its row is rewritten, so the caller sees
        // the new flag.
        entity.accepted = accepted;
        // update() rewrites every column from the entity, not only accepted.
        update(entity, entity.id);
        // Recurses only for boxes, for each entity childEntities() returns, so boxes nested in
        // boxes change too.
        if (entity.aggregated)
            for (ScannedLotEntity child : entity.childEntities())
                setAccepted(child, accepted);
    }
}
