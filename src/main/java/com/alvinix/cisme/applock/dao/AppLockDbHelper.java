/*
 * Owns the single SQLite database behind the app lock and holds the read and write methods for its
 * locked-app, lock-mode, trusted Wi-Fi and trusted-location tables. Callers get the one shared
 * instance from getInstance. Each query opens a cursor, copies rows into model objects by column
 * position and closes the cursor. Saves update a row that matches the key columns and insert a new
 * row only when none matches. onCreate builds the full schema, while onUpgrade brings a version-1
 * database to the same set of tables.
 */
package com.alvinix.cisme.applock.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvinix.cisme.applock.dao.model.AppEntry;
import com.alvinix.cisme.applock.dao.model.LockMode;
import com.alvinix.cisme.applock.dao.model.TrustedLocation;
import com.alvinix.cisme.applock.dao.model.TrustedWifi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class AppLockDbHelper extends SQLiteOpenHelper {
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, where the
	 * oldVersion <= 1 branch adds the modeType column and any missing tables.
	 */
	private static final int DB_VERSION = 2;
	public static final String TRUSTED_LOCATION_LIST = "TrustedLocationList";
	private static AppLockDbHelper instance;

	private AppLockDbHelper(Context context) {
		super(context, "AppLockDb", null, DB_VERSION);
	}

	/**
	 * Keys are column names of TrustedLocationList. The id column is left out so AUTOINCREMENT
	 * assigns it, and longitude and latitude go in as stored TEXT.
	 */
	public static ContentValues locationToValues(TrustedLocation location) {
		ContentValues values = new ContentValues();
		values.put("address", location.address);
		values.put("longitude", location.longitude);
		values.put("latitude", location.latitude);

		return values;
	}

	/**
	 * BSSID and SSID are the only columns set; trustedWifiId is assigned by the table.
	 */
	public static ContentValues wifiToValues(TrustedWifi wifi) {
		ContentValues values = new ContentValues();
		values.put("BSSID", wifi.bssid);
		values.put("SSID", wifi.ssid);

		return values;
	}

	/**
	 * Maps the current LockedModeList row by position: 0 modeId, 1 modeName, 2 isActive. Returns
	 * null on an empty cursor and closes the cursor only when canClose is true; both callers pass
	 * false because they are still iterating.
	 */
	private static LockMode readMode(Cursor cursor, Boolean canClose) {
		if (cursor.getCount() == 0)
			return null;

		LockMode mode = new LockMode();
		mode.id = cursor.getInt(0);
		mode.name = cursor.getString(1);
		mode.active = cursor.getInt(2);

		if (canClose)
			cursor.close();
		return mode;
	}

	/**
	 * Creates the helper on first call and returns the same one afterwards. Keeping the
	 * application context stops the helper from holding on to a shorter-lived context that a
	 * caller passed in.
	 */
	public final static AppLockDbHelper getInstance(Context context) {
		if (instance == null)
			instance = new AppLockDbHelper(context.getApplicationContext());
		return instance;
	}

	/**
	 * Expects rows shaped like LockedAppList: 0 appName, 1 packageName, 2 isLocked, 3 modeType. A
	 * query with no rows gives an empty list.
	 */
	private ArrayList<AppEntry> queryApps(String query) {
		ArrayList<AppEntry> appList = new ArrayList<AppEntry>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {

			do {
				AppEntry app = null;
				Boolean canClose = false;

				if (cursor.getCount() != 0) {
					app = new AppEntry();
					app.appName = cursor.getString(0);
					app.packageName = cursor.getString(1);
					app.isLocked = cursor.getInt(2);
					app.modeType = cursor.getInt(3);

					if (canClose)
						cursor.close();
				}
				appList.add(app);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return appList;
	}

	public final ArrayList<LockMode> getModes() {
		ArrayList<LockMode> modeList = new ArrayList<LockMode>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM LockedModeList", null);
		if (cursor.moveToFirst()) {
			do {
				LockMode mode = null;
				Boolean canClose = false;
				mode = readMode(cursor, canClose);

				modeList.add(mode);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return modeList;
	}

	public final ArrayList<AppEntry> getLockedAppsByMode(int modeType) {
		// Example: modeType 2 runs "...WHERE isLocked=1 and modeType=2", listing only the apps
		// locked in that mode.
		return queryApps("SELECT * FROM LockedAppList WHERE isLocked=1 and modeType=" + modeType);
	}

	/**
	 * Column 1 is the package name and column 2 the lock flag, so query must select
	 * LockedAppList-shaped rows. Only a value of exactly 1 counts as locked. A repeated package
	 * keeps the last row's flag. args fill the query's ? placeholders.
	 */
	public final Map<String, Boolean> getLockStates(String query, String... args) {
		Map<String, Boolean> lockStateMap = new HashMap<String, Boolean>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		if (cursor.moveToFirst()) {

			do {
				if (cursor.getCount() == 0) {
					break;
				}
				lockStateMap.put(cursor.getString(1), (cursor.getInt(2) == 1) ? true : false);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return lockStateMap;
	}

	private static ContentValues lockedAppToValues(AppEntry entry) {
		ContentValues values = new ContentValues();
		values.put("appName", entry.appName);
		values.put("packageName", entry.packageName);
		values.put("isLocked", entry.isLocked);
		values.put("modeType", entry.modeType);
		return values;
	}

	private static ContentValues modeToValues(LockMode mode) {
		ContentValues values = new ContentValues();
		values.put("modeName", mode.name);
		values.put("isActive", mode.active);
		return values;
	}

	public final void saveLockedApp(AppEntry entry) {
		SQLiteDatabase db = getWritableDatabase();
		// The key is name, package and mode, so an app locked in modes 1 and 2 has two rows, and a
		// second save for the same mode only rewrites isLocked. modeType is turned into text for
		// the argument array, e.g. 2 becomes "2".
		int code = db.update("LockedAppList", lockedAppToValues(entry), " appName = ? and packageName=? and modeType=?", new String[] { entry.appName, entry.packageName, entry.modeType + "" });
		if (code == 0) {
			db.insert("LockedAppList", null, lockedAppToValues(entry));
		}
	}

	public final void saveMode(LockMode mode) {
		SQLiteDatabase db = getWritableDatabase();
		// Mode names act as the key. Saving an existing name rewrites its isActive; a new name
		// gets a new row with the next modeId.
		int code = db.update("LockedModeList", modeToValues(mode), " modeName=?", new String[] { mode.name });
		if (code == 0) {
			db.insert("LockedModeList", null, modeToValues(mode));
		}
	}

	public final LockMode getActiveMode() {
		// With no active row this freshly built LockMode is returned, not null. With several
		// active rows each one overwrites mode, so the last row read is returned.
		LockMode mode = new LockMode();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM LockedModeList WHERE isActive=1", null);
		if (cursor.moveToFirst()) {
			do {
				mode = null;
				Boolean canClose = false;
				mode = readMode(cursor, canClose);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return mode;
	}

	public final ArrayList<TrustedWifi> getTrustedWifis() {
		ArrayList<TrustedWifi> wifiList = new ArrayList<TrustedWifi>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM TrustedWifiList", null);
		if (cursor.moveToFirst()) {

			do {
				TrustedWifi wifi = null;
				Boolean canClose = false;

				if (cursor.getCount() != 0) {
					wifi = new TrustedWifi();
					// Columns by position: 0 trustedWifiId, 1 BSSID, 2 SSID.
					wifi.id = cursor.getInt(0);
					wifi.bssid = cursor.getString(1);
					wifi.ssid = cursor.getString(2);

					if (canClose) {
						cursor.close();
					}
				}
				wifiList.add(wifi);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return wifiList;
	}

	public final ArrayList<TrustedLocation> getTrustedLocations() {
		ArrayList<TrustedLocation> locationList = new ArrayList<TrustedLocation>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM TrustedLocationList", null);
		if (cursor.moveToFirst()) {

			do {
				TrustedLocation location = null;
				Boolean canClose = false;

				if (cursor.getCount() != 0) {
					location = new TrustedLocation();
					// Columns by position: 0 trustedLocationId, 1 address, 2 longitude, 3
					// latitude. The coordinates come back as strings because they are stored as
					// TEXT.
					location.id = cursor.getInt(0);
					location.address = cursor.getString(1);
					location.longitude = cursor.getString(2);
					location.latitude = cursor.getString(3);
					if (canClose) {
						cursor.close();
					}
				}
				locationList.add(location);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return locationList;
	}

	/**
	 * Runs only for a new database and builds all seven tables at the current schema.
	 * LockedAppList has no primary key, so only the update-then-insert in saveLockedApp keeps its
	 * rows from repeating.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS LockedAppList"
				+ "(appName TEXT, packageName TEXT, isLocked INTEGER, modeType INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS LockedModeList( modeId INTEGER PRIMARY KEY AUTOINCREMENT, modeName TEXT, isActive INTEGER )");
		db.execSQL("CREATE TABLE IF NOT EXISTS TrustedWifiList( trustedWifiId INTEGER PRIMARY KEY AUTOINCREMENT, BSSID TEXT, SSID TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS TrustedDevicesiList( trustedDeviceId INTEGER PRIMARY KEY AUTOINCREMENT, deviceName TEXT, deviceAddress TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS TrustedLocationList( trustedLocationId INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT,longitude TEXT, latitude TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS SneakPeak( id INTEGER PRIMARY KEY AUTOINCREMENT, appName TEXT, date LONG, photoPath TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS AllAppList( id INTEGER PRIMARY KEY AUTOINCREMENT, appName TEXT, packageName TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Existing LockedAppList rows take modeType 1 from the column default, so apps locked
		// before the upgrade belong to mode 1. The remaining statements mirror onCreate and,
		// through IF NOT EXISTS, create only the tables that are absent.
		if (oldVersion <= 1) {
			db.execSQL("ALTER TABLE LockedAppList "
					+ "ADD COLUMN modeType INTEGER DEFAULT 1");
			db.execSQL("CREATE TABLE IF NOT EXISTS LockedModeList( modeId INTEGER PRIMARY KEY AUTOINCREMENT, modeName TEXT, isActive INTEGER )");
			db.execSQL("CREATE TABLE IF NOT EXISTS TrustedWifiList( trustedWifiId INTEGER PRIMARY KEY AUTOINCREMENT, BSSID TEXT, SSID TEXT )");
			db.execSQL("CREATE TABLE IF NOT EXISTS TrustedDevicesiList( trustedDeviceId INTEGER PRIMARY KEY AUTOINCREMENT, deviceName TEXT, deviceAddress TEXT )");
			db.execSQL("CREATE TABLE IF NOT EXISTS TrustedLocationList( trustedLocationId INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT,longitude TEXT, latitude TEXT )");
			db.execSQL("CREATE TABLE IF NOT EXISTS SneakPeak( id INTEGER PRIMARY KEY AUTOINCREMENT, appName TEXT, date LONG, photoPath TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS AllAppList( id INTEGER PRIMARY KEY AUTOINCREMENT, appName TEXT, packageName TEXT)");
		}
	}
}
