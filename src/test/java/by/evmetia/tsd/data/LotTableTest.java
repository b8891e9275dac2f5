/*
 * Tests the lot tables and their entities against the database the app creates. One test scans a
 * stored lot on the marking screen. One checks the lot table's indexes, duplicate handling and
 * lookups. One builds a nested box tree of scanned lots and checks counts, statuses, parents and
 * acceptance. It also checks the non-empty field lists of goods and order lines.
 */
package by.evmetia.tsd.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import by.evmetia.tsd.AppTest;
import by.evmetia.tsd.R;
import by.evmetia.tsd.data.database.DB;
import by.evmetia.tsd.data.database.dao.GoodsDao;
import by.evmetia.tsd.data.database.dao.LotDao;
import by.evmetia.tsd.data.database.dao.ScannedLotDao;
import by.evmetia.tsd.data.database.entity.GoodsEntity;
import by.evmetia.tsd.data.database.entity.LotEntity;
import by.evmetia.tsd.data.database.entity.OrderDetailEntity;
import by.evmetia.tsd.data.database.entity.ScannedLotEntity;
import by.evmetia.tsd.host.Host;
import by.evmetia.tsd.ui.marking.MarkingActivityBy;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.sqlite.database.sqlite.SQLiteCursor;

public class LotTableTest extends AppTest {

    // a code that is no GS1 code is taken from the lot table, cut at its GS
    @Test
    public void scanOfAStoredLotAddsItsRow() throws Exception {
        long idDetail = Host.seed(new File("stubs/seed.json"));
        // This lot has no GTIN, so the GTIN expected below is the lot's barcode.
        new LotDao().insert(lot("LOT0001", "S1", null, "Z-1"), SQLiteDatabase.CONFLICT_NONE);
        MarkingActivityBy screen = Host.open(idDetail).get();

        Host.scan("LOT0001\u001d93TAIL");
        // Item 0 is the first list row, the one this scan added.
        ScannedLotEntity row = (ScannedLotEntity) ((ListView) screen.findViewById(R.id.listView)).getAdapter().getItem(0);
        assertEquals("LOT0001 S1 4810001234566", row.idLot + " " + row.serial + " " + row.GTIN);
    }

    @Test
    public void lotTableIndexesAndLookups() {
        Map<String, Integer> indexes = new TreeMap<>();
        SQLiteCursor cursor = DB.getInstance().getDatabase().rawQuery("PRAGMA index_list(lot)", null);
        while (cursor.moveToNext()) indexes.put(cursor.getString("name", ""), cursor.getInt("unique", -1));
        cursor.close();
        // Only idLot is unique; the rest are plain lookup indexes. The TreeMap sorts the names so
        // the string is stable.
        assertEquals("{lot_barcode=0, lot_idLot=1, lot_idParent=0, lot_serial=0}", indexes.toString());

        LotDao dao = new LotDao();
        dao.insert(lot("LOT0001", "S1", null, "Z-1"), SQLiteDatabase.CONFLICT_NONE);
        dao.insert(lot("LOT0002", "S2", "04810007654320", "Z-1"), SQLiteDatabase.CONFLICT_NONE);
        // The duplicate idLot is skipped under CONFLICT_IGNORE, and the test expects insert to
        // report -1.
        assertEquals(-1, dao.insert(lot("LOT0001", "S3", null, "Z-2"), SQLiteDatabase.CONFLICT_IGNORE));

        assertEquals(2, dao.getEntitiesByOrderNumber("Z-1").size());
        // Z-2's only lot was the ignored duplicate; an empty lookup is expected to be null, not an
        // empty list.
        assertNull(dao.getEntitiesByOrderNumber("Z-2"));
        // The full scanned code is looked up; only the text before the first GS must match
        // LOT0002.
        LotEntity found = dao.getEntityByIdLot("LOT0002\u001d93X\u001d94Y");
        // The leading zero of the GTIN is kept as stored; capacity 1 prints as 1.0.
        assertEquals("LOT0002 04810007654320 1.0", found.idLot + " " + found.GTIN + " " + found.capacity);
        // A prefix of a stored idLot is expected not to match.
        assertNull(dao.getEntityByIdLot("LOT000"));
        // LOT0001 was stored with a null GTIN and is expected to come back with the barcode in its
        // place.
        assertEquals("LOT0001 4810001234566", dao.getEntityBySerial("S1").idLot + " " + dao.getEntityBySerial("S1").GTIN);
        // S3 belonged to the ignored duplicate, so nothing is found.
        assertNull(dao.getEntityBySerial("S3"));
    }

