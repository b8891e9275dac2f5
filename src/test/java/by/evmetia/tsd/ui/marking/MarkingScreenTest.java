/*
 * Exercises MarkingActivityBy from end to end. It covers scanning and refusals, manual and
 * clipboard entry, boxes, accept-all by trust percent, and the quantity written back to the line
 * when the screen is left. seed loads the stub data, then changes the operation's preferences and
 * the document line and writes both back, so the screen opens with them. stored inserts scanned
 * lots directly for the current line. The small helpers read views, the latest dialog and the row
 * count.
 */
package by.evmetia.tsd.ui.marking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.SoundPool;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import by.evmetia.tsd.AppTest;
import by.evmetia.tsd.R;
import by.evmetia.tsd.data.database.dao.DocumentDao;
import by.evmetia.tsd.data.database.dao.DocumentDetailDao;
import by.evmetia.tsd.data.database.dao.LotDao;
import by.evmetia.tsd.data.database.dao.ScannedLotDao;
import by.evmetia.tsd.data.database.dao.VopDao;
import by.evmetia.tsd.data.database.entity.DocumentDetailEntity;
import by.evmetia.tsd.data.database.entity.LotEntity;
import by.evmetia.tsd.data.database.entity.ScannedLotEntity;
import by.evmetia.tsd.data.database.entity.VopEntity;
import by.evmetia.tsd.global.Prefs;
import by.evmetia.tsd.global.VopPreferences;
import by.evmetia.tsd.global.Voices;
import by.evmetia.tsd.host.Host;
import by.evmetia.tsd.model.LotAcceptStatus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MarkingScreenTest extends AppTest {

    private static final String LOT1 = "0104810001234566215XYZ789";
    private static final String LOT2 = "0104810001234566217ABC123";
    private static final String LOT3 = "0104810001234566219QQQ00";
    private static final String OTHER_GOODS = "0104810007654320211111111";

    /**
     * The document line of the most recent seed. The open, stored and lot helpers use it, so seed
     * must run first.
     */
    private DocumentDetailEntity line;
    private MarkingActivityBy screen;

    // the seed's line (order 10) with its operation changed by `operation`
    private void seed(Consumer<VopPreferences> operation, Consumer<DocumentDetailEntity> detail) throws Exception {
        long idDetail = Host.seed(new File("stubs/seed.json"));
        VopEntity vop = Prefs.getInstance().document.vop;
        operation.accept(vop.preferences);
        // flags is recomputed from the changed preferences before the row is replaced, so the
        // saved operation agrees with the changed fields.
        vop.flags = vop.preferences.flags();
        new VopDao().insert(vop, SQLiteDatabase.CONFLICT_REPLACE);
        // The document is read again from the database, so that Prefs holds the document with the
        // saved operation.
        Prefs.getInstance().document = new DocumentDao().getEntityById(Prefs.getInstance().document.id);
        line = new DocumentDetailDao().getEntityById(idDetail);
        detail.accept(line);
        // The line is changed in memory and then written back under its own id.
        new DocumentDetailDao().update(line, line.id);
    }

    private void open() {
        screen = Host.open(line.id).get();
    }

    private void open(Consumer<VopPreferences> operation) throws Exception {
        // The line is left as seeded.
        seed(operation, l -> { });
        open();
    }

    private ScannedLotEntity stored(String idLot, String idParent, boolean aggregated, boolean accepted) {
        ScannedLotEntity lot = new ScannedLotEntity();
        lot.idLot = idLot;
        lot.idParent = idParent;
        lot.aggregated = aggregated;
        lot.accepted = accepted;
        lot.barcode = line.barcode;
        lot.idDocument = line.idDocument;
        lot.idDetail = line.id;
        // The lot's id is taken from the insert's return value.
        lot.id = new ScannedLotDao().insert(lot, SQLiteDatabase.CONFLICT_NONE);
        return lot;
    }

    private ScannedLotEntity lot(String idLot) {
        // The lookup is limited to the line's document.
        return new ScannedLotDao().getEntityByIdLot(idLot, line.idDocument);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // the message of the dialog on top, if one shows
    private String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked. null means no dialog was ever shown, or the last one
        // is no longer showing.
        if (dialog == null || !dialog.isShowing()) return null;
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private String string(int id) {
        return screen.getString(id);
    }

    private int rows() {
        ListView list = screen.findViewById(R.id.listView);
        // Before anything is listed the adapter can be null, which counts as 0 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void scanAcceptsListedLotAndAddsNewOnes() throws Exception {
        seed(p -> { }, l -> { });
        stored(LOT2, null, false, false);
        stored(LOT3, null, false, false);
        open();

        // The listed but unaccepted LOT3 is accepted. The list scrolls smoothly to position 1,
        // LOT3's row.
        Host.scan(LOT3);
        assertEquals("1", text(R.id.acceptedCount));
        assertEquals(LotAcceptStatus.ACCEPTED, lot(LOT3).getStatus());
        assertEquals(1, shadowOf((ListView) screen.findViewById(R.id.listView)).getSmoothScrolledPosition());

        // The code is followed by character 29 and more data. The lot is then found under LOT1
        // alone with serial 5XYZ789 and no parent, so the part after the separator is not kept in
        // the id.
        Host.scan(LOT1 + (char) 29 + "91EE06");
        assertEquals("2", text(R.id.acceptedCount));
        assertEquals(3, rows());
        assertTrue(lot(LOT1).accepted);
        assertEquals("5XYZ789", lot(LOT1).serial);
        assertNull(lot(LOT1).idParent);
    }

    @Test
    public void scansThatAreRefused() throws Exception {
        // With new lots not allowed, scanning an unlisted code gives an alert and adds no row.
        open(p -> p.allowNewLot = false);
        Host.scan(LOT1);
        assertEquals(string(R.string.alert_adding_new_lot_is_not_allowed), dialog());
        assertEquals(0, rows());

        stored(LOT2, null, false, true);
        // Each refused scan shows its own alert. There are alerts for a code of other goods, for a
        // lot that is already accepted, and for text that is not a lot code.
        Host.scan(OTHER_GOODS);
        assertEquals(string(R.string.alert_lot_bad_sku), dialog());
        Host.scan(LOT2);
        assertEquals(string(R.string.alert_lot_already_accepted), dialog());
        Host.scan("просто текст");
        assertEquals(string(R.string.alert_need_to_scan_lots), dialog());
        // The dialog is dismissed first, so that a null from dialog() shows that the empty scan
        // opened nothing.
        ShadowDialog.getLatestDialog().dismiss();
        Host.scan("");
        assertNull(dialog());
    }

    @Test
    public void scanWhileQuestionIsOpenOnlyBeeps() throws Exception {
        open(p -> { });
        Host.scan(LOT1);
        Host.input(screen, "menu 1 " + string(R.string.cancel_lot));
        assertEquals(string(R.string.question_cancel_lot), dialog());

        // While the cancel question is open, a scan only plays the warning beep. The question
        // stays open and LOT2 is not stored.
        Host.scan(LOT2);
        // The SoundPool is read from Voices by reflection. Its shadow is told the warning sound
        // has loaded before the test asks whether that sound was played.
        Field field = Voices.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(Voices.getInstance());
        shadowOf(pool).notifyResourceLoaded(R.raw.beepwarning, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.beepwarning));
        assertEquals(string(R.string.question_cancel_lot), dialog());
        assertNull(lot(LOT2));
    }

    @Test
    public void storedLotAndMenusReachTheScanner() throws Exception {
        open(p -> { });
        // A lot placed only in the lot table can be scanned by its id even though that id has
        // another form. The scanned record then takes the serial from the lot table.
        LotEntity stored = new LotEntity();
        stored.idLot = "LOT-77";
        stored.barcode = line.barcode;
        stored.serial = "S77";
        new LotDao().insert(stored, SQLiteDatabase.CONFLICT_NONE);
        Host.scan("LOT-77");
        assertEquals("S77", lot("LOT-77").serial);

        // Manual entry is done by tapping the menu item, typing the code and confirming with OK.
        Host.input(screen, "tap " + string(R.string.enter_barcode));
        Host.input(screen, "type " + LOT1);
        Host.input(screen, "tap " + string(R.string.ok));
        assertTrue(lot(LOT1).accepted);

        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("code", LOT2));
        Host.input(screen, "tap " + string(R.string.text_from_clipboard));
        assertTrue(lot(LOT2).accepted);
        // The three accepted lots are LOT-77, LOT1 and LOT2.
        assertEquals("3", text(R.id.acceptedCount));
    }

    @Test
    public void boxesAreMadeOpenedAndLeft() throws Exception {
        open(p -> p.allowCreateBox = true);
        Host.scan(LOT1);
        // Creating a box takes a tap and then a scan of the box code. After that the header shows
        // the box, and later scans go into it.
        Host.input(screen, "tap " + string(R.string.create_box));
        Host.scan("BOX-1");
        assertTrue(shown(R.id.idLot));
        assertEquals("BOX-1", text(R.id.idLot));
        Host.scan(LOT2);
        assertEquals("BOX-1", lot(LOT2).idParent);
        // Inside the box only LOT2 is listed. LOT1 was scanned earlier at the top level.
        assertEquals(1, rows());

        Host.input(screen, "back");
        assertFalse(shown(R.id.idLot));
        // The top level lists LOT1 and BOX-1, and the box is stored as aggregated. Tapping its row
        // opens it again.
        assertEquals(2, rows());
        assertTrue(lot("BOX-1").aggregated);
        Host.input(screen, "tap BOX-1");
        assertEquals("BOX-1", text(R.id.idLot));

        // a code already scanned can't become a box, and the screen stays where it is
        Host.input(screen, "tap " + string(R.string.create_box));
        Host.scan(LOT1);
        assertEquals(string(R.string.alert_mark_already_exists), dialog());
        assertTrue(shown(R.id.idLot));
        assertEquals(1, rows());
        assertFalse(lot(LOT1).aggregated);
    }

    @Test
    public void scanOfListedBoxOpensItOrAcceptsItWhole() throws Exception {
        // Each pass seeds again and builds the same box with two unaccepted lots, first with
        // whole-box acceptance off and then on.
        for (boolean acceptBox : new boolean[]{false, true}) {
            seed(p -> p.allowAcceptBox = acceptBox, l -> { });
            LotEntity box = new LotEntity();
            box.idLot = "BOX-9";
            box.barcode = line.barcode;
            box.aggregated = true;
            // Replace mode lets the box be inserted on every pass without a conflict.
            new LotDao().insert(box, SQLiteDatabase.CONFLICT_REPLACE);
            stored("BOX-9", null, true, false);
            stored(LOT1, "BOX-9", false, false);
            stored(LOT2, "BOX-9", false, false);
            open();

            Host.scan("BOX-9");
            // When acceptance is off, the scan opens the box and accepts nothing. When it is on,
            // the box and both of its lots are accepted, giving 2, and the screen stays at the top
            // level.
            assertEquals(acceptBox ? "2" : "0", text(R.id.acceptedCount));
            assertEquals(!acceptBox, shown(R.id.idLot));
            assertEquals(acceptBox ? LotAcceptStatus.ACCEPTED : LotAcceptStatus.NOT_ACCEPTED, lot("BOX-9").getStatus());
        }
    }

    @Test
    public void acceptAllShowsAtTrustCountAndAcceptsTheLevel() throws Exception {
        seed(p -> {
            p.allowTrustAccept = true;
            p.trustAcceptPercent = 15;
        }, l -> { });
        for (String code : new String[]{LOT1, LOT2, LOT3}) stored(code, null, false, false);
        open();
        assertEquals("2", text(R.id.trustAcceptCount)); // ceil(15% of 10)
        Host.scan(LOT1);
        // The accept-all button shows only once the accepted count reaches the trust count. One
        // scan is below 2, and two scans reach it.
        assertFalse(shown(R.id.button_trustAccept));
        Host.scan(LOT2);
        assertTrue(shown(R.id.button_trustAccept));

        Host.input(screen, "tap " + string(R.string.accept_all));
        Host.input(screen, "tap " + string(R.string.yes));
        assertTrue(lot(LOT3).accepted);
        assertTrue(screen.isFinishing());
        // After Accept all and Yes, the unscanned LOT3 is accepted too and the screen closes. The
        // line's stored quantity is then 0.
        assertEquals(0, new DocumentDetailDao().getEntityById(line.id).quantity, 0);
    }

    @Test
    public void trustCountTakesLinePercentAndSantaQuantity() throws Exception {
        // Santa mode is turned on through GENERAL_OPTIONS. Later a value in other letter case
        // enables it as well.
        Prefs.getInstance().setString("GENERAL_OPTIONS", "Santa");
        Prefs.getInstance().readPreferences();
        // the line's own percent wins; in Santa mode the base is the line's quantity
        seed(p -> {
            p.allowTrustAccept = true;
            p.trustAcceptPercent = 15;
        }, l -> {
            l.trustAcceptPercent = 50;
            l.quantity = 5;
        });
        open();
        // The base is the line's quantity, 5, at the line's own 50 percent, which gives 2.5,
        // rounded up to 3.
        assertEquals("3", text(R.id.trustAcceptCount));
    }

    @Test
    public void leavingWritesAcceptedCountAsQuantity() throws Exception {
        seed(p -> p.allowTrustAccept = true, l -> { });
        stored("BOX-2", null, true, false);
        stored(LOT3, "BOX-2", false, true);
        open();
        Host.scan(LOT1);
        Host.scan(LOT2);
        Host.input(screen, "back");
        assertTrue(screen.isFinishing());
        // Leaving writes 3, the accepted LOT1, LOT2 and LOT3. The unaccepted box itself is not
        // counted.
        assertEquals(3, new DocumentDetailDao().getEntityById(line.id).quantity, 0);
    }

    @Test
    public void santaLotCountCheckWarnsAndLeavesWithoutWriting() throws Exception {
        Prefs.getInstance().setString("GENERAL_OPTIONS", "SANTA");
        Prefs.getInstance().readPreferences();
        seed(p -> {
            p.allowTrustAccept = true;
            p.checkItemLotsCount = true;
        }, l -> l.quantity = 2);
        open();
        Host.scan(LOT1);
        Host.input(screen, "back");
        // With the lot count check on in Santa mode, one scanned lot against a line quantity of 2
        // shows a disparity alert, and the screen does not close.
        assertEquals(string(R.string.alert_lot_count_disparity), dialog());
        assertFalse(screen.isFinishing());
        Host.input(screen, "tap " + string(R.string.ok));
        assertTrue(screen.isFinishing());
        // After OK the screen closes, but the quantity stays 2 rather than becoming the single
        // scanned lot.
        assertEquals(2, new DocumentDetailDao().getEntityById(line.id).quantity, 0);
    }
}
