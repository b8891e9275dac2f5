/*
 * Checks new-lot validation against local EZ and A1 marking services. Before each test, services
 * are started on ports the system picks. Each test seeds a document, points the two server
 * preferences at the service URLs, and reloads preferences before the screen opens. A scan shows a
 * dialog with the check result, and the lot is stored only once it is accepted, by a tap or by the
 * next scan. Refusals and errors store nothing.
 */
package by.evmetia.tsd.marking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import by.brivenor.extentions.DateExtentions;
import by.evmetia.tsd.AppTest;
import by.evmetia.tsd.data.database.dao.ScannedLotDao;
import by.evmetia.tsd.data.database.entity.ScannedLotEntity;
import by.evmetia.tsd.global.Prefs;
import by.evmetia.tsd.host.Host;
import by.evmetia.tsd.host.MarkingServices;
import by.evmetia.tsd.ui.marking.MarkingActivityBy;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * New lots checked online (MarkingActivityBy.validateLotOnline) by the EZ and A1 stand-ins on free
 * ports, the seed's settings pointed at them
 */
public class OnlineLotCheckTest extends AppTest {

    private static final String VALID = "0104810001234566215XYZ789";   // EZ 1, A1 valid till 2026-12-31
    private static final String INVALID = "0104810001234566217ABC123"; // EZ 3, A1 not valid
    private static final String EZ_ONLY = "0104810001234566213QWE456";  // unknown to A1
    private static final String UNKNOWN = "0104810001234566212NEW000";

    private MarkingServices services;
    private MarkingActivityBy screen;

    @Before
    public void startServices() throws Exception {
        // Passing port 0 for both services lets the system choose free ports. The last two
        // arguments are the login and password that the A1 service accepts.
        services = MarkingServices.start(new File("stubs/marking-codes.json"), 0, 0, "tsd", "secret");
    }

    @After
    public void stopServices() {
        services.stop();
    }

    private void open(String seed) throws Exception {
        long idDetail = Host.seed(new File(seed));
        Prefs prefs = Prefs.getInstance();
        // The server URLs are known only after the services start. They are set after seeding and
        // read into Prefs before the screen is opened.
        prefs.setString("marking_ez_server", services.ezUrl());
        prefs.setString("marking_a1_server", services.a1Url());
        prefs.readPreferences();
        screen = Host.open(idDetail).get();
    }

    private void assertDialog(String text) {
        String shown = Host.screen(screen);
        // The whole screen dump is the failure message, so a mismatch shows what was actually on
        // screen.
        assertTrue(shown, shown.contains("dialog: Проверка кода маркировки: " + text));
    }

    private static ScannedLotEntity stored(String idLot) {
        return new ScannedLotDao().getEntityByIdLot(idLot, null);
    }

    @Test
    public void ezStatusShownThenStoredOnAcceptOrNextScan() throws Exception {
        open("stubs/seed-online.json");
        Host.scan(VALID);
        assertDialog("Сок яблочный 1 л / " + VALID + " / Статус: В обороте [Принять] [Отклонить]");
        // Nothing is stored while the result dialog is still open.
        assertNull(stored(VALID));

        Host.scan(INVALID); // confirms VALID's dialog, then INVALID is checked
        // Accepting stores both the status code and the status text that EZ returned.
        assertEquals(Integer.valueOf(1), stored(VALID).lotStatus);
        assertEquals("В обороте", stored(VALID).lotStatusMessage);
        assertDialog("Сок яблочный 1 л / " + INVALID + " / Статус: Выведен из оборота");

        Host.input(screen, "tap Принять");
        // A lot is stored with its status once accepted, even when that status means it is out of
        // circulation. The accepted count of 2 covers VALID and INVALID.
        assertEquals(Integer.valueOf(3), stored(INVALID).lotStatus);
        assertText("2", screen, by.evmetia.tsd.R.id.acceptedCount);
    }

    @Test
    public void a1ValidCodeStoredWithStatusNoteAndExpiry() throws Exception {
        open("stubs/seed-online-a1.json");
        Host.scan(VALID);
        assertDialog("Сок яблочный 1 л / " + VALID + " / Статус: Введён в оборот / Годен до: 2026-12-31");

        Host.input(screen, "tap Принять");
        ScannedLotEntity lot = stored(VALID);
        // An A1 answer gives status 10, its status text and the expiry date. The date is stored
        // parsed from the yyyy-MM-dd text.
        assertEquals(Integer.valueOf(10), lot.lotStatus);
        assertEquals("Введён в оборот", lot.lotStatusMessage);
        assertEquals(DateExtentions.parseDate("2026-12-31", DateExtentions.FORMAT_YYYY_MM_DD), lot.expirationDate);
    }

    @Test
    public void refusalsAndErrorsStoreNothing() throws Exception {
        open("stubs/seed-online.json");
        Prefs.Marking marking = Prefs.getInstance().marking;

        // EZ: declined; a code the service doesn't hold
        Host.scan(INVALID);
        // Declining the EZ dialog leaves INVALID unstored.
        Host.input(screen, "tap Отклонить");
        Host.scan(UNKNOWN);
        // A code that EZ does not hold gives a 404 dialog with only an OK button.
        assertDialog("404: Код не найден: " + UNKNOWN + " [OK]");

        // A1: an invalid code; declined, without and under "ban invalid lots"; wrong password; no connection
        marking.ez.enabled = false;
        marking.a1.enabled = true;
        Host.scan(INVALID);
        // An invalid code on A1 gives only an alert, with no choice to accept.
        assertDialog("Марка не подтверждена! [OK]");
        Host.scan(VALID);
        Host.input(screen, "tap Отклонить");
        // The setting is changed on the in-memory operation preferences, so the next scan sees it
        // without reopening the screen.
        Prefs.getInstance().document.vop.preferences.banInvalidLot = true;
        Host.scan(VALID);
        Host.input(screen, "tap Отклонить");
        // A wrong password gives a 401 dialog.
        marking.a1.password = "wrong";
        Host.scan(EZ_ONLY);
        assertDialog("401: Неверный логин или пароль [OK]");
        // After the services stop, the check fails with a connection error shown in the dialog.
        services.stop();
        Host.scan(UNKNOWN);
        assertDialog("Failed to connect");

        // None of the four codes may be stored. INVALID was declined or refused, UNKNOWN was not
        // found or hit a dead connection, VALID was declined twice, and EZ_ONLY was rejected with
        // 401.
        for (String code : new String[]{INVALID, UNKNOWN, VALID, EZ_ONLY}) assertNull(code, stored(code));

        // neither service on: stored without a status
        marking.a1.enabled = false;
        // With both services off, the scan stores the lot directly, and its status is null.
        Host.scan(VALID);
        assertNull(stored(VALID).lotStatus);
    }
}