    // box A: lot 1 accepted, lot 2 not, box B with lots 3 and 4 accepted; box C is empty
    @Test
    public void countsOverNestedBoxesAndEntityFields() {
        ScannedLotDao dao = new ScannedLotDao();
        ScannedLotEntity a = scanned("A", null, true, false, 1);
        ScannedLotEntity c = scanned("C", null, true, false, 1);
        ScannedLotEntity lot2 = scanned("L2", "A", false, false, 1);
        scanned("L1", "A", false, true, 1);
        ScannedLotEntity b = scanned("B", "A", true, false, 1);
        ScannedLotEntity lot3 = scanned("L3", "B", false, true, 1);
        scanned("L4", "B", false, true, 1);
        // L5 is in document 2, so it must not count towards box A; otherwise A would show 4 of 5.
        scanned("L5", "A", false, true, 2);

        // A: L1, L3 and L4 accepted out of the four lots under it (boxes not counted), so 3 of 4
        // and partial. B: 2 of 2. Empty C: 0 of 0 and NOT_ACCEPTED. A single lot shows 0 0 with
        // its status taken from its own flag.
        assertEquals("3 4 PARTIALLY_ACCEPTED, 2 2 ACCEPTED, 0 0 NOT_ACCEPTED, 0 0 NOT_ACCEPTED, 1 0 ACCEPTED",
                counts(a) + ", " + counts(b) + ", " + counts(c) + ", " + counts(lot2) + ", " + counts(lot3));
        // parent() turns idParent into the parent's row, two levels down from A.
        assertEquals("B A", lot3.parent().idLot + " " + b.parent().idLot);
        assertNull(a.parent());
        // Accepting box A is expected to accept every lot beneath it, including those in B, so the
        // reread row gives 4 of 4.
        dao.accept(a);
        assertEquals("4 4 ACCEPTED", counts(dao.getEntityById(a.id)));

        GoodsEntity goods = new GoodsEntity();
        goods.barcode = "4810001234566";
        goods.name = "Сок";
        // The goods row is stored before field is set; detail.goods() below finds it by barcode.
        new GoodsDao().insert(goods, SQLiteDatabase.CONFLICT_NONE);
        goods.field = new String[]{null, "f2", "", "f4", null, "f6"};
        // Both null and empty strings are dropped, and order is kept.
        assertEquals(Arrays.asList("f2", "f4", "f6"), goods.getNotNullFields());

        OrderDetailEntity detail = new OrderDetailEntity();
        detail.field = new String[]{"", "d2", null, "d4"};
        assertEquals(Arrays.asList("d2", "d4"), detail.getNotNullFields());
        detail.barcode = "4810000000000";
        // No goods row has this barcode, so the result is null.
        assertNull(detail.goods());
        detail.barcode = "4810001234566";
        assertEquals("Сок", detail.goods().name);
    }

    /**
     * Every test lot uses the seeded goods barcode and capacity 1.
     */
    private static LotEntity lot(String idLot, String serial, String gtin, String order) {
        LotEntity lot = new LotEntity();
        lot.idLot = idLot;
        lot.serial = serial;
        lot.GTIN = gtin;
        lot.barcode = "4810001234566";
        lot.documentNumber = order;
        lot.capacity = 1;
        return lot;
    }

    private static ScannedLotEntity scanned(String idLot, String idParent, boolean box, boolean accepted, long idDocument) {
        ScannedLotEntity entity = new ScannedLotEntity();
        entity.idLot = idLot;
        entity.idParent = idParent;
        entity.aggregated = box;
        entity.accepted = accepted;
        entity.idDocument = idDocument;
        entity.idDetail = 1;
        // The generated row id is kept so that getEntityById can reread the row.
        entity.id = new ScannedLotDao().insert(entity, SQLiteDatabase.CONFLICT_NONE);
        return entity;
    }

    private static String counts(ScannedLotEntity entity) {
        return entity.getAcceptedCount() + " " + entity.getBoxCapacity() + " " + entity.getStatus();
    }
}
