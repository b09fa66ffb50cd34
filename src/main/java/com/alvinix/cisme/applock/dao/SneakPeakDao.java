/*
 * Stores and lists capture records in the SneakPeak table, each an app name, a date stored as a
 * long and a photo path. Both methods reach the database through the shared helper and close it
 * when they finish.
 */
package com.alvinix.cisme.applock.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alvinix.cisme.applock.dao.model.CaptureRecord;

import java.util.ArrayList;
import java.util.List;

public final class SneakPeakDao extends BaseDao {

	public SneakPeakDao(Context context) {
		super(context);
	}

	/**
	 * Returns the new row id, or -1 when no database is available or SQLiteDatabase.insert fails.
	 */
	public final long addSneakPeak(CaptureRecord captureRecord) {
		ContentValues values = new ContentValues();
		values.put("appName", captureRecord.appName);
		values.put("date", captureRecord.date);
		values.put("photoPath", captureRecord.photoPath);
		long lastId;

		this.open();
		// open() leaves database null when the database can't be opened.
		if (database == null) {
			return -1;
		}
		lastId = database.insert("SneakPeak", null, values);
		this.database.close();
		return lastId;
	}

	public final List<CaptureRecord> getSneakPeaks() {
		List<CaptureRecord> captureRecordList = new ArrayList<CaptureRecord>();

		helper = AppLockDbHelper.getInstance(context);
		this.database = helper.getReadableDatabase();
		// Selects distinct rows with all columns; "date desc" lists the newest capture first.
		Cursor cr = this.database.query(true, "SneakPeak", null, null, null,
				null, null, "date desc", null);

		if (cr.moveToFirst()) {
			while (!cr.isAfterLast()) {
				CaptureRecord captureRecord = new CaptureRecord();
				// Columns are looked up by name, so this read does not depend on the column order
				// in SneakPeak.
				captureRecord.id = cr.getInt(cr
						.getColumnIndex("id"));
				captureRecord.appName = cr.getString(cr
						.getColumnIndex("appName"));
				captureRecord.date = cr.getLong(cr
						.getColumnIndex("date"));
				captureRecord.photoPath = cr.getString(cr
						.getColumnIndex("photoPath"));
				captureRecordList.add(captureRecord);
				cr.moveToNext();
			}
		}
		cr.close();
		database.close();

		return captureRecordList;

	}
}
