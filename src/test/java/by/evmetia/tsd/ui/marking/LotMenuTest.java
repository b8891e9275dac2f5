/*
 * Drives the dots menu of lot rows through Host.input commands such as "menu N item" and "tap
 * label", then checks the database, the clipboard and the dialogs. In these tests "menu 1" acts on
 * the first lot scanned and "menu 2" on the second. The lot info tests run an LsFusionServer on a
 * free port with answers from a stub file, and set that port in Prefs after the screen opens but
 * before the menu item is chosen.
 */
package by.evmetia.tsd.ui.marking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.ClipDescription;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import by.evmetia.tsd.AppTest;
import by.evmetia.tsd.R;
import by.evmetia.tsd.data.database.dao.ScannedLotDao;
import by.evmetia.tsd.global.Prefs;
import by.evmetia.tsd.host.Host;
import by.evmetia.tsd.host.LsFusionServer;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The dots menu of a lot row: cancel, delete, copy code, lot info from the terminal server
 */
public class LotMenuTest extends AppTest {

    private static final String LOT1 = "0104810001234566215XYZ789";
    private static final String LOT2 = "0104810001234566217ABC123";

    /**
     * Seeds the document, opens its screen and scans each code in the given order.
     */
    private static MarkingActivityBy open(String seed, String... codes) throws Exception {
        MarkingActivityBy screen = Host.open(Host.seed(new File(seed))).get();
        for (String code : codes) Host.scan(code);
        return screen;
    }

    // the dialogs the screen shows
    private static String dialogs(MarkingActivityBy screen) {
        // In the screen dump, dialog lines start with two spaces and "dialog: ". Only those lines
        // are kept, joined by newlines.
        return Arrays.stream(Host.screen(screen).split("\n"))
                .filter(line -> line.startsWith("  dialog: ")).collect(Collectors.joining("\n"));
    }

    @Test
    public void cancelUnacceptsLotAfterQuestion() throws Exception {
        MarkingActivityBy screen = open("stubs/seed.json", LOT1, LOT2);

        Host.input(screen, "menu 1 Отменить приёмку");
        // The count stays at 2 until the question is confirmed.
        assertText("2", screen, R.id.acceptedCount);
        Host.input(screen, "tap Да");

        assertText("1", screen, R.id.acceptedCount);
        // Only LOT1 loses its acceptance, and LOT2 stays accepted.
        assertFalse(new ScannedLotDao().getEntityByIdLot(LOT1, null).accepted);
        assertTrue(new ScannedLotDao().getEntityByIdLot(LOT2, null).accepted);
    }

    @Test
    public void deleteRemovesRowAndStoredLotAfterQuestion() throws Exception {
        MarkingActivityBy screen = open("stubs/seed.json", LOT1, LOT2);

        Host.input(screen, "menu 2 Удалить");
        // Deletion happens only after the question is confirmed. It then removes LOT2's row and
        // its stored record and lowers the accepted count to 1.
        Host.input(screen, "tap Да");

        ListView list = screen.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(LOT1, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.code)).getText().toString());
        assertNull(new ScannedLotDao().getEntityByIdLot(LOT2, null));
        assertText("1", screen, R.id.acceptedCount);
    }

    @Test
    public void copyPutsCodeOnClipboardAsPlainText() throws Exception {
        MarkingActivityBy screen = open("stubs/seed.json", LOT1, LOT2);

        // Copying needs no confirmation.
        Host.input(screen, "menu 2 Копировать код");

        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip must carry the plain-text MIME type and hold exactly the lot code.
        assertTrue(clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN));
        assertEquals(LOT2, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void lotInfoShowsServerAnswer() throws Exception {
        // try-with-resources closes the server once the test ends.
        try (LsFusionServer server = new LsFusionServer(0, new File("stubs/lsfusion-lots.txt"))) {
            MarkingActivityBy screen = open("stubs/seed-lsfusion.json", LOT1);
            // The port is read when the info request is made, so setting it after opening is
            // enough.
            Prefs.getInstance().online.port = server.port();

            Host.input(screen, "menu 1 Информация о коде");

            assertEquals("  dialog: Информация о коде: Сок яблочный 1 л / GTIN: 04810001234566 / Серия: 5XYZ789 [OK]",
                    dialogs(screen));
        }
    }

    @Test
    public void lotInfoShowsUnknownCodeAndConnectionErrors() throws Exception {
        String unknown = "0104810001234566219NEW0001";
        // This server is not in a try-with-resources block, because it is closed partway through
        // the test to cause a connection error.
        LsFusionServer server = new LsFusionServer(0, new File("stubs/lsfusion-lots.txt"));
        MarkingActivityBy screen = open("stubs/seed-lsfusion.json", unknown);
        Prefs.getInstance().online.port = server.port();

        Host.input(screen, "menu 1 Информация о коде");
        assertEquals("  dialog: Информация о коде: Код не найден: " + unknown + " [OK]", dialogs(screen));
        // The first dialog is dismissed, so that dialogs() shows only the dialog from the next
        // request.
        Host.input(screen, "tap OK");

        server.close();
        Host.input(screen, "menu 1 Информация о коде");
        // A connection error shows as host:port followed by " - " and the error text. Only this
        // prefix is checked, because the error text can vary.
        assertTrue(dialogs(screen), dialogs(screen).startsWith("  dialog: Информация о коде: 127.0.0.1:" + server.port() + " - "));
    }
}
