/*
 * Maps documents to table "document", storing only the operation type's code and resolving it back
 * to a full VopEntity on read.
 */
package by.evmetia.tsd.data.database.dao;

import android.content.ContentValues;

import by.evmetia.tsd.data.database.DB;
import by.evmetia.tsd.data.database.entity.DocumentEntity;

import org.sqlite.database.sqlite.SQLiteCursor;

/**
 * Rows of table "document". A document keeps its operation type by code.
 */
public class DocumentDao extends BaseDao<DocumentEntity> {

    @Override
    protected ContentValues contentValuesFromEntity(DocumentEntity entity) {

        ContentValues cv = new ContentValues();

        cv.put("vop", entity.vop.code);
        return cv;
    }

    @Override
    protected DocumentEntity entityFromCursor(SQLiteCursor cursor, long offset) {

        if (cursor == null) return null;

        DocumentEntity entity = new DocumentEntity();

        entity.id = cursor.getLong("_id");
        // Looks up the vop row by code for each row read; the field is null when no vop has this
        // code.
        entity.vop = new VopDao().getVopByVop(cursor.getString("vop", ""));
        return entity;
    }

    public DocumentDao() {
        super("document");
    }

    @Override
    public DB.ExecResult createTable() {

        DB.ExecResult result = super.createTable();
        // Columns are added only after the base _id table exists; the first failure stops the
        // chain and is returned.
        if (!result.result) return result;

        return addColumn("vop", "TEXT", "");
    }
}
