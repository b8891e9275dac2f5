/*
 * Replaces the base scanner settings with this device's result broadcast; the barcode comes in
 * "scan_result" and its symbology in "scan_type".
 */
package by.evmetia.tsd.global.helpers;

import android.content.Context;

public class KaicomDeviceHelper extends DeviceHelper {

    public KaicomDeviceHelper(Context context) {
        super(context);
        BROADCAST_ACTION = "com.kaicom.scanner.result";
        BARCODE_EXTRA = "scan_result";
        BARCODE_SYMBOLOGY = "scan_type";
    }
}
