/*
 * Base for DAOs, holding the Context and, once open runs, the shared helper and a writable
 * database for subclasses.
 */
package com.alvinix.cisme.applock.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class BaseDao {

	protected final Context context;
	protected SQLiteDatabase database;
	protected AppLockDbHelper helper;
	private static final String logTag = "c";

	public BaseDao(Context context) {
		this.context = context;
	}

	/**
	 * Exceptions are logged and swallowed, leaving the fields as they were. It returns this so
	 * calls can be chained.
	 */
	public final BaseDao open() throws SQLException {
		try {
			this.helper = AppLockDbHelper.getInstance(this.context);
			this.database = this.helper.getWritableDatabase();
		} catch (Exception e) {
			Log.e(logTag, e.getMessage());
		}
		return this;
	}

}
