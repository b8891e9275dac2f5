/*
 * Stand-in for the host device: stores a seed through the app's DAOs, opens the marking screen on
 * its line as the document screen of the full app would, delivers scans as the scanner service
 * does, and prints what the screen shows.
 */
package by.evmetia.tsd.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import by.evmetia.tsd.R;
import by.evmetia.tsd.data.database.dao.DocumentDao;
import by.evmetia.tsd.data.database.dao.DocumentDetailDao;
import by.evmetia.tsd.data.database.dao.GoodsDao;
import by.evmetia.tsd.data.database.dao.VopDao;
import by.evmetia.tsd.data.database.entity.DocumentDetailEntity;
import by.evmetia.tsd.data.database.entity.DocumentEntity;
import by.evmetia.tsd.data.database.entity.GoodsEntity;
import by.evmetia.tsd.data.database.entity.ScannedLotEntity;
import by.evmetia.tsd.data.database.entity.VopEntity;
import by.evmetia.tsd.global.Prefs;
import by.evmetia.tsd.global.VopPreferences;
import by.evmetia.tsd.global.helpers.Helpers;
import by.evmetia.tsd.ui.marking.MarkingActivityBy;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Drives the app's marking screen under Robolectric as a device would. seed writes the JSON file's
 * settings into Prefs, then stores the operation type, goods, a new document and its line through
 * the app's DAOs, and returns the line id that open passes as the "idDetail" extra. scan sends the
 * code as the broadcast named by the app's device helper, and input maps one text command onto a
 * back press, a tap, a row menu pick, typing or a scan. open, scan and input each finish with
 * settle, which idles the main looper until no "pool-" thread has been running for three checks in
 * a row or ten seconds pass. screen then renders the visible views, list rows, buttons and open
 * dialogs as text.
 */
public class Host {

    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Stores the seed's settings, operation type, goods, a document and its line; sets the
     * document as the current one and returns the line's id
     */
    public static long seed(File file) throws IOException {
        JsonNode seed = mapper.readTree(file);
        Prefs prefs = Prefs.getInstance();
        for (Iterator<Map.Entry<String, JsonNode>> it = seed.path("settings").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> setting = it.next();
            if (setting.getValue().isBoolean()) prefs.setBoolean(setting.getKey(), setting.getValue().asBoolean());
            else prefs.setString(setting.getKey(), setting.getValue().asText());
        }
        prefs.readPreferences();

        VopEntity vop = new VopEntity();
        vop.code = seed.path("vop").path("code").asText();
        vop.preferences = mapper.treeToValue(seed.path("vop").path("preferences"), VopPreferences.class);
        vop.flags = vop.preferences.flags();
        new VopDao().insert(vop, SQLiteDatabase.CONFLICT_REPLACE);

        for (JsonNode goods : seed.path("goods"))
            new GoodsDao().insert(mapper.treeToValue(goods, GoodsEntity.class), SQLiteDatabase.CONFLICT_REPLACE);

        DocumentEntity document = new DocumentEntity();
        document.vop = vop;
        long idDocument = new DocumentDao().insert(document, SQLiteDatabase.CONFLICT_NONE);

        DocumentDetailEntity line = mapper.treeToValue(seed.path("line"), DocumentDetailEntity.class);
        line.idDocument = idDocument;
        long idDetail = new DocumentDetailDao().insert(line, SQLiteDatabase.CONFLICT_NONE);

        prefs.document = new DocumentDao().getEntityById(idDocument);
        return idDetail;
    }

