package by.evmetia.tsd.global.helpers;

import android.content.Context;

/**
 * Помощник сканера: действие широковещательного сообщения со штрихкодом и имена его полей.
 * Базовый - для устройств, сканер которых настроен на отправку этого сообщения.
 */
public class DeviceHelper {

    public String BROADCAST_ACTION = "by.evmetia.tsd.SCANNER";
    public String BARCODE_EXTRA = "barcode";
    public String BARCODE_SYMBOLOGY = "symbology";

    public DeviceHelper(Context context) {
    }
}
