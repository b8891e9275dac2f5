/*
 * Checks that VopPreferences and VopOptions turn a 64-bit flags word into boolean fields and back
 * again. It also checks how VopPreferences answers lookups by id, by group and by display name.
 * The first test sets one bit at a time and reads the resulting object's boolean fields by
 * reflection. The second test reads values, fields and names, and the names for the date and field
 * ids depend on aliases that must be loaded into Prefs first.
 */
package by.evmetia.tsd.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import by.evmetia.tsd.AppTest;
import by.evmetia.tsd.global.VopPreferences.GROUPS;
import by.evmetia.tsd.global.VopPreferences.IDS;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class VopFlagsTest extends AppTest {

    // each bit the flags constructor reads comes back from flags(), in its place only
    @Test
    public void flagsAndFlagsConstructorAgreeBitForBit() throws Exception {
        // All 64 bits of a long are tried. A bit that no field reads leaves every boolean false
        // and is skipped, so the test does not fix which bits are in use.
        for (int bit = 0; bit < 64; bit++) {
            long flags = 1L << bit;
            VopPreferences preferences = new VopPreferences(flags);
            List<Field> set = trueFields(preferences);
            // This block runs only when the bit maps to a field. The round trip must give back the
            // same single-bit value, exactly one field may be true, and that field's VopPreference
            // annotation must name this bit. For example, bit 3 gives flags 8, one field annotated
            // with bit 3 turns true, and flags() must return 8 again.
            if (!set.isEmpty()) {
                assertEquals("VopPreferences bit " + bit, flags, preferences.flags());
                assertEquals(1, set.size());
                assertEquals(set.get(0).getName(), bit, set.get(0).getAnnotation(VopPreference.class).bit());
            }
            // VopOptions is checked only for the round trip, since its fields are not matched
            // against an annotation.
            VopOptions options = new VopOptions(flags);
            if (!trueFields(options).isEmpty())
                assertEquals("VopOptions bit " + bit, flags, options.flags());
        }
    }

    @Test
    public void preferencesByIdAndGroupAndTheirNames() {
        VopPreferences preferences = new VopPreferences();
        preferences.allowNewLot = true;
        preferences.trustAcceptPercent = 2.5;
        assertEquals(true, preferences.getValueByID(IDS.ALLOW_NEW_LOT));
        assertEquals(false, preferences.getValueByID(IDS.HIDE_PRICE));
        assertEquals(2.5, preferences.getValueByID(IDS.TRUST_ACCEPT_PERCENT));
        // A null id must give a null value rather than an exception.
        assertNull(preferences.getValueByID(null));
        // The field for an id need not share the id's name, and some ids have no field at all, as
        // the null on the next line shows.
        assertEquals("onlineGoodsRequest", VopPreferences.Companion.getFieldByID(IDS.ONLINE_REQUEST_ITEMS).getName());
        assertNull(VopPreferences.Companion.getFieldByID(IDS.GOODS_FIELD1_FOR_DOCUMENT));

        List<String> marking = new ArrayList<>();
        for (Field field : VopPreferences.Companion.getDeclaredFields(GROUPS.MARKING)) marking.add(field.getName());
        assertTrue(marking.contains("allowDeleteLot") && !marking.contains("hidePrice"));

        // The aliases must be stored and readPreferences called before any names are asked for,
        // because the names for date1 and field2 are built from these aliases. The empty alias for
        // field 2 falls back to a default name.
        Prefs prefs = Prefs.getInstance();
        prefs.setString("GENERAL_ALIAS_DATE1", "Годен до");
        prefs.setString("GENERAL_ALIAS_FIELD2", "");
        prefs.readPreferences();
        assertEquals("Запрашивать НПП", VopPreferences.Companion.getPreferenceName(IDS.REQUEST_NPP));
        assertEquals("Запрашивать Годен до", VopPreferences.Companion.getPreferenceName(IDS.REQUEST_DATE1));
        assertEquals("Обязательность: Поле 2", VopPreferences.Companion.getPreferenceName(IDS.REQUIRED_FIELD2));
        assertEquals("Отображать поле3 товара", VopPreferences.Companion.getPreferenceName(IDS.GOODS_FIELD3_FOR_DOCUMENT));
        assertEquals("", VopPreferences.Companion.getPreferenceName(null));
        // Every id must yield a non-empty display name, including ids that have no field.
        for (IDS id : IDS.values())
            assertFalse(id.name(), VopPreferences.Companion.getPreferenceName(id).isEmpty());
    }

    /**
     * Only fields declared on the object's exact class are read, and only those of primitive
     * boolean type. Fields are read without setAccessible, so they must be accessible from this
     * package, or getBoolean throws IllegalAccessException.
     */
    private static List<Field> trueFields(Object object) throws IllegalAccessException {
        List<Field> fields = new ArrayList<>();
        for (Field field : object.getClass().getDeclaredFields())
            if (field.getType() == boolean.class && field.getBoolean(object)) fields.add(field);
        return fields;
    }
}
