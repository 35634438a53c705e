package com.landezo.locationmanager.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.landezo.locationmanager.ClassFacilities;
import com.landezo.locationmanager.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Helpers shared by the screens: settings, screen size, the export folder and the Excel export.
 */
public class Util {

	private static final String PREF_NAME = "setting";

	/**
	 * Exports are written here and the data manager lists its .xls files from here.
	 */
	public static final String STRSAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LocationManager";

	/**
	 * 1 small, 2 normal, 3 large, 4 xlarge (Configuration.SCREENLAYOUT_SIZE_*).
	 */
	public static int getDisplaySize(Context context) {
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	/**
	 * A key never saved reads as null.
	 */
	public static String getSetting(Context context, String key) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void saveSetting(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String nullCheck(String value, String whenNull) {
		return value == null ? whenNull : value;
	}

	/**
	 * Names, not paths, of the files in folder that end with ending; null when the folder cannot
	 * be listed.
	 */
	public static String[] listFile(String folder, final String ending) {
		return new File(folder).list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(ending);
			}
		});
	}

	/**
	 * Upper-case hex, two digits a byte, no separators. For example {0x30, 0xAB} gives "30AB".
	 */
	public static String getHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * The sheet's rows: a header, then one row per item with its row number in column 0 and UID,
	 * NAME, LOCX, LOCY, LOCZ, LAT, LNG in columns 1 to 7, as FragmentDataManager reads them back.
	 * A null value becomes "", so every row has a cell in column 7.
	 */
	public static ArrayList<String[]> getData(ArrayList<ClassFacilities> items) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		rows.add(new String[] { "NO", "UID", "NAME", "LOCX", "LOCY", "LOCZ", "LAT", "LNG" });
		for (int i = 0; i < items.size(); i++) {
			ClassFacilities item = items.get(i);
			rows.add(new String[] { Integer.toString(i + 1), nullCheck(item.getUID(), ""), nullCheck(item.getName(), ""),
					nullCheck(item.getLocX(), ""), nullCheck(item.getLocY(), ""), nullCheck(item.getLocZ(), ""),
					nullCheck(item.getLat(), ""), nullCheck(item.getLng(), "") });
		}
		return rows;
	}

	/**
	 * Writes the rows to the first sheet of a new .xls file at path, creating its folder when
	 * needed, and tells the user whether it was written.
	 */
	public static void excelWrite(Context context, String path, ArrayList<String[]> rows) {
		boolean written = false;
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			WritableWorkbook workbook = Workbook.createWorkbook(file);
			WritableSheet sheet = workbook.createSheet("ITEMS", 0);
			for (int row = 0; row < rows.size(); row++) {
				for (int col = 0; col < rows.get(row).length; col++) {
					sheet.addCell(new Label(col, row, rows.get(row)[col]));
				}
			}
			workbook.write();
			workbook.close();
			written = true;
		} catch (Exception e) {
			Log.e("dsm362", "excelWrite: " + e.getMessage());
		}
		Toast.makeText(context, written ? R.string.toast_msg_excel_save_succ : R.string.toast_msg_excel_save_err, Toast.LENGTH_SHORT).show();
	}
}
