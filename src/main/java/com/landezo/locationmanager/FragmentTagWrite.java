/*
 * Writes a hex value into one memory bank of an RFID tag through SwingAPI. Once the reader reports
 * success, it records that tag's UID with a name and an x/y/z location through TagItemHelper. A
 * tag picked from the expandable list, or passed to AddSingleTag, is split into a 4-character PC
 * and the rest, which fills the write field. tagWrite checks the word length, the hex text and the
 * offset before calling swing_writeMemory. The reader's answer arrives later through notifyError,
 * which saves the record and may step the value by one for the next tag. setSwing and setDBHelper
 * must be called before these paths run.
 */
package com.landezo.locationmanager;

import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.landezo.locationmanager.common.Util;

import java.math.BigInteger;
import java.util.ArrayList;

public class FragmentTagWrite extends Fragment implements View.OnClickListener {

	// The fragment argument representing the tap number for this
	// fragment
	public static final String ARG_TAP_NUMBER = "tap_number";
	/**
	 * Static so the static helpers increaseWriteValue and saveFacilities can reach them. Each
	 * onCreateView overwrites them with the latest fragment's views.
	 */
	static EditText edit_pc;
	static EditText edit_write;
	static EditText edit_result;
	Button button_write;
	LinearLayout ll_button;
	private static CheckBox chk_auto_increase;
	private Spinner spi_bank;
	private Spinner spi_type;
	private static EditText ed_name;
	private static EditText ed_x; // location x
	private static EditText ed_y; // location y
	private static EditText ed_z; // location z
	private static EditText ed_data_length;
	private EditText ed_offset;
	private EditText ed_length;
	private TextView tv_type;
	private SwingAPI mSwing = null;
	/**
	 * Static and shared by every instance; it is set through setDBHelper and read by notifyError
	 * and the static saveFacilities.
	 */
	private static TagItemHelper mDB = null;

	private String[] category_list = null;
	private ArrayList<String> listCategory = new ArrayList<String>();
	private ArrayAdapter<String> adapterCategory = null;

	private ExpandableListView mListView;
	/**
	 * Groups shown by itemAdapter; a group's position decides the icon and count of its rows in
	 * getChildView.
	 */
	public ArrayList<ClassCategory> categories;
	private itemAdapter mAdapter;
	private AlertDialog mDialogItem;
	int inventoryMode = 0;
	boolean g_Cancel_for_search = false;
	private String find_target_uid;
	public Spinner value_rfpower;

	public FragmentTagWrite() {

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search_tag_write,
				container, false);
		categories = new ArrayList<ClassCategory>();

