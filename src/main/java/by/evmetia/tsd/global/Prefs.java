/*
 * Holds the app's settings in memory as one shared Prefs object, grouped into nested setting
 * holders, and loads them from two private SharedPreferences stores. readAppPreferences must run
 * first: it reads the password from the "preferences" store and sets preferencesName.
 * getSharedPreferences, getString, getBoolean, setBoolean, setString and readPreferences all
 * depend on that name. readPreferences then copies each stored value into the fields and rebuilds
 * mapVesTemplate from the weight-template text. It also writes repaired defaults back in a single
 * commit. The setters write only to the store, so the fields change only on the next
 * readPreferences.
 */
package by.evmetia.tsd.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import by.evmetia.tsd.R;
import by.evmetia.tsd.data.database.entity.DocumentEntity;
import by.evmetia.tsd.ui.obmen.LoggedUser;

import java.util.BitSet;
import java.util.HashMap;

public class Prefs {
	/**
	 * One log4j logger per Prefs object, named after the runtime class.
	 */
	org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(getClass());

	/**
	 * The application context passed in by getInstance(Context), so the long-lived singleton never
	 * holds an activity.
	 */
	private Context mContext;

	private static Prefs sInstance;

	/**
	 * Returns true when Build.MODEL, lower-cased, starts with "sdk", equals "google_sdk", or
	 * contains "emulator" or "android sdk". Static, so it works before any Prefs object exists.
	 */
	public static boolean isAVD() {
	    return Build.MODEL.toLowerCase().startsWith("sdk") || "google_sdk".equals(Build.MODEL.toLowerCase())
	        	|| Build.MODEL.toLowerCase().contains("emulator") || Build.MODEL.toLowerCase().contains("android sdk");
	}

	/**
	 * Creates the single instance on the first call and returns it on every later call.
	 * Synchronized so that two threads cannot each build one.
	 */
	public static synchronized Prefs getInstance(Context context) {
		if (sInstance == null) {
			// Takes the application context rather than the caller's, because the instance
			// outlives any single screen.
			sInstance = new Prefs(context.getApplicationContext());
		}
		return sInstance;
	}
	
	/**
	 * Returns null until getInstance(Context) has run once. Instance methods can rely on it, since
	 * the constructor is private and only that factory calls it.
	 */
	public static synchronized Prefs getInstance() {
		return sInstance;
	}
	
	private Prefs(final Context context) {
		mContext = context;
	}

	public boolean				alternateRowColor = true;

    // преференции
    public String               preferencesName = "";
    /**
     * Default used before readAppPreferences runs. That method falls back to the same "1111" when
     * no "Pass" key is stored.
     */
    public String				pass = "1111";

	/**
	 * Ticket, Online, Marking, Service, A1 and General are inner, non-static classes, so each one
	 * is tied to the enclosing Prefs. General uses that link to reach mContext for its fallback
	 * labels.
	 */
	public class Ticket {
		public Boolean	printingEnable = false;
		public String 	defaultVop = "";
		public Boolean 	bluetoothEnable = false;
        public Boolean	quantityRequest = false;
		public String	macPrinter = "";
	}

	public class Online {
		public String image_server = "";
		public boolean	test_connect = false;
		/**
		 * Starts as true and is not read from storage by readPreferences.
		 */
		public boolean	connected = true;	
		public boolean	enable = false;	
		public String	server = "";
		public int		port = 0;	
		public boolean	send_order_status = false;
		public boolean	request_stock = false;
		public boolean	save_last_pass = false;
        public boolean  load_batches = false;
		public String	login = "";	
		public String	pass = "";	
		public String	token = "";	
		/**
		 * Starts as null. No method here sets bits or loggedUser.
		 */
		public BitSet   bits = null;

		public LoggedUser loggedUser;
	}
	
	public class Marking {

		/**
		 * Read in readPreferences with a default of true when the key is absent.
		 */
		public boolean		trim_tail;
		public Service		ez = new Service();
		public A1			a1 = new A1();
	}

	/**
	 * Сервис проверки кодов маркировки: адрес и учётные данные
	 */
	public class Service {
		public boolean	enabled;
		public String	login = "";
		public String	password = "";
		public String	server = "";
	}

