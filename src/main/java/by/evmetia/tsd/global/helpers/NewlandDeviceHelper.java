/*
 * Replaces the base scanner settings with this device's result broadcast; the barcode comes in
 * "SCAN_BARCODE1" and its type in "SCAN_BARCODE_TYPE".
 */
package by.evmetia.tsd.global.helpers;

import android.content.Context;

public class NewlandDeviceHelper extends DeviceHelper {

    public NewlandDeviceHelper(Context context) {
        super(context);
        BROADCAST_ACTION = "nlscan.action.SCANNER_RESULT";
        BARCODE_EXTRA = "SCAN_BARCODE1";
        BARCODE_SYMBOLOGY = "SCAN_BARCODE_TYPE";
    }
}
