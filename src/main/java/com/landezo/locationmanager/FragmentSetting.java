/*
 * Lets the user pick one of seven radio choices and keeps the choice as an index from 0 to 6 in
 * the public static field selectItem. onCreateView restores the index from the stored setting
 * under MainActivity.FRAGMENT, defaulting to 0, and checks the matching button. After that,
 * onCheckedChanged updates the index on each change. Nothing here writes the setting back.
 */
package com.landezo.locationmanager;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.landezo.locationmanager.common.Util;

public class FragmentSetting extends Fragment implements RadioGroup.OnCheckedChangeListener
{
	// Named parameter for arguments 
	public static final String ARG_TAP_NUMBER = "tap_number";

	private ArrayAdapter<CharSequence> mAdapterVolume;

	private RadioButton rdoScannerList;
	private RadioButton rdoScannerSetting;
	private RadioButton rdoItemReg;
	private RadioButton rdoItemInquery;
	private RadioButton rdoTagWrite;
	private RadioButton rdoDataManager;
	private RadioButton rdoFragmentSetting;

    private SwingAPI mSwing = null;
    /**
     * Static, so it is shared by every instance and outlives view re-creation; it is -1 until
     * onCreateView or a check change sets it.
     */
    public static int selectItem = -1;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An ID outside radio1 to radio7 leaves selectItem as it was.
		if (checkedId == R.id.radio1) {
			selectItem = 0;
		} else if (checkedId == R.id.radio2) {
			selectItem = 1;
		} else if (checkedId == R.id.radio3) {
			selectItem = 2;
		} else if (checkedId == R.id.radio4) {
			selectItem = 3;
		} else if (checkedId == R.id.radio5) {
			selectItem = 4;
		} else if (checkedId == R.id.radio6) {
			selectItem = 5;
		} else if (checkedId == R.id.radio7) {
			selectItem = 6;
		} 
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{ 
		View rootView = null;
		
		// Menu Attach
		rootView = inflater.inflate(R.layout.fragment_setting, container, false);

		rdoScannerList = (RadioButton) rootView.findViewById(R.id.radio1);
		rdoScannerSetting = (RadioButton) rootView.findViewById(R.id.radio2);
		rdoItemReg = (RadioButton) rootView.findViewById(R.id.radio3);
		rdoItemInquery = (RadioButton) rootView.findViewById(R.id.radio4);
		rdoTagWrite = (RadioButton) rootView.findViewById(R.id.radio5);
		rdoDataManager = (RadioButton) rootView.findViewById(R.id.radio6);
		rdoFragmentSetting = (RadioButton) rootView.findViewById(R.id.radio7);

		String strSetData;
		strSetData = Util.getSetting(getActivity(), MainActivity.FRAGMENT);

		RadioGroup rd = (RadioGroup) rootView.findViewById(R.id.radiogroup1);
		// The listener is in place before the restored button is checked, so setChecked also runs
		// onCheckedChanged, which writes the same index again.
		rd.setOnCheckedChangeListener(this);
		
		// Restore Setting
		if( (strSetData != null) && (!strSetData.trim().equalsIgnoreCase("")) )
		{
			// A non-numeric stored value throws NumberFormatException; a number outside 0 to 6 is
			// kept in selectItem but checks no button, falling to the default branch below.
			selectItem = Integer.parseInt(strSetData);
		}
		else
			selectItem = 0;
			
		// Apply View Status 
		switch(selectItem)
		{
			case 0:
				rdoScannerList.setChecked(true);
				break;
			case 1:
				rdoScannerSetting.setChecked(true);
				break;
			case 2:				
				rdoItemReg.setChecked(true);
				break;
			case 3:
				rdoItemInquery.setChecked(true);
				break;
			case 4:
				rdoTagWrite.setChecked(true);
				break;
			case 5:
				rdoDataManager.setChecked(true);
				break;
			case 6:
				rdoFragmentSetting.setChecked(true);
				break;
			default:
				break;
		}

		return rootView;
	}
	
	public void onDestroy() {
		super.onDestroy();
		Log.i("ScannerSettingFragment", "onDestroy");
	}
}