		this.mAdapter = new itemAdapter();
		adapterCategory = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, listCategory);

		this.chk_auto_increase = (CheckBox) rootView
				.findViewById(R.id.chk_auto_increase);
		this.spi_bank = (Spinner) rootView.findViewById(R.id.spinner_bank);
		this.ed_offset = (EditText) rootView.findViewById(R.id.edoffset);
		this.ed_length = (EditText) rootView.findViewById(R.id.edlength);
		this.spi_type = (Spinner) rootView.findViewById(R.id.spinner_type);
		this.edit_pc = (EditText) rootView.findViewById(R.id.edPcValue);
		this.edit_write = (EditText) rootView.findViewById(R.id.edWriteValue);
		this.edit_result = (EditText) rootView.findViewById(R.id.edResultValue);
		this.value_rfpower = (Spinner) rootView
				.findViewById(R.id.spinner_rf_power);

		this.tv_type = (TextView) rootView.findViewById(R.id.tvType);
		this.ed_name = (EditText) rootView.findViewById(R.id.ed_name);
		this.ed_x = (EditText) rootView.findViewById(R.id.ed_loc_x);
		this.ed_y = (EditText) rootView.findViewById(R.id.ed_loc_y);
		this.ed_z = (EditText) rootView.findViewById(R.id.ed_loc_z);
		this.ed_data_length = (EditText) rootView
				.findViewById(R.id.edDataLength);

		mListView = (ExpandableListView) rootView
				.findViewById(R.id.ScannedItemListView);
		mListView.setAdapter(this.mAdapter);
		mListView.setGroupIndicator(null);
		mListView.setOnChildClickListener(onChildClickListener);

		button_write = (Button) rootView.findViewById(R.id.btn_write);
		button_write.setOnClickListener(this);

		ll_button = (LinearLayout) rootView.findViewById(R.id.ll_button);
		ll_button.setVisibility(View.GONE);

		// -----------RF Power ------------------
		ArrayAdapter<CharSequence> adapter_rfpower = ArrayAdapter
				.createFromResource(getActivity(), R.array.rfpower_array,
						android.R.layout.simple_spinner_dropdown_item);
		adapter_rfpower
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Labels run from 30 down to 3, and the selected position, not the label, is sent as the
		// attenuation: picking "27" sends 3.
		String th[] = { "30", "29", "28", "27", "26", "25", "24", "23", "22",
				"21", "20", "19", "18", "17", "16", "15", "14", "13", "12",
				"11", "10", "9", "8", "7", "6", "5", "4", "3", };

		ArrayAdapter<String> th_adapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_dropdown_item, th);
		th_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		value_rfpower.setAdapter(th_adapter);

		value_rfpower
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						int atten = position;
						// Only a change from the reader's current value is sent and saved, so
						// picking the value already in effect does nothing.
						if (mSwing.g_rf_atten != atten) {
							mSwing.swing_setPower(atten);
							Util.saveSetting(getActivity(), MainActivity.RF_POWER,
									String.valueOf(atten));
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		edit_write.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the character count, not the word count: 24 hex characters display as 24.
				ed_data_length.setText(Integer.toString(edit_write.length()));
			}
		});

		// -------------------------------------------
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
				getActivity(), R.array.bank_array,
				android.R.layout.simple_spinner_dropdown_item);
		adapter2.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);

		// The bank position is passed straight to swing_writeMemory, so this order fixes the bank
		// numbers: RESERVED 0, EPC 1, TID 2, USER 3.
		String bank[] = { "RESERVED", "EPC", "TID", "USER" };
		ArrayAdapter<String> bank_adapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_dropdown_item,
				bank);
		bank_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spi_bank.setAdapter(bank_adapter);

		ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(
				getActivity(), R.array.type_array,
				android.R.layout.simple_spinner_dropdown_item);
		adapter3.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);

		// Position 0 (CHAR) makes tagWrite convert the text to hex; position 1 (HEX) writes the
		// text as typed.
		String type[] = { "CHAR", "HEX" };
		ArrayAdapter<String> type_adapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_dropdown_item,
				type);
		type_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spi_type.setAdapter(type_adapter);

		// Six words need 24 hex characters, the length left in the write field after a
		// 28-character UID loses its 4-character PC.
		spi_bank.setSelection(1); // EPC
		spi_type.setSelection(1); // HEX
		ed_offset.setText("2"); // word offset
		ed_length.setText("6"); // word count

		ll_button.setVisibility(View.VISIBLE);

		button_write.setVisibility(View.VISIBLE);
		tv_type.setVisibility(View.GONE);
		// The type spinner is hidden, so unless it is changed in code it stays on HEX.
		spi_type.setVisibility(View.GONE);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// mDB is static, so a helper set on an earlier instance is still present here.
		if (mDB != null) {
			updateCategorySpinner();
		}
	}

	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Ends a running inventory before the picked tag is loaded into the write fields.
			if (mSwing.on_inventory)
				mSwing.swing_readStop();

			ClassItem item = (ClassItem) mAdapter.getChild(groupPosition,
					childPosition);
			String strPc = "";
			String strUid = item.getUID();
			// A 28-character UID is split into a 4-character PC and a 24-character value; any
			// other length goes whole into the write field with an empty PC.
			if (strUid.length() == 28) {
				strPc = strUid.substring(0, 4);
				strUid = strUid.substring(4);
			}
			edit_pc.setText(strPc);
			edit_write.setText(strUid);

			return false;
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_write:
			tagWrite();
			break;
		}
	}

	/**
	 * Runs its checks in order and reports only the first failure in edit_result; only when all of
	 * them pass does it call swing_writeMemory, whose outcome comes back through notifyError.
	 */
	public void tagWrite() {
		String strWriteValue = this.edit_write.getText().toString();
		// The reader is stopped even when a check below fails.
		mSwing.swing_readStop();
		// Each word is 4 hex characters, so a length of 6 words needs 24 characters. An empty field
		// counts as 0 words.
		int dataLength = this.ed_length.length() == 0 ? 0 : Integer.parseInt(this.ed_length.getText().toString()) * 4;
		if (this.ed_length.length() == 0 || this.ed_length.getText().toString().equalsIgnoreCase("0")) {
			edit_result.setTextColor(Color.RED);
			edit_result.setText("Error: word length is 0");
		} else {

			// checking string type when it is about Hex-type
			try {
				// In CHAR mode, text shorter than 10 characters is padded with X by AddTagValue,
				// so "AB" becomes "ABXXXXXXXX" before getHexString turns its bytes into hex.
				if (spi_type.getSelectedItemPosition() == 0) {
					strWriteValue = Util.getHexString(AddTagValue(strWriteValue)
							.getBytes());
				}

				// The base-16 parse only validates: empty text, spaces or non-hex characters throw
				// and end the method with the hex error.
				new BigInteger(strWriteValue, 16);
			} catch (Exception e) {
				edit_result.setTextColor(Color.RED);
				edit_result.setText("Error: Input datas need Hex-code checking.");

				return;
			}

			// Example: a length of 6 needs exactly 24 characters, so 23 or 25 stops here.
			if (strWriteValue.length() != dataLength) {
				edit_result.setTextColor(Color.RED);
				edit_result
						.setText("Error: Data length is not equal to Block count");
				return;
			} else if (this.ed_offset.length() == 0) {
				edit_result.setTextColor(Color.RED);
				edit_result.setText("Error: offset is empty");
			} else {
				// Offset and length are passed in words, and the bank as the spinner position.
				mSwing.swing_writeMemory(
						this.spi_bank.getSelectedItemPosition(),
						Integer.parseInt(this.ed_offset.getText().toString()),
						Integer.parseInt(this.ed_length.getText().toString()),
						strWriteValue);
			}
		}
	}

	/**
	 * Pads with X up to 10 characters; longer text is returned unchanged.
	 */
	private String AddTagValue(String str) {
		for (int i = str.length(); i < 10; i++) {
			str += "X";
		}
		return str;
	}

	/**
	 * Handles the reader's reply to a memory access. errCode must be the exact name of a
	 * SwingAPI.ErrorCode constant, or Enum.valueOf throws. Its ordinal indexes ErrorDiscription,
	 * so both must list the codes in the same order.
	 */
	public void notifyError(String errCode) {
		int iErrCode = Enum.valueOf(SwingAPI.ErrorCode.class, errCode)
				.ordinal();
		String strErrData = SwingAPI.ErrorDiscription[iErrCode];

		// Success is recognised by the description text, matched ignoring case.
		if (strErrData.equalsIgnoreCase("No Error")) {
			// The stored UID is the PC plus the written value, the same 28-character form that the
			// list click splits apart.
			String strUid = this.edit_pc.getText().toString()
					+ this.edit_write.getText().toString();
			String strName = this.ed_name.getText().toString();
			String strLocX = this.ed_x.getText().toString();
			String strLocY = this.ed_y.getText().toString();
			String strLocZ = this.ed_z.getText().toString();

			// A result of 0 means no row exists for this uppercase UID, so it is inserted;
			// otherwise the existing row is updated with the current name and location.
			if (mDB.isExistUid(strUid.toUpperCase()) == 0) {
				saveFacilities("I", strUid.toUpperCase(), strName, strLocX,
						strLocY, strLocZ);
			} else {
				saveFacilities("U", strUid.toUpperCase(), strName, strLocX,
						strLocY, strLocZ);
			}

			edit_result.setTextColor(Color.BLUE);
			edit_result.setText("Memory access success");

			// Increasing comes after saving, so the record holds the value just written and the
			// field then holds the next one.
			if (chk_auto_increase.isChecked()) {
				if (!increaseWriteValue()) {
					edit_result.setTextColor(Color.RED);
					edit_result.setText("Error : The value can not be increased.");
				}
			}

		} else {
			edit_result.setTextColor(Color.RED);
			edit_result.setText(String.format("Error : %s", strErrData));
		}
	}

	/**
	 * Only "U" (in any case) updates; every other type inserts. Returns whatever the helper
	 * returns, and the last two helper arguments are always null.
	 */
	public static long saveFacilities(String strTransType, String strUid,
			String strName, String strLocX, String strLocY, String strLocZ) {
		long rtn_code = -1;

		if (strTransType.equalsIgnoreCase("U")) {
			rtn_code = mDB.updateFacilities(strUid, strName, strLocX, strLocY,
					strLocZ, null, null);
		} else {
			rtn_code = mDB.addFacilities(strUid, strName, strLocX, strLocY,
					strLocZ, null, null);
		}

		return rtn_code;
	}

	/**
	 * Each char becomes its code in at least two uppercase hex digits plus a space, so "AB" gives
	 * "41 42 " with a trailing space; empty input gives an empty string.
	 */
	public static String stringToHex(String str) {
		String temp = "";

		for (int i = 0; i < str.length(); i++) {
			temp += String.format("%02X ", (int) str.charAt(i));
		}

		return temp;
	}

	/**
	 * Static, so it acts on the edit_write of the fragment created last. Empty or non-hex text
	 * throws inside the try, which leaves the field unchanged and returns false.
	 */
	public static boolean increaseWriteValue() {
		boolean increased = false;
		String strWriteValue = edit_write.getText().toString();

		try {
			// The result is lowercase and keeps the leading zeros, so "00FF" becomes "0100". Only
			// an overflow such as "FF" to "100" changes the length.
			String hexStringText = new BigInteger(strWriteValue, 16).add(BigInteger.ONE).toString(16);
			while (hexStringText.length() < strWriteValue.length())
				hexStringText = "0" + hexStringText;

			edit_write.setText(hexStringText);
			increased = true;
		} catch (Exception e) {

		}

		return increased;
	}

	public void noticeFound() {
		// Dismissing the earlier dialog keeps at most one result dialog open.
		if (mDialogItem != null) {
			mDialogItem.dismiss();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Finding Item");
		builder.setIcon(R.drawable.ic_action_location_found);
		builder.setMessage("Item is found!");

		builder.setPositiveButton("OK", null);

		mDialogItem = builder.create();
		mDialogItem.show();
	}

	public void inventoryStart() {
		// The mode is set before reading starts.
		mSwing.swing_set_inventory_mode(SwingAPI.InventoryMode.INVENTORY_NORMAL);
		mSwing.swing_readStart();
	}

	public void inventoryClear() {
		// Clears the on-screen list first, then the reader's inventory.
		ClearTotalItem();
		mSwing.swing_clear_inventory();
	}

	private void updateCategorySpinner() {
	}

	/**
	 * mDB is static, so this replaces the helper for every instance.
	 */
	public void setDBHelper(TagItemHelper dbh) {
		mDB = dbh;
		updateCategorySpinner();
	}

	/**
	 * Required before the write button, a list click or a power selection is used, since all of
	 * them dereference mSwing.
	 */
	public void setSwing(SwingAPI api) {
		mSwing = api;
	}

	public void UpdateResultTotalCount() {
		this.ll_button.setVisibility(View.VISIBLE);
	}

	public void ClearTotalItem() {
		// Emptying categories first leaves the adapter's clear with nothing to loop over; its
		// notifyDataSetChanged call then refreshes the list to empty.
		this.categories.clear();
		mAdapter.clear();
	}

	/**
	 * Linear search by exact name; returns the first matching index, or -1 when there is none.
	 */
	private int findCategoryID(String name) {
		int result = -1;
		for (int i = 0; i < categories.size(); i++) {
			if (categories.get(i).getName().equals(name)) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Adds only names not yet present, so categories holds no duplicate names; new groups get id
	 * 0.
	 */
	private void addCategory(String name) {
		int id = findCategoryID(name);
		if (id < 0) {
			ClassCategory cat = new ClassCategory(0, name);
			categories.add(cat);
		}
	}

	/**
	 * Fills the write fields from one scanned UID the same way a list click does, and shows the
	 * button row if it is hidden.
	 */
	public void AddSingleTag(String uid) {
		if (this.ll_button.getVisibility() == View.GONE) {
			this.ll_button.setVisibility(View.VISIBLE);
			button_write.setVisibility(View.VISIBLE);
		}
		String strPc = "";

		if (uid.length() == 28) {
			strPc = uid.substring(0, 4);
			uid = uid.substring(4);
		}

		this.edit_pc.setText(strPc);
		this.edit_write.setText(uid);

	}

	/**
	 * Reads the enclosing fragment's categories list directly, so changes to that list show only
	 * after notifyDataSetChanged.
	 */
	public class itemAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;

		public itemAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		public int getTotalCount() {
			return 0;
		}

		public void clear() {
			for (int i = 0; i < categories.size(); i++) {
				categories.get(i).getItems().clear();
			}
			notifyDataSetChanged();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return categories.get(groupPosition).getItems().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ClassCategory cat = categories.get(groupPosition);
			ClassItem item = cat.getItems().get(childPosition);

			// A fresh row is inflated on every call; convertView is not reused.
			View view = inflater.inflate(R.layout.list_item, parent, false);
			ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
			TextView name = (TextView) view.findViewById(R.id.item_title);
			TextView count = (TextView) view.findViewById(R.id.item_count);

			// Group 0 rows show the item's count with the new icon, and group 1 rows show their
			// 1-based position with the cancel icon; rows of later groups keep the layout's
			// default icon and count.
			if (groupPosition == 0) {
				icon.setImageResource(R.drawable.ic_action_new);
				count.setText(Integer.toString(item.getCount()));
			} else if (groupPosition == 1) {
				icon.setImageResource(R.drawable.ic_action_cancel);
				count.setText(Integer.toString(childPosition + 1));
			}

			// Names over 20 characters get the smaller size; shorter ones keep the size set by the
			// layout.
			if (item.getName().length() > 20)
				name.setTextSize(14); // text size : 14sp

			name.setText(item.getName());
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return categories.get(groupPosition).getItemsCount();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return categories.get(groupPosition);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return categories.size();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ClassCategory cat = categories.get(groupPosition);
			View view = inflater.inflate(R.layout.list_category, parent, false);
			ImageView icon = (ImageView) view.findViewById(R.id.updownIcon);
			TextView name = (TextView) view.findViewById(R.id.categoryName);
			TextView count = (TextView) view.findViewById(R.id.categoryCount);

			name.setText(cat.getName());
			count.setText(Integer.toString(cat.getItemsCount()));

			if (isExpanded) {
				icon.setImageResource(R.drawable.ic_action_collapse);
			} else {
				icon.setImageResource(R.drawable.ic_action_expand);
			}

			return view;
		}
	}

	private Runnable updateListTable = new Runnable() {
		@Override
		public void run() {
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public int last_rf_atten = 0;
}
