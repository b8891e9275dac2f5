/*
 * Checks which DeviceHelper subclass Helpers builds from App.deviceManufacturer and
 * App.deviceModel, and that the marking screen listens to that helper's scanner. Helpers is a
 * singleton kept in the private static field sInstance. Each case clears that field by reflection
 * so that the next getInstance(context) builds a new helper. The @After method puts back the
 * device fields and the first instance, so later tests start from the same state.
 */
package by.evmetia.tsd.global.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.widget.ListView;

import by.evmetia.tsd.AppTest;
import by.evmetia.tsd.R;
import by.evmetia.tsd.global.App;
import by.evmetia.tsd.host.Host;
import by.evmetia.tsd.ui.marking.MarkingActivityBy;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HelpersTest extends AppTest {

    /**
     * These values are captured when JUnit constructs the test object, which happens before each
     * test, so they hold the values from before any change.
     */
    private final String manufacturer = App.deviceManufacturer, model = App.deviceModel;
    private final Helpers original = Helpers.getInstance();

    @After
    public void restoreHelpers() throws Exception {
        App.deviceManufacturer = manufacturer;
        App.deviceModel = model;
        // sInstance is static, so the receiver passed to set is null.
        instance().set(null, original);
    }

    // on a Urovo device the screen hears the Urovo scanner, not the base action
    @Test
    public void markingScreenListensToTheMakersScanner() throws Exception {
        DeviceHelper helper = helperOf("Urovo", "DT50");
        assertEquals(UrovoDeviceHelper.class, helper.getClass());
        MarkingActivityBy screen = Host.open(Host.seed(new File("stubs/seed.json"))).get();
        // A plain DeviceHelper is built only to read the base broadcast action and barcode extra
        // names.
        DeviceHelper base = new DeviceHelper(screen);
        // A broadcast with the base action must add no row, because on this device the screen
        // listens on the Urovo helper's action. The later Host.scan of the same code adds one row,
        // which shows that the code itself is accepted.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(base.BROADCAST_ACTION)
                .putExtra(base.BARCODE_EXTRA, "0104810001234566215XYZ789"));
        // settle lets the queued broadcast be delivered before the rows are counted.
        Host.settle();
        ListView list = screen.findViewById(R.id.listView);
        assertEquals(0, list.getAdapter().getCount());

        Host.scan("0104810001234566215XYZ789");
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void helperFollowsMakerAndMovFastModel() throws Exception {
        // Each case is a manufacturer, a model and the expected class-name prefix, where an empty
        // prefix means the base DeviceHelper. The manufacturer is matched regardless of case. For
        // MovFast the model also counts: s40 and S55 give MovFastDeviceHelper, but S50 gives the
        // base helper. Several makers map to a helper with a different name, such as droi to
        // NewlandDeviceHelper.
        String[][] cases = {{"MOVFAST", "s40", "MovFast"}, {"movfast", "S55", "MovFast"}, {"MovFast", "S50", ""},
                {"droi", "", "Newland"}, {"SEUIC", "", "AutoID"}, {"CipherLab", "", "CipherLab"}, {"Kozen", "", "Atol"},
                {"Kaicom", "", "Kaicom"}, {"SUNMI", "", "Sunmi"}, {"bld", "", "Alps"}, {"Google", "Pixel", ""}};
        for (String[] c : cases)
            assertEquals(c[0] + " " + c[1], c[2] + "DeviceHelper", helperOf(c[0], c[1]).getClass().getSimpleName());

        // Once an instance exists, changing the manufacturer and calling getInstance(context)
        // returns that same instance, without rebuilding it.
        Helpers helpers = Helpers.getInstance();
        App.deviceManufacturer = "UROVO";
        assertSame(helpers, Helpers.getInstance(RuntimeEnvironment.getApplication()));
    }

    private static DeviceHelper helperOf(String manufacturer, String model) throws Exception {
        App.deviceManufacturer = manufacturer;
        App.deviceModel = model;
        // Clearing the singleton is what makes the next getInstance read the new device fields.
        instance().set(null, null);
        return Helpers.getInstance(RuntimeEnvironment.getApplication()).deviceHelper;
    }

    private static Field instance() throws NoSuchFieldException {
        Field field = Helpers.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        return field;
    }
}
