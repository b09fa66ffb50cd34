/*
 * Reads and writes the AllAppList table of app names and package names through the shared
 * AppLockDbHelper instance. getAllApps copies every row into an AppInfo, and saveApp inserts a row
 * only when the same name and package pair is not already stored.
 */
package com.alvinix.cisme.applock.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvinix.cisme.applock.dao.model.AppInfo;

import java.util.ArrayList;

public final class AllAppDao extends BaseDao {
	public AllAppDao(Context context) {
		super(context);
	}

	private static ContentValues toContentValues(AppInfo entry) {
		ContentValues values = new ContentValues();
		values.put("packageName", entry.packageName);
		values.put("appName", entry.appName);
		return values;
	}

	public final ArrayList<AppInfo> getAllApps() {
		ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
		AppLockDbHelper helper = AppLockDbHelper.getInstance(this.context);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM AllAppList", null);

		if (cursor.moveToFirst()) {

			do {
				AppInfo appInfo = null;
				Boolean canClose = false;

				if (cursor.getCount() != 0) {
					appInfo = new AppInfo();
					// Columns are read by position (0 id, 1 appName, 2 packageName), matching the
					// order in which AllAppList is created.
					appInfo.id = cursor.getInt(0);
					appInfo.appName = cursor.getString(1);
					appInfo.packageName = cursor.getString(2);

					if (canClose) {
						cursor.close();
					}
				}
				appList.add(appInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return appList;
	}

	public final void saveApp(AppInfo appInfo) {
		AppLockDbHelper helper = AppLockDbHelper.getInstance(this.context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// The update writes the same two values it matches on. Its row count only shows whether
		// the pair exists, and 0 leads to the insert, so repeated saves leave one row per pair.
		int code = db.update("AllAppList", toContentValues(appInfo), " appName = ? and packageName=?", new String[] { appInfo.appName, appInfo.packageName });
		if (code == 0) {
			db.insert("AllAppList", null, toContentValues(appInfo));
		}
	}

}
