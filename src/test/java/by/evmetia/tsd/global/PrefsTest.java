/*
 * Tests the Prefs singleton on a fresh app. It checks the defaults written at start and read back,
 * and stored settings passing through readPreferences. It checks the app password round trip
 * through saveAppPreferences and readAppPreferences. It also checks how weight-template lines are
 * parsed.
 */
package by.evmetia.tsd.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import by.evmetia.tsd.AppTest;

import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PrefsTest extends AppTest {

    @Test
    public void appStartFillsInAndStoresDefaults() {
        Prefs prefs = Prefs.getInstance();
        // App start is expected to create the database named by the default dataBaseName.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("tsd").exists());
        assertEquals("tsd ПС СК", prefs.general.dataBaseName + " " + prefs.general.supplierVan + " " + prefs.general.stockVan);
        assertEquals("tsd ПС СК", prefs.getString("GENERAL_DB_NAME", null) + " "
                + prefs.getString("GENERAL_POST_VAN", null) + " " + prefs.getString("GENERAL_STOCK_VAN", null));
        // The exchange directory default must already be stored as a non-empty string;
        // readPreferences then loads it into obmen_dir.
        String dir = prefs.getString("OBMEN_DIR", "");
        assertFalse(dir.isEmpty());
        prefs.readPreferences();
        assertEquals(dir, prefs.obmen_dir);
        // The expected default port of the terminal server.
        assertEquals(2004, prefs.online.port);
        assertNull(prefs.obmen_domain);
    }

    @Test
    public void storedSettingsAndPasswordAreReadBack() {
        Prefs prefs = Prefs.getInstance();
        prefs.setString("GENERAL_DB_NAME", "shop");
        // The Santa entry among the ';'-separated options is expected to turn isSanta on.
        prefs.setString("GENERAL_OPTIONS", "x;Santa");
        // Empty strings are expected to read back as null, while the non-empty password is kept.
        prefs.setString("OBMEN_USERNAME", "");
        prefs.setString("OBMEN_FTP_PASS", "");
        prefs.setString("OBMEN_PASS", "secret");
        prefs.setBoolean("ONLINE_ENABLE", true);
        prefs.setBoolean("marking_ez_enabled", true);
        prefs.setString("marking_ez_server", "http://127.0.0.1:8080/");
        prefs.setString("marking_a1_login", "user");
        prefs.setString("marking_a1_uid", "U1");
        prefs.readPreferences();

        assertEquals("shop", prefs.general.dataBaseName);
        // a1 was never enabled, so it stays off while ez is on.
        assertTrue(prefs.isSanta() && prefs.online.enable && prefs.marking.ez.enabled && !prefs.marking.a1.enabled);
        assertNull(prefs.obmen_username);
        assertNull(prefs.obmen_ftp_pass);
        assertEquals("secret", prefs.obmen_pass);
        assertEquals("http://127.0.0.1:8080/ user U1", prefs.marking.ez.server + " " + prefs.marking.a1.login + " " + prefs.marking.a1.UID);

        prefs.pass = "4321";
        prefs.saveAppPreferences();
        // pass is cleared between save and read, so the assert proves the value came from storage.
        prefs.pass = "";
        prefs.readAppPreferences();
        assertEquals("4321", prefs.pass);
    }

    @Test
    public void weightTemplatesAreBuiltFromTheLines() {
        Prefs prefs = Prefs.getInstance();
        // In 22tttttwwwww+, t holds positions 2-6 and w holds 7-11, w gives divisor 1000, and the
        // trailing + sets wp. q instead of w gives divisor 1, and the space in the 24 line is
        // ignored. Lines may end in \r\n, names are uppercased with zero ranges, and 2+, + and the
        // 26 line are expected to yield no entry.
        prefs.setString("GENERAL_VESTEMPLATE",
                "22tttttwwwww+\n23TTTTTTWWWW\r\n24 tttttqqqqq\n25ttttttqqqq\nkomvak\nVitalur\n2+\n+\n26tttwwwww");
        prefs.readPreferences();
        TreeMap<String, String> map = new TreeMap<>();
        prefs.mapVesTemplate.forEach((key, t) -> map.put(key, t.t1 + "-" + t.t2 + " " + t.q1 + "-" + t.q2 + " " + t.d + (t.wp ? "+" : "")));
        assertEquals("{22=2-6 7-11 1000+, 23=2-7 8-11 1000, 24=2-6 7-11 1, 25=2-7 8-11 1, KOMVAK=0-0 0-0 0, VITALUR=0-0 0-0 0}",
                map.toString());

        // Rereading replaces the whole map, so only 27 remains.
        prefs.setString("GENERAL_VESTEMPLATE", "27tttttqqqqq");
        prefs.readPreferences();
        assertEquals("[27]", prefs.mapVesTemplate.keySet().toString());
    }
}
