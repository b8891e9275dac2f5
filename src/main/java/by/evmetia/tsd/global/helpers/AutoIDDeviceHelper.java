/*
 * Replaces the base scanner settings with this device's scanner-service broadcast; the barcode
 * comes in "scannerdata" and its symbology in "scannertype".
 */
package by.evmetia.tsd.global.helpers;

import android.content.Context;

public class AutoIDDeviceHelper extends DeviceHelper {

    public AutoIDDeviceHelper(Context context) {
        super(context);
        BROADCAST_ACTION = "com.android.server.scannerservice.broadcast";
        BARCODE_EXTRA = "scannerdata";
        BARCODE_SYMBOLOGY = "scannertype";
    }
}
