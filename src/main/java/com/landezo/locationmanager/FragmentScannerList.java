/*
 * Keeps one device list, mDevices, and redraws the ListView from it. PairedListUpdate refills it
 * with the bonded devices, the ACTION_FOUND receiver appends discovered ones, and
 * setConnectedScanner and setDisconnected move the mark held in mConnectedAddr. updateList
 * rebuilds the adapter from mDevices each time, so a row position is an mDevices index, which
 * onItemClick uses to pick the device for mSwing.connect. setBTadapter and setSwing must come
 * first.
 */
package com.landezo.locationmanager;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the paired scanners and those found by discovery, each with its name and address, and
 * marks the connected one. Tapping a row connects that scanner through mSwing.
 */
public class FragmentScannerList extends Fragment implements AdapterView.OnItemClickListener {

	public static final String ARG_TAP_NUMBER = "tap_number";

	private BluetoothAdapter mBTadapter = null;
	private SwingAPI mSwing = null;
	private ListView mListView;
	private ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
	private String mConnectedAddr = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps mDevices and mConnectedAddr when the activity is recreated,
		// and only the view is rebuilt.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_scanner_list, container, false);
		mListView = (ListView) rootView.findViewById(R.id.lv_scanner);
		mListView.setOnItemClickListener(this);
		// Devices that discovery finds arrive through this broadcast.
		getActivity().registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		updateList();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView, so each rebuilt view holds one
		// registration.
		getActivity().unregisterReceiver(mReceiver);
	}

	public void setBTadapter(BluetoothAdapter adapter) {
		mBTadapter = adapter;
	}

	public void setSwing(SwingAPI api) {
		mSwing = api;
	}

	/**
	 * Refills the list from the adapter's bonded devices; lastAddress is marked while the scanner
	 * is connected.
	 */
	public void PairedListUpdate(String lastAddress) {
		mDevices.clear();
		if (mBTadapter.getBondedDevices() != null)
			mDevices.addAll(mBTadapter.getBondedDevices());
		// The mark changes only while mSwing reports a connection, and otherwise the earlier
		// address stays.
		if (mSwing.isConnected())
			mConnectedAddr = lastAddress;
		updateList();
	}

	public void ConnectTo(BluetoothDevice device) {
		Log.i("dsm362", "ConnectTo: " + device.getAddress());
		mSwing.connect(device);
	}

	public void discovery_start() {
		if (!mBTadapter.isDiscovering())
			mBTadapter.startDiscovery();
	}

	public void setConnectedScanner(String address) {
		mConnectedAddr = address;
		updateList();
	}

	public void setDisconnected(String address) {
		// Matching ignores case, and a different or null address leaves the mark alone.
		if (address != null && address.equalsIgnoreCase(mConnectedAddr))
			mConnectedAddr = null;
		updateList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Discovery is stopped first, so the scan does not run on while the connection is made.
		if (mBTadapter.isDiscovering())
			mBTadapter.cancelDiscovery();
		ConnectTo(mDevices.get(position));
	}

	/**
	 * Rows are name and address; the connected scanner's row carries the Bluetooth icon.
	 */
	private void updateList() {
		// Until onCreateView there is no list, and the kept data is drawn once the view exists.
		if (mListView == null)
			return;
		String[] names = new String[mDevices.size()];
		String[] addresses = new String[mDevices.size()];
		int[] icons = new int[mDevices.size()];
		for (int i = 0; i < mDevices.size(); i++) {
			BluetoothDevice device = mDevices.get(i);
			names[i] = device.getName() == null ? "-" : device.getName();
			addresses[i] = device.getAddress();
			// equalsIgnoreCase(null) is false, so with no connection no row gets the icon.
			icons[i] = device.getAddress().equalsIgnoreCase(mConnectedAddr) ? R.drawable.ic_action_bluetooth_white : 0;
		}
		mListView.setAdapter(new AdapterMenuList(getActivity(), names, addresses, icons));
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Known devices, paired or found earlier, are skipped by address, so repeated
			// discovery results add no duplicate rows.
			for (BluetoothDevice known : mDevices) {
				if (known.getAddress().equalsIgnoreCase(device.getAddress()))
					return;
			}
			mDevices.add(device);
			updateList();
		}
	};
}
