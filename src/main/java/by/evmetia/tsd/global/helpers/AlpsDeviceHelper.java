/*
 * Replaces the base scanner settings with this device's broadcast action; the barcode comes in
 * extra "data" and its symbology in "type".
 */
package by.evmetia.tsd.global.helpers;

import android.content.Context;

public class AlpsDeviceHelper extends DeviceHelper {

    public AlpsDeviceHelper(Context context) {
        super(context);
        BROADCAST_ACTION = "com.android.receive_scan_action";
        BARCODE_EXTRA = "data";
        BARCODE_SYMBOLOGY = "type";
    }
}
