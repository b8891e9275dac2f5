/*
 * Replaces the base scanner settings with this device's pass-data broadcast; the barcode comes in
 * "Decoder_Data" and the type as a string.
 */
package by.evmetia.tsd.global.helpers;

import android.content.Context;

public class CipherLabDeviceHelper extends DeviceHelper {

    public CipherLabDeviceHelper(Context context) {
        super(context);
        BROADCAST_ACTION = "com.cipherlab.barcodebaseapi.PASS_DATA_2_APP";
        BARCODE_EXTRA = "Decoder_Data";
        BARCODE_SYMBOLOGY = "Decoder_CodeType_String";
    }
}
