/*
 * STAND-IN, not the scanner maker's API. The Bluetooth RFID scanner is a device this machine
 * lacks, so this class simulates one reader that keeps its own state: its settings, the tags held
 * to it (its field, each tag's memory banks as hex) and the tags it has reported (its inventory).
 * It answers only through the Handler given to it, with the MainActivity.MESSAGE_* codes. A run
 * or a test holds a tag to it with placeTag.
 */
package com.landezo.locationmanager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class SwingAPI {

	public enum InventoryMode { INVENTORY_NORMAL, SEARCH_SINGLE }

	/** "E" + the code that MESSAGE_ERROR carries; ErrorDiscription holds their texts in this order. */
	public enum ErrorCode { E00, E01, E02 }

	public static final String[] ErrorDiscription = { "No Error", "No tag in the field", "Write past the end of the memory bank" };

	private static final int BANK_EPC = 1;

	/** The reader made last; placeTag holds tags to it. */
	static SwingAPI sReader = null;

	private final Handler mHandler;
	private boolean mConnected = false;
	InventoryMode mMode = InventoryMode.INVENTORY_NORMAL;
	private String mSearchTarget = null;
	/** Each tag in the field: its RESERVED, EPC, TID and USER banks as hex, 4 digits a word. */
	private final ArrayList<String[]> mField = new ArrayList<String[]>();
	private final ArrayList<String> mInventory = new ArrayList<String>();

	public boolean on_inventory = false;
	public int g_volume = 2;
	public int g_rf_atten = 5;
	// The fields without modifier are read by the tests, to see what the app sent.
	int mThreshold = 25;
	private int mUnit = 3;
	boolean mContinuous = true;
	private boolean mAllTagReport = true;
	private String mBattery = "3.9,75";

	public SwingAPI(Context context, Handler handler) {
		mHandler = handler;
		sReader = this;
	}

	/**
	 * Holds a tag (PC + EPC hex, 28 digits) to the reader. A connected reader reads it at once, as
	 * its trigger does, and every later inventory reads it again.
	 */
	public static void placeTag(String pcEpc) {
		String[] banks = { "0000000000000000", "0000" + pcEpc.toUpperCase(), "E2000000000000000000000000", "0000000000000000" };
		sReader.mField.add(banks);
		if (sReader.mConnected)
			sReader.report(banks);
	}

	public void connect(BluetoothDevice device) {
		mConnected = true;
		Message msg = mHandler.obtainMessage(MainActivity.MESSAGE_DEVICE_ADDRESS);
		Bundle bundle = new Bundle();
		bundle.putString(MainActivity.SCANNER_ADDR, device.getAddress());
		msg.setData(bundle);
		msg.sendToTarget();
		send(MainActivity.MESSAGE_BATTERY, mBattery);
		send(MainActivity.MESSAGE_VOLUME, Integer.toString(g_volume));
		send(MainActivity.MESSAGE_RFPOWER, Integer.toString(g_rf_atten));
		send(MainActivity.MESSAGE_THRESHOLD, Integer.toString(mThreshold));
		send(MainActivity.MESSAGE_UNIT, Integer.toString(mUnit));
		send(MainActivity.MESSAGE_REPORT, mAllTagReport ? "1" : "0");
		send(MainActivity.MESSAGE_CONTINUOUS, mContinuous ? "1" : "0");
	}

	public void stop() {
		if (!mConnected)
			return;
		mConnected = false;
		on_inventory = false;
		mHandler.obtainMessage(MainActivity.MESSAGE_STATE_CHANGE, 0, -1).sendToTarget();
	}

	public boolean isConnected() {
		return mConnected;
	}

	// Settings change only over a connection, as with the device.
	public void swing_setPower(int atten) {
		if (mConnected)
			g_rf_atten = atten;
	}

	public void swing_setThreshold(int threshold) {
		if (mConnected)
			mThreshold = threshold;
	}

	public void swing_setBuzzerVolume(int volume) {
		if (mConnected)
			g_volume = volume;
	}

	public void swing_setUnit(int unit) {
		if (mConnected)
			mUnit = unit;
	}

	public void swing_setContinuous(boolean continuous) {
		if (mConnected)
			mContinuous = continuous;
	}

	/**
	 * true: every read of a tag is reported; false: only tags not yet in the inventory. The reader
	 * answers with MESSAGE_REPORT and its new value.
	 */
	public void swing_setAllTagReport(boolean all) {
		if (!mConnected)
			return;
		mAllTagReport = all;
		send(MainActivity.MESSAGE_REPORT, mAllTagReport ? "1" : "0");
	}

	public int swing_getAllTagReport() {
		return mAllTagReport ? 1 : 0;
	}

	public void swing_set_inventory_mode(InventoryMode mode) {
		mMode = mode;
	}

	public void swing_set_add_search_target(int index, String uid) {
		mSearchTarget = uid;
	}

	/**
	 * Normal mode reads every tag in the field and keeps reading until swing_readStop. A single
	 * search reports the target as FOUND when it is in the field, then ends.
	 */
	public void swing_readStart() {
		if (!mConnected)
			return;
		if (mMode == InventoryMode.SEARCH_SINGLE) {
			for (String[] banks : mField) {
				if (tagId(banks).equalsIgnoreCase(mSearchTarget))
					send(MainActivity.MESSAGE_FIND, tagId(banks));
			}
			send(MainActivity.MESSAGE_SEARCH_FINISH, "");
			return;
		}
		on_inventory = true;
		for (String[] banks : mField)
			report(banks);
	}

	public void swing_readStop() {
		on_inventory = false;
	}

	public boolean swing_on_inventory() {
		return on_inventory;
	}

	public void swing_clear_inventory() {
		mInventory.clear();
		send(MainActivity.MESSAGE_CLEAR, "");
	}

	/**
	 * Writes hex into a bank of the tag held last, from wordOffset on, and answers MESSAGE_ERROR
	 * with the code: 00 written, 01 no tag in the field, 02 past the bank's end.
	 */
	public void swing_writeMemory(int bank, int wordOffset, int wordCount, String hex) {
		if (!mConnected)
			return;
		String code = "00";
		if (mField.isEmpty()) {
			code = "01";
		} else {
			String[] banks = mField.get(mField.size() - 1);
			int start = wordOffset * 4;
			int end = (wordOffset + wordCount) * 4;
			if (end > banks[bank].length())
				code = "02";
			else
				banks[bank] = banks[bank].substring(0, start) + hex.toUpperCase() + banks[bank].substring(end);
		}
		send(MainActivity.MESSAGE_ERROR, code);
	}

	/** PC + EPC: the EPC bank after its CRC word. */
	private static String tagId(String[] banks) {
		return banks[BANK_EPC].substring(4);
	}

	private void report(String[] banks) {
		String id = tagId(banks);
		if (!mAllTagReport && mInventory.contains(id))
			return;
		if (!mInventory.contains(id))
			mInventory.add(id);
		send(MainActivity.MESSAGE_TAG, id);
	}

	private void send(int what, String payload) {
		byte[] data = payload.getBytes();
		mHandler.obtainMessage(what, data.length, -1, data).sendToTarget();
	}
}
