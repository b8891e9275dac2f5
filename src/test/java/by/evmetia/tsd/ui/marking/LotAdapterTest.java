/*
 * Checks what the row views of the marking LotAdapter and the gestori LotAdapter show, and which
 * items the row dots menu offers under different settings. Screens are driven with Host.input
 * scripts. Rows are read by calling getView with no view to reuse. Menu items are read from the
 * latest popup menu that Robolectric recorded.
 */
package by.evmetia.tsd.ui.marking;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import by.evmetia.tsd.AppTest;
import by.evmetia.tsd.R;
import by.evmetia.tsd.data.database.dao.ScannedLotDao;
import by.evmetia.tsd.global.Const;
import by.evmetia.tsd.global.Prefs;
import by.evmetia.tsd.global.VopOptions;
import by.evmetia.tsd.host.Host;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

public class LotAdapterTest extends AppTest {

    // a box of two lots, one cancelled: the rows of both levels and of the other list
    @Test
    public void rowsShowLotsAndBoxes() throws Exception {
        long idDetail = Host.seed(new File("stubs/seed.json"));
        // The script creates box BOX1, scans two lots into it, cancels the first lot's acceptance
        // from its row menu and confirms. The screen is then still inside the box.
        MarkingActivityBy screen = Host.open(idDetail).get();
        for (String input : new String[]{"tap Создать короб", "BOX1", "0104810001234566215XYZ789",
                "0104810001234566215XYZ790", "menu 1 Отменить приёмку", "tap Да"})
            Host.input(screen, input);
        ListView list = screen.findViewById(R.id.listView);

        View lot = row(list.getAdapter(), 1, list);
        // The remaining accepted lot shows its code, an accepted count of 1, a capacity of 0, its
        // serial and barcode. Its type layout is hidden and its indicator is green, while the
        // cancelled first row has indicator colour 0.
        assertEquals("0104810001234566215XYZ790 1 0 5XYZ790 4810001234566", texts(lot));
        assertEquals(View.GONE, lot.findViewById(R.id.layoutType).getVisibility());
        assertEquals(Const.Color.intGREEN, color(lot));
        assertEquals(0, color(row(list.getAdapter(), 0, list)));

        // Going back shows the top level. There the box row shows an accepted count of 1, a
        // capacity of 2 and an empty serial, which gives the double space. Its serial layout is
        // hidden and its indicator is orange.
        Host.input(screen, "back");
        View box = row(list.getAdapter(), 0, list);
        assertEquals("BOX1 1 2  4810001234566", texts(box));
        assertEquals(View.GONE, box.findViewById(R.id.layoutSerial).getVisibility());
        assertEquals(Const.Color.intORANGE, color(box));

        // The gestori adapter is built over every lot stored for the line. Its first row shows the
        // accepted count as 1 of 2.
        ListAdapter gestori = new by.evmetia.tsd.ui.marking.gestori.LotAdapter(screen,
                new ScannedLotDao().getEntitiesByIdDetail(idDetail), null);
        assertEquals("1 из 2", ((TextView) row(gestori, 0, list).findViewById(R.id.acceptedCount)).getText().toString());
    }

    // delete when the operation allows deleting lots, lot info when online mode is on
    @Test
    public void rowMenuFollowsSettings() throws Exception {
        MarkingActivityBy screen = Host.open(Host.seed(new File("stubs/seed.json"))).get();
        Host.scan("0104810001234566215XYZ789");
        ListView list = screen.findViewById(R.id.listView);

        // With default settings the menu has cancel, copy and delete.
        assertEquals("Отменить приёмку, Копировать код, Удалить", menu(list));
        // Turning on online mode adds the lot info item. Each menu() call opens the popup anew, so
        // changes to Prefs in memory show without reopening the screen.
        Prefs.getInstance().online.enable = true;
        assertEquals("Отменить приёмку, Копировать код, Удалить, Информация о коде", menu(list));
        // Options with no bits set remove the delete item.
        Prefs.getInstance().document.vop.options = new VopOptions(0);
        assertEquals("Отменить приёмку, Копировать код, Информация о коде", menu(list));
    }

    private static View row(ListAdapter adapter, int position, ListView list) {
        // With no view to reuse, the adapter must inflate a new row each time.
        return adapter.getView(position, null, list);
    }

    private static String texts(View row) {
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.code, R.id.acceptedCount, R.id.capacity, R.id.serial, R.id.barcode})
            out.append(out.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
        return out.toString();
    }

    private static int color(View row) {
        // The indicator's background must be a ColorDrawable, otherwise the cast throws.
        return ((ColorDrawable) row.findViewById(R.id.indicator).getBackground()).getColor();
    }

    private static String menu(ListView list) {
        // Clicking the dots of the first row opens the popup, and the shadow returns the most
        // recent popup menu.
        row(list.getAdapter(), 0, list).findViewById(R.id.dotsMenu).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < menu.size(); i++)
            out.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
        return out.toString();
    }
}