	/**
	 * Adds a UID to the shared login, password, server and enabled fields. readPreferences fills
	 * all five from their own keys.
	 */
	public class A1 extends Service {
		public String	UID = "";
	}

	/**
	 * Case-insensitive substring test on general.options. For example, "Santa;X" matches and "SAN"
	 * does not. readPreferences sets options to "" by default, so the call is valid after loading.
	 */
	public boolean isSanta() {
		return general.options.toLowerCase().contains("santa");
	}

	/**
	 * The fields start with built-in values and are overwritten by readPreferences. The defaults
	 * used there can differ from these initializers: showSoftKeyboard starts as true but loads as
	 * false when its key is absent.
	 */
	public class General {
		public String language;
		public String options = "";
		public String dataBaseName = "tsd";
		public String supplierVan = "";
		public String stockVan = "";
		public Boolean onlineIk = false;
		public Boolean autoNumDocument = false;
		public String defaultDocumentVop = "";
		public String vesTemplate;
		public boolean showSoftKeyboard = true;
		public boolean menuIk;
		public boolean menuCheckOrderPicking;
		public boolean voice;
		public String topModule;
		public Boolean voicePromoPriceChecker = false;
		public boolean confirmOverQuantity;
		public boolean confirmSyncData;
		public boolean mainMenu = false;
		public boolean showCategory;
		
		private String aliasDate1;
		private String aliasDate2;
		private String aliasField1;
		private String aliasField2;
		private String aliasField3;
		private String aliasExtraQuant;
		
		/**
		 * Each alias getter returns the configured label, or the matching string resource when the
		 * stored label is null or empty. A label saved as "" therefore still shows the resource
		 * text.
		 */
		public String aliasDate1() { return TextUtils.isEmpty(aliasDate1) ? mContext.getString(R.string.date1) : aliasDate1; }
		public String aliasDate2() { return TextUtils.isEmpty(aliasDate2) ? mContext.getString(R.string.date2) : aliasDate2; }
		public String aliasField1() { return TextUtils.isEmpty(aliasField1) ? mContext.getString(R.string.field1) : aliasField1; }
		public String aliasField2() { return TextUtils.isEmpty(aliasField2) ? mContext.getString(R.string.field2) : aliasField2; }
		public String aliasField3() { return TextUtils.isEmpty(aliasField3) ? mContext.getString(R.string.field3) : aliasField3; }
		public String aliasExtraQuant() { return TextUtils.isEmpty(aliasExtraQuant) ? mContext.getString(R.string.extra_quant) : aliasExtraQuant; }
	}

	/**
	 * Parsed from a stored string with Integer.valueOf, so a non-numeric stored value makes
	 * readPreferences throw NumberFormatException.
	 */
	public int					obmen_type = 0;
	public String				obmen_dir = "";

	public String				obmen_domain = "";
	public String				obmen_username = "";
	public String				obmen_pass = "";

	public boolean				obmen_ftp = false;
	public String				obmen_ftp_server = "";
	public String				obmen_ftp_username = "";
	public String				obmen_ftp_pass = "";
	public String				obmen_ftp_dir = "";

	public boolean				updateapp_background = true;
	public boolean				updateapp_suggest_install = false;
	public String				updateapp_server = "";
	public String				updateapp_user = "";
	public String				updateapp_pass = "";
	public String				updateapp_dir = "";

	public Boolean 				scan_camera_enable = false;
	public Boolean 				scan_camera_flash = false;
	public int 				scan_camera_key = 0;

	public String				ftp_logs_dir = "logs";

	public General				general = new General();
	public Ticket				ticket = new Ticket();
	public Online				online = new Online();
	public Marking				marking = new Marking();
	/**
	 * Starts as null and is not assigned anywhere in this class.
	 */
	public DocumentEntity		document = null;
	/**
	 * Maps a two-character barcode prefix, or KOMVAK / VITALUR, to its parsed weight template.
	 * refreshMapVesTemplate rebuilds it from general.vesTemplate.
	 */
	public HashMap<String, Classes.VesTemplate>	mapVesTemplate = new HashMap<String, Classes.VesTemplate>();

	public boolean				alertUpdate = false;

