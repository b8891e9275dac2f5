/*
 * Base for screens that take barcode scans. While the screen is resumed, it listens for the
 * scanner broadcast whose action comes from the current DeviceHelper. Each barcode is passed to
 * onScanner, which subclasses override; the default does nothing. The action-bar up arrow is also
 * turned into back navigation here.
 */
package by.evmetia.tsd.ui.global.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import by.evmetia.tsd.global.ScannerData;
import by.evmetia.tsd.global.helpers.DeviceHelper;
import by.evmetia.tsd.global.helpers.Helpers;

/**
 * Базовый экран: пока он на переднем плане, сканы приходят в onScanner
 */
public class BaseActivity extends AppCompatActivity {

    private final BroadcastReceiver scannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra name is read from the helper on each broadcast; getStringExtra gives null
            // if the intent lacks that extra, and ScannerData then receives null.
            onScanner(new ScannerData(intent.getStringExtra(Helpers.getInstance().deviceHelper.BARCODE_EXTRA)));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The helper is looked up at every resume, so a changed device helper applies the next
        // time a screen comes to the front.
        DeviceHelper helper = Helpers.getInstance().deviceHelper;
        IntentFilter filter = new IntentFilter(helper.BROADCAST_ACTION);
        // the scanner service of the device is another application
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(scannerReceiver, filter, Context.RECEIVER_EXPORTED);
        else
            registerReceiver(scannerReceiver, filter);
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so a screen gets scans only while it is in the
        // foreground.
        unregisterReceiver(scannerReceiver);
        super.onPause();
    }

    public void onScanner(ScannerData data) {
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar this does nothing.
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like back; returning true marks the item as handled.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
