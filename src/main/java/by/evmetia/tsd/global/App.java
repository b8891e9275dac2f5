/*
 * Application start-up: records the instance for getInstance(), loads preferences, opens the
 * database named in them and creates the helpers.
 */
package by.evmetia.tsd.global;

import android.app.Application;
import android.os.Build;

import by.evmetia.tsd.data.database.DB;
import by.evmetia.tsd.global.helpers.Helpers;

/**
 * Приложение: настройки, база данных и помощник сканера
 */
public class App extends Application {

    public static String deviceManufacturer = Build.MANUFACTURER;
    public static String deviceModel = Build.MODEL;

    private static App sInstance;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code run below can already reach App.getInstance().
        sInstance = this;

        Prefs prefs = Prefs.getInstance(this);
        prefs.readAppPreferences();
        prefs.readPreferences();

        // Needs preferences read first, since the database name comes from them.
        DB.open(this, prefs.general.dataBaseName);

        Helpers.getInstance(this);
    }
}
