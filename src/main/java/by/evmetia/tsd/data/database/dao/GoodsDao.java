/*
 * Maps goods to table "goods", keyed uniquely by barcode, with a GTIN that may be null and a name.
 * It looks goods up by barcode and compares a barcode with a GTIN as 14-digit strings.
 */
package by.evmetia.tsd.data.database.dao;

import android.content.ContentValues;

import by.evmetia.tsd.data.database.DB;
import by.evmetia.tsd.data.database.entity.GoodsEntity;

import org.apache.commons.lang3.StringUtils;
import org.sqlite.database.sqlite.SQLiteCursor;

/**
 * Rows of table "goods", by barcode.
 */
public class GoodsDao extends BaseDao<GoodsEntity> {

    @Override
    protected ContentValues contentValuesFromEntity(GoodsEntity entity) {

        ContentValues cv = new ContentValues();

        cv.put("barcode", entity.barcode);
        cv.put("gtin", entity.GTIN);
        cv.put("name", entity.name);
        return cv;
    }

    @Override
    protected GoodsEntity entityFromCursor(SQLiteCursor cursor, long offset) {

        if (cursor == null) return null;

        GoodsEntity entity = new GoodsEntity();

        entity.id = cursor.getLong("_id");
        entity.barcode = cursor.getString("barcode", "");
        // Read with a null fallback, unlike barcode and name, matching the column that has no
        // default.
        entity.GTIN = cursor.getString("gtin", null);
        entity.name = cursor.getString("name", "");
        return entity;
    }

    public GoodsDao() {
        super("goods");
    }

    @Override
    public DB.ExecResult createTable() {

        DB.ExecResult result = super.createTable();
        if (!result.result) return result;

        result = addColumn("barcode", "TEXT", "");
        if (!result.result) return result;

        result = addColumn("gtin", "TEXT", null);
        if (!result.result) return result;

        result = addColumn("name", "TEXT", "");
        if (!result.result) return result;

        // Unique, so a second row with the same barcode fails or is resolved by the insert's
        // conflict algorithm.
        return createUniqueIndex("barcode", new String[]{"barcode"});
    }

    // товар по штрихкоду; null, если его нет
    public GoodsEntity getEntityByBarcode(String barcode) {
        return getEntity("barcode = ?", new String[]{barcode});
    }

    /**
     * Штрихкод товара как GTIN: оба дополняются нулями слева до 14 цифр и сравниваются
     */
    public boolean checkBarcodeGtin(String barcode, String gtin) {
        // Null or empty input on either side never matches.
        if (StringUtils.isEmpty(barcode) || StringUtils.isEmpty(gtin)) return false;
        // E.g. barcode 4810000000012 and GTIN 04810000000012 both pad to 04810000000012 and match;
        // leftPad leaves strings of 14 or more characters unchanged.
        return StringUtils.leftPad(barcode, 14, '0').equals(StringUtils.leftPad(gtin, 14, '0'));
    }
}
