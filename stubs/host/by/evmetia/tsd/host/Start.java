/*
 * Start of the app on this machine (README): boots Robolectric as the device, seeds it from the
 * file given as the first argument (stubs/seed.json by default), opens the marking screen on the
 * seeded line, then takes one input a line from standard input (Host.input: a scan, "back", "tap
 * TEXT", "menu N TEXT", "type TEXT"). The screen is printed after each.
 */
package by.evmetia.tsd.host;

import by.evmetia.tsd.ui.marking.MarkingActivityBy;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // a system property: the test below runs in Robolectric's class loader, with its own statics
        if (args.length > 0) System.setProperty("tsd.seed", args[0]);
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        ActivityController<MarkingActivityBy> controller = Host.open(Host.seed(new File(System.getProperty("tsd.seed", "stubs/seed.json"))));
        MarkingActivityBy screen = controller.get();
        System.out.print(Host.screen(screen));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !screen.isFinishing() && (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            Host.input(screen, line);
            System.out.print(Host.screen(screen));
        }
    }
}
