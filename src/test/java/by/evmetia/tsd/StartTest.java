/*
 * Checks that the host, seeded from the stub file, opens the marking screen on the stored line and
 * shows that line's goods name, barcode and a zero accepted count.
 */
package by.evmetia.tsd;

import by.evmetia.tsd.host.Host;
import by.evmetia.tsd.ui.marking.MarkingActivityBy;

import java.io.File;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void hostOpensMarkingScreenOnStoredLine() throws Exception {
        MarkingActivityBy screen = Host.open(Host.seed(new File("stubs/seed.json"))).get();

        assertText("Сок яблочный 1 л", screen, R.id.barcodeName);
        assertText("4810001234566", screen, R.id.barcode);
        assertText("0", screen, R.id.acceptedCount);
    }
}
