/*
 * Stores facility records in the SQLite table ITEMS of loc_manager.db, each keyed by a text UID
 * and holding a name, three location levels (LOCX, LOCY, LOCZ) and latitude/longitude, all as
 * text. Every public method opens its own readable or writable database handle and closes it
 * before returning, so no connection is held between calls. Row reads become ClassFacilities
 * objects built from the fixed icon plus the seven columns in SELECT order. SQLite errors are
 * logged under one tag, and the method falls back to its initial result.
 */
package com.landezo.locationmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class TagItemHelper extends SQLiteOpenHelper {

	public TagItemHelper(Context context) {
		super(context, "loc_manager.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		table_create_facilities_list(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is created with IF NOT EXISTS, so on a version change an existing ITEMS table
		// and its rows are kept unchanged.
		onCreate(db);
	}

	private void table_create_facilities_list(SQLiteDatabase db) {
		String query = "CREATE TABLE IF NOT EXISTS [ITEMS] ";  
		query += "(";
		// UID is the primary key, so a second row with the same UID is rejected on insert.
		query += "[UID] \t\tTEXT PRIMARY KEY NOT NULL UNIQUE, ";
		query += "[NAME] \tTEXT  NOT NULL, ";

		// Location levels and coordinates are nullable text, so a row may carry only a name and
		// UID.
		query += "[LOCX] \tTEXT  NULL, ";
		query += "[LOCY] \tTEXT  NULL, ";
		query += "[LOCZ] \tTEXT  NULL, ";
		query += "[LAT] \t\tTEXT  NULL, ";
		query += "[LNG] \t\tTEXT  NULL ";
		query += ");";

		db.execSQL(query);
	}

	public ArrayList<ClassFacilities> getFacilities() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cs = null;
		try {
			String strQuery = "SELECT [UID], [NAME], [LOCX], [LOCY], [LOCZ], [LAT], [LNG] FROM [ITEMS]";
			cs = db.rawQuery(strQuery, null);
		} catch (SQLiteException e) {
			Log.e("dsm362", e.getMessage());
		}

		ArrayList<ClassFacilities> listItem = new ArrayList<ClassFacilities>();

		for (cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {

			// Cursor indexes 0 to 6 follow the SELECT column order UID, NAME, LOCX, LOCY, LOCZ,
			// LAT, LNG; reordering either side shifts fields.
			ClassFacilities single = new ClassFacilities(R.drawable.ic_action_new,
					cs.getString(0),
					cs.getString(1),
					cs.getString(2),
					cs.getString(3),
					cs.getString(4),
					cs.getString(5),
					cs.getString(6)
					);

			listItem.add(single);
		}
		cs.close();
		db.close();
		return listItem;

	}

	public ClassFacilities getFacilities(String strUid) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cs = null;
		try {
			String strQuery = "SELECT [UID], [NAME], [LOCX], [LOCY], [LOCZ], [LAT], [LNG] FROM [ITEMS] WHERE [UID] = ?";
			cs = db.rawQuery(strQuery, new String[]{String.valueOf(strUid)});
		} catch (SQLiteException e) {
			Log.e("dsm362", e.getMessage());
		}
		ClassFacilities listItem = null;
		// Null is returned when no row has this UID; UID uniqueness means at most one row matches.
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			listItem = new ClassFacilities(R.drawable.ic_action_new,
					cs.getString(0),
					cs.getString(1),
					cs.getString(2),
					cs.getString(3),
					cs.getString(4),
					cs.getString(5),
					cs.getString(6)
					);
		}
		cs.close();
		db.close();
		return listItem;

	}

	/**
	 * strWhere is appended after "WHERE 1=1 ", so it must begin with a connector, e.g. "AND [LOCX]
	 * = 'A'" giving "... WHERE 1=1 AND [LOCX] = 'A'". strSort is appended with no separator and
	 * must carry its own leading space and ORDER BY.
	 */
	public ArrayList<ClassFacilities> getItemByLoc(String strWhere, String strSort) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cs = null;
		try {
			String strQuery;
			
			if(strWhere == null) {
				strQuery = "SELECT [UID], [NAME], [LOCX], [LOCY], [LOCZ], [LAT], [LNG] FROM [ITEMS]";
			} else {
				strQuery = "SELECT [UID], [NAME], [LOCX], [LOCY], [LOCZ], [LAT], [LNG] FROM [ITEMS] WHERE 1=1 " + strWhere;
			}

			if(strSort != null) {
				strQuery += strSort;
			}

			cs = db.rawQuery(strQuery, null);
		} catch (SQLiteException e) {
			Log.e("dsm362", e.getMessage());
		}

		ArrayList<ClassFacilities> listItem = new ArrayList<ClassFacilities>();
		// A query that failed above gives an empty list.
		if (cs == null) {
			db.close();
			return listItem;
		}

		for (cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {

			ClassFacilities single = new ClassFacilities(R.drawable.ic_action_new,
					cs.getString(0),
					cs.getString(1),
					cs.getString(2),
					cs.getString(3),
					cs.getString(4),
					cs.getString(5),
					cs.getString(6)
					);

			listItem.add(single);
		}
		cs.close();
		db.close();
		return listItem;

	}

	public long addFacilities(String strUid, String strName, String strX, String strY, String strZ, String strLat, String strLng) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Stays 0 only if insert throws; otherwise it is the new row id, or -1 when the insert is
		// rejected, such as for a duplicate UID.
		long result = 0;

		values.put("UID", strUid);
		values.put("NAME", strName);

		values.put("LOCX", strX);
		values.put("LOCY", strY);
		values.put("LOCZ", strZ);

		values.put("LAT", strLat);
		values.put("LNG", strLng);

		try {
			result = db.insert("ITEMS", null, values);

		} catch (SQLiteException e){
			Log.e("dsm362", e.getMessage());
		}

		values.clear();
		db.close();
		return result;	
	}

	public int updateFacilities(String strUid, String strName, String strX, String strY, String strZ, String strLat, String strLng) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		int result = 0;

		// UID is not put in the values, so it only selects the row and is never changed.
		values.put("NAME", strName);

		values.put("LOCX", strX);
		values.put("LOCY", strY);
		values.put("LOCZ", strZ);

		values.put("LAT", strLat);
		values.put("LNG", strLng);

		try {
			// Returns the number of rows changed, 0 when no row has this UID.
			result = db.update("ITEMS", values, "UID=?", new String[]{strUid});

		} catch (SQLiteException e){
			Log.e("dsm362", e.getMessage());
		}

		values.clear();
		db.close();
		return result;	
	}

	public String[] getLocationX() {
		String[] locations = null;
		Cursor cs = null;
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			int index = 0;
			// GROUP BY yields one row per distinct non-null, non-empty LOCX value.
			cs = db.rawQuery("SELECT [LOCX] FROM [ITEMS]  WHERE [LOCX] IS NOT NULL AND [LOCX] != '' GROUP BY [LOCX] ", null); 
			// One extra slot holds the placeholder at index 0, so stored values "A", "A", "B" give
			// a length-3 array: the placeholder, then "A" and "B".
			locations = new String[cs.getCount()+1];
			locations[0] = "===SELECTION===";
			while(cs.moveToNext()){
				index++;
				locations[index] = cs.getString(0);
			}
		} catch (SQLiteException e){
			Log.e("dsm362", e.getMessage());
		}
		cs.close();
		db.close();
		return locations;
	}

	/**
	 * Same as getLocationX, applied to the LOCY column.
	 */
	public String[] getLocationY() {
		String[] locations = null;
		Cursor cs = null;
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			int index = 0;
			cs = db.rawQuery("SELECT [LOCY] FROM [ITEMS]   WHERE [LOCY] IS NOT NULL AND [LOCY] != ''  GROUP BY [LOCY] ", null); 
			locations = new String[cs.getCount()+1];
			locations[0] = "===SELECTION===";
			while(cs.moveToNext()){
				index++;
				locations[index] = cs.getString(0);
			}
		} catch (SQLiteException e){
			Log.e("dsm362", e.getMessage());
		}
		cs.close();
		db.close();
		return locations;
	}

	/**
	 * Same as getLocationX, applied to the LOCZ column.
	 */
	public String[] getLocationZ() {
		String[] locations = null;
		Cursor cs = null;
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			int index = 0;
			cs = db.rawQuery("SELECT [LOCZ] FROM [ITEMS]   WHERE [LOCZ] IS NOT NULL AND [LOCZ] != ''  GROUP BY [LOCZ] ", null); 
			locations = new String[cs.getCount()+1];
			locations[0] = "===SELECTION===";
			while(cs.moveToNext()){
				index++;
				locations[index] = cs.getString(0);
			}
		} catch (SQLiteException e){
			Log.e("dsm362", e.getMessage());
		}
		cs.close();
		db.close();
		return locations;
	}
	public int isExistUid(String strUid) {
		String[] counts = null;
		Cursor cs = null;
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			int index = 0;
			// COUNT(*) always returns exactly one row, so counts gets length 1 and counts[0] holds
			// the match count, 0 or 1 given the primary key.
			cs = db.rawQuery("SELECT COUNT(*)  FROM [ITEMS]  WHERE [UID] = ?", new String[]{String.valueOf(strUid)}); 
			counts = new String[cs.getCount()];
			while(cs.moveToNext()){
				counts[index] = cs.getString(0);
				index++;
			}
		} catch (SQLiteException e){
			Log.e("dsm362", e.getMessage());
		}
		cs.close();
		db.close();


		return Integer.parseInt(counts[0]);
	}
	
	public int removeItem(String uid) {
		SQLiteDatabase db = this.getWritableDatabase();
		int result = 0;

		try {
			// Returns the number of rows deleted, 0 when the UID is absent.
			result = db.delete("ITEMS", "UID=?", new String[]{uid});

		} catch (SQLiteException e){
			Log.e("dsm362", e.getMessage());
		}
		db.close();
		return result;	
	}
}
