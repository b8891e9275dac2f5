/*
 * Replaces the base scanner settings with this device's decode action; the extra names are the
 * same as those of the other "barcode_string" helper.
 */
package by.evmetia.tsd.global.helpers;

import android.content.Context;

public class MovFastDeviceHelper extends DeviceHelper {

    public MovFastDeviceHelper(Context context) {
        super(context);
        BROADCAST_ACTION = "com.movfast.scanner.ACTION_DECODE";
        BARCODE_EXTRA = "barcode_string";
        BARCODE_SYMBOLOGY = "barcodeType";
    }
}