    public Context context() {
        return mContext;
    }

    // Возвращает настройки приложения
	public SharedPreferences getAppPreferences() {
		// A separate private store named "preferences". Only the "Pass" key is read from it and
		// written to it.
		return mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	/**
	 * Reads from the main store named by preferencesName. That name is only correct after
	 * readAppPreferences has set it.
	 */
	public String getString(String key, String dv) { return getInstance().getSharedPreferences().getString(key, dv); }
	public boolean getBoolean(String key, boolean dv) { return getInstance().getSharedPreferences().getBoolean(key, dv); }

	/**
	 * Until readAppPreferences runs, preferencesName is "". Calls made before then open a
	 * different store than the one they open afterwards.
	 */
	public SharedPreferences getSharedPreferences() { return mContext.getSharedPreferences(getInstance().preferencesName, Context.MODE_PRIVATE); }

	public void readAppPreferences() {
		final SharedPreferences preferences = getAppPreferences();
		pass = preferences.getString("Pass", "1111");
		// The package name plus "_preferences" is the same file name the platform uses for an
		// app's default shared preferences.
		preferencesName = mContext.getPackageName() + "_preferences";
	}

	public void saveAppPreferences() {
		final SharedPreferences preferences = getAppPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("Pass", getInstance().pass);
		// commit writes synchronously on the calling thread. Its success result is not checked.
		editor.commit();
	}

	public void readPreferences() {
		// Every key below is a string resource, so the stored key names are defined in resources,
		// not in this class.
		SharedPreferences preferences = getSharedPreferences();
		
		Resources resources = mContext.getApplicationContext().getResources();

		general.language = preferences.getString(resources.getString(R.string.preference_language), "ru");

		general.options = preferences.getString(resources.getString(R.string.pref_GENERAL_OPTIONS), "");
		// The default here is null rather than "tsd", so the repair step further down can tell a
		// missing key apart and store "tsd".
		general.dataBaseName = preferences.getString(resources.getString(R.string.pref_GENERAL_DB_NAME), null);
		general.supplierVan = preferences.getString(resources.getString(R.string.pref_GENERAL_POST_VAN), "");
		general.stockVan = preferences.getString(resources.getString(R.string.pref_GENERAL_STOCK_VAN), "");
		general.onlineIk = preferences.getBoolean(resources.getString(R.string.pref_GENERAL_ONLINE_IK), false);
		general.autoNumDocument = preferences.getBoolean(resources.getString(R.string.pref_GENERAL_AUTODOCNUM), false);
		general.defaultDocumentVop = preferences.getString(resources.getString(R.string.pref_GENERAL_DEFDOCVOP), "");
		general.vesTemplate = preferences.getString(resources.getString(R.string.pref_GENERAL_VESTEMPLATE), "");
		// Must come after vesTemplate is assigned. The replace calls inside need a non-null
		// string, and the "" default guarantees one.
		refreshMapVesTemplate();
		general.showSoftKeyboard = preferences.getBoolean(resources.getString(R.string.pref_GENERAL_SHOW_SOFT_KEYBOARD), false);
		general.menuIk = preferences.getBoolean(resources.getString(R.string.pref_GENERAL_SHOW_MENU_IK), true);
		general.menuCheckOrderPicking = preferences.getBoolean(resources.getString(R.string.pref_GENERAL_SHOW_MENU_CHECKORDERPICKING), false);

		general.voice = preferences.getBoolean(resources.getString(R.string.pref_GENERAL_VOICE), false);
		general.voicePromoPriceChecker = preferences.getBoolean(resources.getString(R.string.pref_GENERAL_VOICE_PROMO_PRICECHECKER), false);
		general.confirmOverQuantity = preferences.getBoolean(resources.getString(R.string.pref_GENERAL_CONFIRM_OVERQUANTITY), false);
		general.confirmSyncData = preferences.getBoolean(resources.getString(R.string.pref_GENERAL_CONFIRM_LOAD_DB), false);
		general.aliasDate1 = preferences.getString(resources.getString(R.string.pref_GENERAL_ALIAS_DATE1), mContext.getString(R.string.date1));
		general.aliasDate2 = preferences.getString(resources.getString(R.string.pref_GENERAL_ALIAS_DATE2), mContext.getString(R.string.date2));
		general.aliasField1 = preferences.getString(resources.getString(R.string.pref_GENERAL_ALIAS_FIELD1), mContext.getString(R.string.field1));
		general.aliasField2 = preferences.getString(resources.getString(R.string.pref_GENERAL_ALIAS_FIELD2), mContext.getString(R.string.field2));
		general.aliasField3 = preferences.getString(resources.getString(R.string.pref_GENERAL_ALIAS_FIELD3), mContext.getString(R.string.field3));
		general.aliasExtraQuant = preferences.getString(resources.getString(R.string.pref_GENERAL_ALIAS_EXTRAQUANT), mContext.getString(R.string.extra_quant));
		general.mainMenu = preferences.getBoolean(resources.getString(R.string.pref_GENERAL_MAIN_MENU), false);
		general.showCategory = preferences.getBoolean(resources.getString(R.string.pref_GENERAL_SHOW_CATEGORY), false);

		ticket.printingEnable = preferences.getBoolean(resources.getString(R.string.pref_MOBCENNIK_ENABLE), false);
		ticket.defaultVop = preferences.getString(resources.getString(R.string.pref_MOBCENNIK_VOP), "");
		ticket.quantityRequest = preferences.getBoolean(resources.getString(R.string.pref_MOBCENNIK_QUANTITY_REQUEST), false);
		ticket.bluetoothEnable = preferences.getBoolean(resources.getString(R.string.pref_MOBCENNIK_BLUETOOTH_PRINTER_ENABLE), false);
		ticket.macPrinter = preferences.getString(resources.getString(R.string.pref_MOBCENNIK_BLUETOOTH_PRINTER), "");

		online.login = preferences.getString(resources.getString(R.string.pref_ONLINE_UID), "");
		online.pass = preferences.getString(resources.getString(R.string.pref_ONLINE_PASS), "");
		
		online.save_last_pass	= preferences.getBoolean(resources.getString(R.string.pref_ONLINE_SAVE_LAST_PASS), false);
		online.test_connect = preferences.getBoolean(resources.getString(R.string.pref_ONLINE_TEST_CONNECT), false);
		online.image_server = preferences.getString(resources.getString(R.string.pref_ONLINE_IMAGE_SERVER), "");
		online.enable = preferences.getBoolean(resources.getString(R.string.pref_ONLINE_ENABLE), false);
		online.server = preferences.getString(resources.getString(R.string.pref_ONLINE_SERVER), "");
		// Falls back to "2004" when the key is absent. A stored non-numeric string throws
		// NumberFormatException, which ends this method before any of the repairs below are
		// committed.
		online.port = Integer.valueOf(preferences.getString(resources.getString(R.string.pref_ONLINE_PORT), "2004"));
		online.send_order_status = preferences.getBoolean(resources.getString(R.string.pref_ONLINE_SEND_ORDER_STATUS), false);
		online.request_stock = preferences.getBoolean(resources.getString(R.string.pref_ONLINE_REQ_STOCK), false);
		online.load_batches = preferences.getBoolean(resources.getString(R.string.pref_ONLINE_LOAD_BATCHES), false);

		obmen_type = Integer.valueOf(preferences.getString(resources.getString(R.string.pref_OBMEN_TYPE), "0"));
		obmen_dir = preferences.getString(resources.getString(R.string.pref_OBMEN_DIR), "");

		obmen_domain = preferences.getString(resources.getString(R.string.pref_OBMEN_DOMAIN), null);
		obmen_username = preferences.getString(resources.getString(R.string.pref_OBMEN_USERNAME), null);
		obmen_pass = preferences.getString(resources.getString(R.string.pref_OBMEN_PASS), null);

		// Empty strings are normalised to null for the domain, user and password, so callers can
		// test these credentials for null alone.
		if( TextUtils.isEmpty(obmen_domain) )
			obmen_domain = null;
		if( TextUtils.isEmpty(obmen_username) )
			obmen_username = null;
		if( TextUtils.isEmpty(obmen_pass) )
			obmen_pass = null;

		obmen_ftp = preferences.getBoolean(resources.getString(R.string.pref_OBMEN_FTP), false);
		obmen_ftp_server = preferences.getString(resources.getString(R.string.pref_OBMEN_FTP_SERVER), "");
		obmen_ftp_username = preferences.getString(resources.getString(R.string.pref_OBMEN_FTP_USERNAME), null);
		obmen_ftp_pass = preferences.getString(resources.getString(R.string.pref_OBMEN_FTP_PASS), null);
		obmen_ftp_dir = preferences.getString(resources.getString(R.string.pref_OBMEN_FTP_DIR), null);

		if( TextUtils.isEmpty(obmen_ftp_username) )
			obmen_ftp_username = null;
		if( TextUtils.isEmpty(obmen_ftp_pass) )
			obmen_ftp_pass = null;
		if( TextUtils.isEmpty(obmen_ftp_dir) )
			obmen_ftp_dir = null;

		updateapp_background = preferences.getBoolean(resources.getString(R.string.pref_UPDATEAPP_BACKGROUND), true);
		updateapp_suggest_install = preferences.getBoolean(resources.getString(R.string.pref_UPDATEAPP_SUGGEST_INSTALL), false);
		// The server and directory defaults come from string resources instead of literals.
		updateapp_server = preferences.getString(resources.getString(R.string.pref_UPDATEAPP_SERVER), resources.getString(R.string.ftp_server_default));
		updateapp_user = preferences.getString(resources.getString(R.string.pref_UPDATEAPP_USER), "tsd");
		updateapp_pass = preferences.getString(resources.getString(R.string.pref_UPDATEAPP_PASS), "UPDATE_PASSWORD_PLACEHOLDER");
		updateapp_dir = preferences.getString(resources.getString(R.string.pref_UPDATEAPP_DIR), resources.getString(R.string.ftp_dir_default));
		
		marking.trim_tail = preferences.getBoolean(resources.getString(R.string.pref_marking_trim_tail), true);
		marking.ez.enabled = preferences.getBoolean(resources.getString(R.string.pref_marking_ez_enabled), false);
		marking.ez.login = preferences.getString(resources.getString(R.string.pref_marking_ez_login), "");
		marking.ez.password = preferences.getString(resources.getString(R.string.pref_marking_ez_password), "");
		marking.ez.server = preferences.getString(resources.getString(R.string.pref_marking_ez_server), "");
		marking.a1.enabled = preferences.getBoolean(resources.getString(R.string.pref_marking_a1_enabled), false);
		marking.a1.login = preferences.getString(resources.getString(R.string.pref_marking_a1_login), "");
		marking.a1.password = preferences.getString(resources.getString(R.string.pref_marking_a1_password), "");
		marking.a1.server = preferences.getString(resources.getString(R.string.pref_marking_a1_server), "");
		marking.a1.UID = preferences.getString(resources.getString(R.string.pref_marking_a1_uid), "");

		scan_camera_enable = preferences.getBoolean(resources.getString(R.string.pref_SCAN_CAMERA_ENABLE), false);
		scan_camera_flash = preferences.getBoolean(resources.getString(R.string.pref_SCAN_CAMERA_FLASH), false);
		scan_camera_key = Integer.valueOf(preferences.getString(resources.getString(R.string.pref_SCAN_CAMERA_KEY), "0"));

		// The repairs below are collected in one editor and committed once at the end. That commit
		// runs even when no repair applied.
		SharedPreferences.Editor editor = preferences.edit();
		// Moves one specific stored server address to another. The change is applied both to the
		// in-memory field and to the store, so it happens only on the first read after the old
		// value is found.
		if (online.server.equalsIgnoreCase("203.0.113.10")) {
			online.server = "203.0.113.20";
			editor.putString(mContext.getApplicationContext().getResources().getString(R.string.pref_ONLINE_SERVER), online.server);
		}
		if(general.dataBaseName == null) {
			general.dataBaseName = "tsd";
			editor.putString(mContext.getApplicationContext().getResources().getString(R.string.pref_GENERAL_DB_NAME), general.dataBaseName);
		}
		// An empty supplier or stock code is replaced with a fixed code and saved. For example, a
		// stored "" becomes "ПС" both in memory and in the store.
		if(TextUtils.isEmpty(general.supplierVan)) {
			general.supplierVan = "ПС";
			editor.putString(mContext.getApplicationContext().getResources().getString(R.string.pref_GENERAL_POST_VAN), general.supplierVan);
		}
		if(TextUtils.isEmpty(general.stockVan)) {
			general.stockVan = "СК";
			editor.putString(mContext.getApplicationContext().getResources().getString(R.string.pref_GENERAL_STOCK_VAN), general.stockVan);
		}
		// Only the stored value is filled in here. obmen_dir in memory stays "" until the next
		// readPreferences picks up the saved default.
		if(TextUtils.isEmpty(obmen_dir))
			editor.putString(mContext.getApplicationContext().getResources().getString(R.string.pref_OBMEN_DIR), "smb://192.168.1.1/obmen");
		editor.commit();
	}

	/**
	 * Spaces and carriage returns are stripped before splitting on newlines. KOMVAK and VITALUR
	 * map to a template left at its initial values. Other lines are normalised to "XX" plus the
	 * rest of the line and matched against four 12-character patterns. t1..t2 and q1..q2 are the
	 * inclusive positions of the T run and of the W or Q run. Example: "21TTTTTWWWWW+" sets
	 * wp=true and pa="21", then matches XXTTTTTWWWWW, giving t1=2, t2=6, q1=7, q2=11, d=1000,
	 * stored under "21".
	 */
	void refreshMapVesTemplate() {
		mapVesTemplate.clear();
		for( String s : TextUtils.split(general.vesTemplate.replace(" ", "").replace("\r", ""), "\n")) {
			Classes.VesTemplate vt = new Classes.VesTemplate();
			
			if( s.compareToIgnoreCase("KOMVAK")==0 ) {
				mapVesTemplate.put("KOMVAK", vt);
				continue;
			}
			if( s.compareToIgnoreCase("VITALUR")==0 ) {
				mapVesTemplate.put("VITALUR", vt);
				continue;
			}
			
			// A trailing "+" sets wp and is removed before the length check and the pattern match.
			boolean wp = s.endsWith("+");
			
			if( wp )
				s = s.substring(0, s.length()-1);

			// lines too short to hold a prefix are skipped
			if( s.length() < 2 )
				continue;

			// The prefix is upper-cased, so "ab" and "AB" share one key. A later line with the
			// same prefix replaces the earlier entry.
			String pa = s.substring(0, 2).toUpperCase();
			s = String.format("XX%s", s.substring(2));
			
			// Patterns ending in W set d=1000 and patterns ending in Q set d=1. Each pattern has a
			// variant with a five-character T run and a variant with a six-character T run. Any
			// other line is skipped without an error.
			if( s.compareToIgnoreCase("XXTTTTTWWWWW")==0 ) {
				vt.t1 = 2; vt.t2 = 6;
				vt.q1 = 7; vt.q2 = 11;
				vt.d = 1000;
			}
			else if( s.compareToIgnoreCase("XXTTTTTTWWWW")==0 ) {
				vt.t1 = 2; vt.t2 = 7;
				vt.q1 = 8; vt.q2 = 11;
				vt.d = 1000;
			}
			else if( s.compareToIgnoreCase("XXTTTTTQQQQQ")==0 ) {
				vt.t1 = 2; vt.t2 = 6;
				vt.q1 = 7; vt.q2 = 11;
				vt.d = 1;
			}
			else if( s.compareToIgnoreCase("XXTTTTTTQQQQ")==0 ) {
				vt.t1 = 2; vt.t2 = 7;
				vt.q1 = 8; vt.q2 = 11;
				vt.d = 1;
			}
			else
				continue;
			
			vt.wp = wp;
			
			mapVesTemplate.put(pa, vt);
		}
	}

	/**
	 * Writes one key to the main store and commits synchronously. The matching in-memory field is
	 * refreshed only by the next readPreferences.
	 */
	public void			setBoolean(final String key, final boolean value) {
		getInstance().getSharedPreferences().edit().putBoolean(key, value).commit();
	}
	public void			setString(final String key, final String value) {
		getInstance().getSharedPreferences().edit().putString(key, value).commit();
	}

 }
