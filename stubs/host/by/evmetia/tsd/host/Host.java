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
import android.view.View;
import android.widget.Button;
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
