/*
 * Replaces the base scanner settings with this device's decoding broadcast action and its own
 * extra names for the barcode and symbology.
 */
package by.evmetia.tsd.global.helpers;

import android.content.Context;

public class AtolDeviceHelper extends DeviceHelper {

    public AtolDeviceHelper(Context context) {
        super(context);
        BROADCAST_ACTION = "com.xcheng.scanner.action.BARCODE_DECODING_BROADCAST";
        BARCODE_EXTRA = "EXTRA_BARCODE_DECODING_DATA";
        BARCODE_SYMBOLOGY = "EXTRA_BARCODE_DECODING_SYMBOLE";
    }
}