    public static ActivityController<MarkingActivityBy> open(long idDetail) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarkingActivityBy.class)
                .putExtra("idDetail", idDetail);
        ActivityController<MarkingActivityBy> controller = Robolectric.buildActivity(MarkingActivityBy.class, intent).setup();
        settle();
        return controller;
    }

    // a scan, as the device's scanner service broadcasts it
    public static void scan(String code) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Helpers.getInstance().deviceHelper.BROADCAST_ACTION)
                        .putExtra(Helpers.getInstance().deviceHelper.BARCODE_EXTRA, code));
        settle();
    }

    /**
     * One input of the user: "back" presses back; "tap TEXT" taps the button of an open dialog or
     * of the screen, the row of the list or the item of the options menu with this text; "menu N
     * TEXT" picks TEXT in the menu of row N; "type TEXT" types into the open dialog's field; any
     * other line is a scan
     */
    public static void input(Activity activity, String line) {
        String[] words = line.split(" ", 3);
        if (line.equals("back")) activity.onBackPressed();
        else if (words[0].equals("tap") && words.length > 1) tap(activity, line.substring(4));
        else if (words[0].equals("menu") && words.length > 2) rowMenu(activity, Integer.parseInt(words[1]) - 1, words[2]);
        else if (words[0].equals("type") && words.length > 1) type(line.substring(5));
        else {
            scan(line);
            return;
        }
        settle();
    }

    private static void tap(Activity activity, String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            for (int id : new int[]{android.R.id.button1, android.R.id.button2, android.R.id.button3}) {
                Button button = dialog.isShowing() ? dialog.findViewById(id) : null;
                if (button != null && button.getVisibility() == View.VISIBLE && button.getText().toString().equalsIgnoreCase(text)) {
                    button.performClick();
                    return;
                }
            }
        for (int id : new int[]{R.id.buttonCreateBox, R.id.button_trustAccept}) {
            Button button = activity.findViewById(id);
            if (button.getVisibility() == View.VISIBLE && button.getText().toString().equalsIgnoreCase(text)) {
                button.performClick();
                return;
            }
        }
        ListView list = activity.findViewById(R.id.listView);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.code).equals(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        Menu menu = new PopupMenu(activity, list).getMenu();
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equalsIgnoreCase(text)) {
                activity.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        System.out.println("(nothing to tap: " + text + ")");
    }

    private static void rowMenu(Activity activity, int position, String text) {
        ListView list = activity.findViewById(R.id.listView);
        list.getAdapter().getView(position, null, list).findViewById(R.id.dotsMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().toString().equalsIgnoreCase(text)) {
                popup.dismiss();
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        popup.dismiss();
        System.out.println("(no such row menu item: " + text + ")");
    }

    private static void type(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            EditText field = dialog.isShowing() ? editText(dialog.getWindow().getDecorView()) : null;
            if (field != null) {
                field.setText(text);
                return;
            }
        }
        System.out.println("(no field to type in)");
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Runs the main looper until it and the app's background work ("pool-" threads) are quiet
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = Thread.getAllStackTraces().keySet().stream().anyMatch(t ->
                    t.getName().startsWith("pool-") && t.getState() == Thread.State.RUNNABLE);
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // what the screen shows: header, rows, buttons and the dialogs that are open
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        if (activity.isFinishing()) return out.append("(screen closed)\n").toString();
        out.append("== ").append(activity.getTitle()).append(" ==\n");
        line(out, activity, R.id.idLot, "box: ");
        line(out, activity, R.id.barcodeName, "");
        line(out, activity, R.id.barcode, "barcode: ");
        line(out, activity, R.id.acceptedCount, "accepted: ");
        line(out, activity, R.id.trustAcceptCount, "trust accept at: ");
        ListView list = activity.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ScannedLotEntity lot = (ScannedLotEntity) adapter.getItem(i);
            View row = adapter.getView(i, null, list);
            out.append(String.format("  %d. [%s] %s%s  %s\n", i + 1, lot.getStatus(),
                    lot.aggregated ? "box " : "", text(row, R.id.code), text(row, R.id.acceptedCount)));
        }
        for (int id : new int[]{R.id.buttonCreateBox, R.id.button_trustAccept}) {
            Button button = activity.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) out.append("  (").append(button.getText()).append(")\n");
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            out.append("  dialog: ");
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (title != null && title.getText().length() > 0) out.append(title.getText()).append(": ");
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null) out.append(message.getText().toString().replace("\n", " / "));
            for (int id : new int[]{android.R.id.button1, android.R.id.button2}) {
                Button button = dialog.findViewById(id);
                if (button != null && button.getVisibility() == View.VISIBLE) out.append(" [").append(button.getText()).append("]");
            }
            out.append('\n');
        }
        return out.toString();
    }

    private static void line(StringBuilder out, Activity activity, int id, String label) {
        TextView view = activity.findViewById(id);
        if (view.getVisibility() == View.VISIBLE) out.append(label).append(view.getText()).append('\n');
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getText().toString();
    }
}
