/*
 * Replaces the base scanner settings with this device's data broadcast; the barcode comes in
 * "data" and the symbology in "source_byte".
 */
package by.evmetia.tsd.global.helpers;

import android.content.Context;

public class SunmiDeviceHelper extends DeviceHelper {

    public SunmiDeviceHelper(Context context) {
        super(context);
        BROADCAST_ACTION = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
        BARCODE_EXTRA = "data";
        BARCODE_SYMBOLOGY = "source_byte";
    }
}
