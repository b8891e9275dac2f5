package by.evmetia.tsd;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import by.evmetia.tsd.global.Prefs;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests: the app as Robolectric starts it. Prefs is a process-wide singleton that
 * keeps its first context, so each test leaves it empty for the next test's App.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void resetPrefs() throws Exception {
        Field instance = Prefs.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static void assertText(String expected, Activity activity, int id) {
        assertEquals(expected, ((TextView) activity.findViewById(id)).getText().toString());
    }
}
