/*
 * Maps document lines to table "document_detail": each row links to its document by idDocument and
 * holds a barcode, counted and ordered quantities and a trust-accept percent. createTable() adds
 * each column in turn, stopping at the first failed step and returning its result, then indexes
 * idDocument.
 */
package by.evmetia.tsd.data.database.dao;

import android.content.ContentValues;

import by.evmetia.tsd.data.database.DB;
import by.evmetia.tsd.data.database.entity.DocumentDetailEntity;

import org.sqlite.database.sqlite.SQLiteCursor;

/**
 * Rows of table "document_detail": the lines of the documents.
 */
public class DocumentDetailDao extends BaseDao<DocumentDetailEntity> {

    @Override
    protected ContentValues contentValuesFromEntity(DocumentDetailEntity entity) {

        ContentValues cv = new ContentValues();

        // _id is not put, so update() keeps the row key and insert() lets AUTOINCREMENT assign it.
        cv.put("idDocument", entity.idDocument);
        cv.put("barcode", entity.barcode);
        cv.put("quantity", entity.quantity);
        cv.put("quantityOrder", entity.quantityOrder);
        // Stored as REAL like both quantities, so fractional values survive.
        cv.put("trustAcceptPercent", entity.trustAcceptPercent);
        return cv;
    }

    @Override
    protected DocumentDetailEntity entityFromCursor(SQLiteCursor cursor, long offset) {

        if (cursor == null) return null;

        DocumentDetailEntity entity = new DocumentDetailEntity();

        entity.id = cursor.getLong("_id");
        entity.idDocument = cursor.getLong("idDocument");
        entity.barcode = cursor.getString("barcode", "");
        entity.quantity = cursor.getDouble("quantity");
        entity.quantityOrder = cursor.getDouble("quantityOrder");
        entity.trustAcceptPercent = cursor.getDouble("trustAcceptPercent");
        return entity;
    }

    public DocumentDetailDao() {
        super("document_detail");
    }

    @Override
    public DB.ExecResult createTable() {

        DB.ExecResult result = super.createTable();
        if (!result.result) return result;

        // Defaults fill rows that existed before a column was added, e.g. quantity reads 0 for
        // them.
        result = addColumn("idDocument", "INTEGER", "0");
        if (!result.result) return result;

        result = addColumn("barcode", "TEXT", "");
        if (!result.result) return result;

        result = addColumn("quantity", "REAL", "0");
        if (!result.result) return result;

        result = addColumn("quantityOrder", "REAL", "0");
        if (!result.result) return result;

        result = addColumn("trustAcceptPercent", "REAL", "0");
        if (!result.result) return result;

        // Non-unique, so a document may have many lines.
        return createIndex("idDocument", "idDocument");
    }
}
