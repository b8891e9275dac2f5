/*
 * Maps operation types to table "vop", unique by code. Each row keeps packed flags, from which
 * VopOptions is always built, and optional preferences as JSON written and read with a shared
 * Jackson ObjectMapper.
 */
package by.evmetia.tsd.data.database.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import by.evmetia.tsd.data.database.DB;
import by.evmetia.tsd.data.database.entity.VopEntity;
import by.evmetia.tsd.global.VopOptions;
import by.evmetia.tsd.global.VopPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.sqlite.database.sqlite.SQLiteCursor;

/**
 * Rows of table "vop": the operation types, by code. Preferences are kept as JSON beside the
 * packed flags.
 */
public class VopDao extends BaseDao<VopEntity> {

    /**
     * One static mapper serves every VopDao, and DocumentDao creates a new VopDao for each
     * document row it reads.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    @Override
    protected ContentValues contentValuesFromEntity(VopEntity entity) {

        ContentValues cv = new ContentValues();

        cv.put("code", entity.code);
        cv.put("flags", entity.flags);
        try {
            // Null preferences are stored as SQL NULL, so a later read falls back to the flags.
            cv.put("preferences", entity.preferences == null ? null : mapper.writeValueAsString(entity.preferences));
        } catch (JsonProcessingException e) {
            // A serialization failure is rethrown unchecked, so insert or update fails instead of
            // writing the row.
            throw new IllegalArgumentException(e);
        }
        return cv;
    }

    @Override
    protected VopEntity entityFromCursor(SQLiteCursor cursor, long offset) {

        if (cursor == null) return null;

        VopEntity entity = new VopEntity();

        entity.id = cursor.getLong("_id");
        entity.code = cursor.getString("code", "");
        entity.flags = cursor.getLong("flags");
        entity.options = new VopOptions(entity.flags);
        // Preferences stored as JSON win; without them they are unpacked from the flags.
        String json = cursor.getString("preferences", null);
        try {
            entity.preferences = TextUtils.isEmpty(json) ? new VopPreferences(entity.flags) : mapper.readValue(json, VopPreferences.class);
        } catch (JsonProcessingException e) {
            // Unreadable JSON is not an error: preferences are rebuilt from the flags as if none
            // were stored.
            entity.preferences = new VopPreferences(entity.flags);
        }
        return entity;
    }

    public VopDao() {
        super("vop");
    }

    @Override
    public DB.ExecResult createTable() {

        DB.ExecResult result = super.createTable();
        if (!result.result) return result;

        result = addColumn("code", "TEXT", "");
        if (!result.result) return result;

        result = addColumn("flags", "INTEGER", "0");
        if (!result.result) return result;

        // No default, so rows from before this column read NULL and use the flags.
        result = addColumn("preferences", "TEXT", null);
        if (!result.result) return result;

        return createUniqueIndex("code", new String[]{"code"});
    }

    // вид операции по коду; null, если его нет
    public VopEntity getVopByVop(String code) {
        // The unique code index lets at most one row match.
        return getEntity("code = ?", new String[]{code});
    }
}
