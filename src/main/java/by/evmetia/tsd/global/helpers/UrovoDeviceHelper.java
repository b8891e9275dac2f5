/*
 * Replaces the base scanner settings with this device's decode-data action; the barcode comes in
 * "barcode_string" and its symbology in "barcodeType".
 */
package by.evmetia.tsd.global.helpers;

import android.content.Context;

public class UrovoDeviceHelper extends DeviceHelper {

    public UrovoDeviceHelper(Context context) {
        super(context);
        BROADCAST_ACTION = "android.intent.ACTION_DECODE_DATA";
        BARCODE_EXTRA = "barcode_string";
        BARCODE_SYMBOLOGY = "barcodeType";
    }
}
