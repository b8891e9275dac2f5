/*
 * Builds one process-wide Helpers that picks a scanner helper class by the device maker and, for
 * one maker, by model. The first getInstance(context) call creates it; the no-argument getInstance
 * only returns what was built, so it returns null until then. The chosen helper's broadcast action
 * and barcode extra keys are logged once at creation.
 */
package by.evmetia.tsd.global.helpers;

import android.content.Context;

import by.evmetia.tsd.global.App;
import by.evmetia.tsd.global.Logger;

/**
 * Колекция help методов
 */
public class Helpers {

    /**
     * Chosen once in the constructor; never null after it.
     */
    public DeviceHelper deviceHelper;

    /**
     * Returns null if getInstance(context) has not run yet.
     */
    public static synchronized Helpers getInstance() {
        return sInstance;
    }

    /**
     * Context from the first getInstance(context) call; later calls ignore their argument.
     */
    private final Context context;

    // Синглтон
    private static Helpers sInstance;

    public static synchronized Helpers getInstance(Context context){
        // Synchronized, so concurrent first calls still build only one instance.
        if (sInstance == null) {
            sInstance = new Helpers(context);
        }
        return sInstance;
    }

    // logger
    private org.apache.log4j.Logger logger = Logger.getLogger(getClass());

    // В конструкторе подключаем все необходимые помощники
    private Helpers(Context context) {
        this.context = context;

        // хелпер сканера
        String manufacturer = App.deviceManufacturer.toUpperCase();
        // Upper-cased with the default locale so the switch matches regardless of case.
        String model = App.deviceModel.toUpperCase();

        switch (manufacturer) {
            case "UROVO":  deviceHelper = new UrovoDeviceHelper(context); break;
            // Only S40 and S55 get the MovFast helper; other models from this maker get the base
            // helper.
            case "MOVFAST":
                switch (model) {
                    case "S40":  deviceHelper = new MovFastDeviceHelper(context); break;
                    case "S55":  deviceHelper = new MovFastDeviceHelper(context); break;
                    default: deviceHelper = new DeviceHelper(context); break;
                }
                break;
            case "NEWLAND":
            // NEWLAND falls through, sharing DROI's helper.
            case "DROI": deviceHelper = new NewlandDeviceHelper(context); break;
            case "SEUIC":
            case "AUTOID": deviceHelper = new AutoIDDeviceHelper(context); break;
            case "CIPHERLAB": deviceHelper = new CipherLabDeviceHelper(context); break;
            case "ATOL":
            case "KOZEN":
                deviceHelper = new AtolDeviceHelper(context);
                break;
            case "KAICOM":
                deviceHelper = new KaicomDeviceHelper(context);
                break;
            case "SUNMI":
                deviceHelper = new SunmiDeviceHelper(context);
                break;
            case "BLD":
            case "ALPS":
                deviceHelper = new AlpsDeviceHelper(context);
                break;
            // Unknown makers get the base DeviceHelper.
            default: deviceHelper = new DeviceHelper(context); break;
        }

        // The logger field initializer runs before this body, so logging here is valid.
        logger.info(String.format("BROADCAST_ACTION: %s", deviceHelper.BROADCAST_ACTION));
        logger.info(String.format("BARCODE_EXTRA: %s", deviceHelper.BARCODE_EXTRA));
        logger.info(String.format("BARCODE_SYMBOLOGY: %s", deviceHelper.BARCODE_SYMBOLOGY));
    }
}
