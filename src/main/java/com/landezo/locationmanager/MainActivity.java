/*
 * Hosts a navigation drawer over seven fragments that share one SwingAPI reader object and one
 * TagItemHelper database, both created in onCreate. All seven fragments stay attached, so drawer
 * picks, back presses and the saved start screen only hide and show them. Reader events arrive as
 * Messages on mHandler, which sends each payload, by its what code, to the scanner list, the
 * scanner setting screen, or whichever of the location, tag write or inquery screens is selected.
 * Switching screens also reconfigures the reader: all-tag reporting, RF power and inventory mode
 * follow the chosen fragment and the REPORT_MODE and RF_POWER settings. Bluetooth is requested on
 * first start and on drawer picks, and is turned off on exit only if it was off when last checked.
 */
package com.landezo.locationmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.landezo.locationmanager.common.Util;

public class MainActivity extends Activity {
/**
 * Bundle key under which a MESSAGE_DEVICE_ADDRESS message carries the connected scanner's address;
 * mHandler reads the address from this key and does not compare it with this string.
 */
public static final String SCANNER_ADDR="11:22:33:44:55:66";
/**
 * Key of the last connected scanner address in this activity's own preferences; mHandler writes it
 * and onCreate reads it so onStart can reconnect.
 */
public final String KEY_LAST_ADDR_STRING="key_last_addr_string";
private BluetoothAdapter mBTadapter;
/**
 * Whether Bluetooth was on when last checked, set in onStart and again in selectItem; the exit
 * dialog and onDestroy turn the adapter off only when this is false.
 */
private boolean BT_enable_onStart=false;
private CharSequence mTitle;
/**
 * Name of the last connected device, used in the disconnect toasts; those toasts are skipped while
 * it is null or empty.
 */
private String mConnectedDeviceName=null;
private DrawerLayout mDrawerLayout;
private ListView mDrawerList;
private ActionBarDrawerToggle mDrawerToggle;
private CharSequence mDrawerTitle;
/**
 * mFragmentTitles, mFragmentSubTitles and mFragmentIcons are parallel arrays indexed by drawer
 * row. That index is the same 0 to 6 number used as each fragment's ARG_TAP_NUMBER, as the
 * FRAGMENT setting and as the case in getSelectedFragmentFromID.
 */
private String[] mFragmentTitles;

private String[] mFragmentSubTitles;
private int[] mFragmentIcons;
private SwingAPI mSwing=null;
private TagItemHelper mDB=null;
String strTitleScannerList;
String strTitleScannerSetting;
String strTitleItemReg;
String strTitleItemInquery;
String strTitleTagWrite;
String strTitleDataManager;
String strTitleFragmentSetting;
String strSubTitleScannerList;
String strSubTitleScannerSetting;
String strSubTitleItemReg;
String strSubTitleItemInquery;
String strSubTitleTagWrite;
String strSubTitleDataManager;
String strSubTitleFragmentSetting;
/**
 * Start screen index as a string, read from the FRAGMENT setting at create time; onBackPressed
 * returns to this screen, and offers to exit when already on it.
 */
String strStartFragment;
/**
 * Makes the Bluetooth check in onStart run once; it is cleared only inside the adapter null check.
 */
boolean  first_start=true;
public SharedPreferences mPref;
private AdapterMenuList mMenuAdapter;

public static Context mContext;
/**
 * Currently shown fragment; every routing decision compares it by reference with the seven
 * fragment fields below.
 */
private Fragment mFragment_selected;

private FragmentScannerList mFragment_scanner_list;
private FragmentScannerSetting mFragment_scanner_setting;
private FragmentItemLocation mFragment_item_location;
private FragmentItemInquery mFragment_item_inquery;
private FragmentTagWrite mFragment_tag_write;
private FragmentDataManager mFragment_data_manager;
private FragmentSetting mFragment_setting;

/**
 * Keys passed to Util.getSetting and Util.saveSetting: the RF power index, the start screen index,
 * and the all-tag report mode, where "0" means off and any other value means on.
 */
public static final String RF_POWER="rf_power";
public static final String FRAGMENT = "fragment";
public static final String REPORT_MODE = "report_mode";
public String mLast_addr;
/**
 * Bundle key of the text carried by MESSAGE_TOAST messages.
 */
public static final String TOAST = "toast";
/**
 * Message what codes handled in mHandler; MESSAGE_WRITE, MESSAGE_START, MESSAGE_STOP and
 * MESSAGE_FOUND have no branch there, so such messages are dropped.
 */
public static final int MESSAGE_STATE_CHANGE = 1;
public static final int MESSAGE_READ = 2;
public static final int MESSAGE_WRITE = 3;
public static final int MESSAGE_DEVICE_ADDRESS = 4;
public static final int MESSAGE_LOST=5;
public static final int MESSAGE_TOAST=6;
public static final int MESSAGE_START = 7;
public static final int MESSAGE_STOP = 8;

public static final int MESSAGE_BATTERY = 9;
public static final int MESSAGE_VOLUME = 10;
public static final int MESSAGE_CONTINUOUS = 11;
public static final int MESSAGE_REPORT = 12;
public static final int MESSAGE_RFPOWER = 13;
public static final int MESSAGE_FOUND = 14;
public static final int MESSAGE_THRESHOLD = 15;
public static final int MESSAGE_UNIT = 16;
public static final int MESSAGE_TAG = 17;
public static final int MESSAGE_CLEAR = 18;
public static final int MESSAGE_FIND = 19;
public static final int MESSAGE_SEARCH_FINISH = 20;
public static final int MESSAGE_ERROR = 21;


/**
 * Builds the drawer and creates the shared reader and database objects. It then wires them into
 * the seven fragments, attaches every fragment hidden, and shows the start screen named by the
 * FRAGMENT setting. Example: a saved "3" shows FragmentItemInquery, checks drawer row 3 and sets
 * mFragmentTitles[3] as the title; a missing or empty setting shows FragmentSetting and uses index
 * 6.
 */
@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_main);
	// Both titles start as the activity title; the drawer toggle shows mDrawerTitle while the
	// drawer is open and mTitle, kept current by setTitle, when it is closed.
	mTitle = mDrawerTitle = getTitle();
	mBTadapter = BluetoothAdapter.getDefaultAdapter();
	mFragment_selected = mFragment_item_location;
	strTitleScannerList=getResources().getString(R.string.fragment_title_scanner_list);
	strTitleScannerSetting=getResources().getString(R.string.fragment_title_scanner_setting);
	strTitleItemReg=getResources().getString(R.string.fragment_title_item_registration);
	strTitleItemInquery=getResources().getString(R.string.fragment_title_item_inquery);
	strTitleTagWrite=getResources().getString(R.string.fragment_title_tag_write);
	strTitleDataManager=getResources().getString(R.string.fragment_title_data_manager);
	strTitleFragmentSetting=getResources().getString(R.string.fragment_title_fragment_setting);
	strSubTitleScannerList=getResources().getString(R.string.fragment_sub_title_scanner_list);
	strSubTitleScannerSetting=getResources().getString(R.string.fragment_sub_title_scanner_setting);
	strSubTitleItemReg=getResources().getString(R.string.fragment_sub_title_item_registration);
	strSubTitleItemInquery=getResources().getString(R.string.fragment_sub_title_item_inquery);
	strSubTitleTagWrite=getResources().getString(R.string.fragment_sub_title_tag_write);
	strSubTitleDataManager=getResources().getString(R.string.fragment_sub_title_data_manager);
	strSubTitleFragmentSetting=getResources().getString(R.string.fragment_sub_title_fragment_setting);
	mFragmentTitles=new String[]{strTitleScannerList,strTitleScannerSetting,strTitleItemReg,strTitleItemInquery,strTitleTagWrite,strTitleDataManager,strTitleFragmentSetting};
	mFragmentSubTitles=new String[]{strSubTitleScannerList,strSubTitleScannerSetting,strSubTitleItemReg,strSubTitleItemInquery,strSubTitleTagWrite,strSubTitleDataManager,strSubTitleFragmentSetting};
	mFragmentIcons=new int[]{R.drawable.ic_action_bluetooth_white,R.drawable.ic_action_settings_white,R.drawable.ic_action_save_white,R.drawable.ic_action_search_white,
	R.drawable.ic_action_edit_white,R.drawable.ic_action_hdpi_upload_file_white,R.drawable.ic_action_settings_white};
	mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	mDrawerList = (ListView) findViewById(R.id.left_drawer);
	mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
	mMenuAdapter=new AdapterMenuList(this, mFragmentTitles,mFragmentSubTitles,mFragmentIcons);
	mDrawerList.setAdapter(mMenuAdapter);
	mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	getActionBar().setDisplayHomeAsUpEnabled(true);
	getActionBar().setHomeButtonEnabled(true);
	// Each time the drawer settles, the callbacks reset the action bar title and invalidate the
	// menu so onPrepareOptionsMenu can hide or restore the screen actions.
	mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
		/** Called when a drawer has settled in a completely closed state */
		public void onDrawerClosed(View view) {
			getActionBar().setTitle(mTitle);
			invalidateOptionsMenu();
		}

		/** Called when a drawer has settled in a completely open state. */
		public void onDrawerOpened(View drawerView) {
			getActionBar().setTitle(mDrawerTitle);
			invalidateOptionsMenu();
		}
	};
	mDrawerLayout.setDrawerListener(mDrawerToggle);
	// One SwingAPI is built with mHandler, so reader events it posts land in handleMessage below;
	// the same instance goes to five of the fragments.
	if(mSwing==null)
		mSwing=new SwingAPI(this,mHandler);
	if(mDB==null)
		mDB=new TagItemHelper(this);
	// Each fragment's ARG_TAP_NUMBER matches its drawer row; the data manager gets only the
	// database, and the setting screen gets neither shared object.
	mFragment_scanner_list=new FragmentScannerList();
	Bundle args=new Bundle();
	args.putInt(FragmentScannerList.ARG_TAP_NUMBER,0);
	mFragment_scanner_list.setArguments(args);
	mFragment_scanner_list.setBTadapter(mBTadapter);
	mFragment_scanner_list.setSwing(mSwing);
	mFragment_scanner_setting=new FragmentScannerSetting();
	Bundle args1=new Bundle();
	args1.putInt(FragmentScannerSetting.ARG_TAP_NUMBER,1);
	mFragment_scanner_setting.setArguments(args1);
	mFragment_scanner_setting.setSwing(mSwing);
	mFragment_item_location=new FragmentItemLocation();
	Bundle args2=new Bundle();
	args2.putInt(FragmentItemLocation.ARG_TAP_NUMBER,2);
	mFragment_item_location.setArguments(args2);
	mFragment_item_location.setDBHelper(mDB);
	mFragment_item_location.setSwing(mSwing);
	mFragment_item_inquery=new FragmentItemInquery();
	Bundle args3=new Bundle();
	args3.putInt(FragmentItemInquery.ARG_TAP_NUMBER,3);
	mFragment_item_inquery.setArguments(args3);
	mFragment_item_inquery.setDBHelper(mDB);
	mFragment_item_inquery.setSwing(mSwing);
	mFragment_tag_write=new FragmentTagWrite();
	Bundle args4=new Bundle();
	args4.putInt(FragmentTagWrite.ARG_TAP_NUMBER,4);
	mFragment_tag_write.setArguments(args4);
	mFragment_tag_write.setDBHelper(mDB);
	mFragment_tag_write.setSwing(mSwing);
	mFragment_data_manager=new FragmentDataManager();
	Bundle args5=new Bundle();
	args5.putInt(FragmentDataManager.ARG_TAP_NUMBER,5);
	mFragment_data_manager.setDBHelper(mDB);
	mFragment_data_manager.setArguments(args5);
	mFragment_setting=new FragmentSetting();
	Bundle args6=new Bundle();
	args6.putInt(FragmentSetting.ARG_TAP_NUMBER,6);
	mFragment_setting.setArguments(args6);
	strStartFragment=Util.getSetting(getApplicationContext(), FRAGMENT);
	if(strStartFragment==null) strStartFragment="";
	// All seven fragments are attached and hidden in a single transaction, so later screen
	// switches only hide and show these same instances.
	getFragmentManager().beginTransaction()
	.add(R.id.content_frame,mFragment_scanner_setting,"tap_number").hide(mFragment_scanner_setting)
	.add(R.id.content_frame,mFragment_scanner_list,"tap_number").hide(mFragment_scanner_list)
	.add(R.id.content_frame,mFragment_item_location,"tap_number").hide(mFragment_item_location)
	.add(R.id.content_frame,mFragment_item_inquery,"tap_number").hide(mFragment_item_inquery)
	.add(R.id.content_frame,mFragment_tag_write,"tap_number").hide(mFragment_tag_write)
	.add(R.id.content_frame,mFragment_data_manager,"tap_number").hide(mFragment_data_manager)
	.add(R.id.content_frame,mFragment_setting,"tap_number").hide(mFragment_setting)
	.commit();
	// A second transaction shows the saved start screen; values other than "0" to "6", including
	// the empty string, show FragmentSetting.
	FragmentTransaction t=getFragmentManager().beginTransaction();
	if(strStartFragment.equalsIgnoreCase("0"))
	{
		t.show(mFragment_scanner_list);
		mFragment_selected=mFragment_scanner_list;
	}
	else if(strStartFragment.equalsIgnoreCase("1"))
	{
		t.show(mFragment_scanner_setting);
		mFragment_selected=mFragment_scanner_setting;
	}
	else if(strStartFragment.equalsIgnoreCase("2"))
	{
		t.show(mFragment_item_location);
		mFragment_selected=mFragment_item_location;
	}
	else if(strStartFragment.equalsIgnoreCase("3"))
	{
		t.show(mFragment_item_inquery);
		mFragment_selected=mFragment_item_inquery;
		// The inquery screen loads its location lists and tag data when its view is created. The
		// same steps follow in onBackPressed.
	}
	else if(strStartFragment.equalsIgnoreCase("4"))
	{
		t.show(mFragment_tag_write);
		mFragment_selected=mFragment_tag_write;
	}
	else if(strStartFragment.equalsIgnoreCase("5"))
	{
		t.show(mFragment_data_manager);
		mFragment_selected=mFragment_data_manager;
	}
	else if(strStartFragment.equalsIgnoreCase("6"))
	{
		t.show(mFragment_setting);
		mFragment_selected=mFragment_setting;
	}
	else {
		t.show(mFragment_setting);
		mFragment_selected=mFragment_setting;
	}
	t.commit();
	// The empty string becomes "6" so the drawer check and title below use the same row as the
	// FragmentSetting branch that was shown.
	if( strStartFragment.equalsIgnoreCase(""))
	{
		strStartFragment="6";
	}
	int idxFragment= Integer.parseInt(strStartFragment);
	mDrawerList.setItemChecked(idxFragment, true);
	setTitle(mFragmentTitles[idxFragment]);
	invalidateOptionsMenu();
	// Keeps the display on while this activity's window is visible.
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	// getPreferences gives a file private to this activity, separate from the Util settings; a
	// null address means none has been stored yet.
	mPref=getPreferences(Activity.MODE_PRIVATE);
	mLast_addr=mPref.getString(KEY_LAST_ADDR_STRING,null);
	Log.d("dsm362", "OnCreate - done");
}

/**
 * On the first start with an adapter present, either asks the user to enable Bluetooth, continuing
 * in onActivityResult with request 7001, or, when Bluetooth is already on, reconnects to the
 * stored scanner and refreshes the paired list at once.
 */
@Override
public void onStart()
{
	super.onStart();
	//Bluetooth on check!
	if(first_start)
	{
		if (mBTadapter != null) {
			BT_enable_onStart=mBTadapter.isEnabled();
			if (!BT_enable_onStart) {

				Intent BT_turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(BT_turnOn,7001);
			} else
					{
				if (mLast_addr != null)
				{

				    // getRemoteDevice builds a device object from the stored address string
				    // without running a discovery scan.
				    BluetoothDevice scanner=mBTadapter.getRemoteDevice(mLast_addr);
				    mFragment_scanner_list.ConnectTo(scanner);
				}
				mFragment_scanner_list.PairedListUpdate(mLast_addr);
			}
			// Runs whether or not the enable request above is still pending, blocking the main
			// thread for 1200 ms before reporting is switched on.
			if(mFragment_selected==mFragment_item_location)
			{
				try {
					Thread.sleep(1200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mSwing.swing_setAllTagReport(true);
			}
			first_start=false;
			Log.d("dsm362", "OnStart - done");
		}
	}
}

@Override
public synchronized void onResume()
{
	super.onResume();

}


/**
 * Request 7001 is the enable-Bluetooth prompt from onStart or selectItem; the paired list refresh
 * and reconnect run whatever resultCode the user's choice produced.
 */
@Override
protected void onActivityResult(int requestCode,int resultCode,Intent data)
{
	super.onActivityResult(requestCode, resultCode, data);
	switch (requestCode)
	{
	case 7001:
		mFragment_scanner_list.PairedListUpdate(mLast_addr);
		if(mLast_addr!=null)
		{
		    BluetoothDevice scanner=mBTadapter.getRemoteDevice(mLast_addr);
		    mFragment_scanner_list.ConnectTo(scanner);
		}
		break;
	}

}

/**
 * Back never pops a back stack. On the start screen it asks to exit; on any other screen it jumps
 * straight to the start screen and resets the reader for it.
 */
@Override
public void onBackPressed()
{
	// Same mapping from strStartFragment to fragment as in onCreate, with unknown values meaning
	// the setting screen.
	Fragment mFragment_start;
	if(strStartFragment.equalsIgnoreCase("0"))
	{
		mFragment_start=mFragment_scanner_list;
	}
	else if(strStartFragment.equalsIgnoreCase("1"))
	{
		mFragment_start=mFragment_scanner_setting;
	}
	else if(strStartFragment.equalsIgnoreCase("2"))
	{
		mFragment_start=mFragment_item_location;
	}
	else if(strStartFragment.equalsIgnoreCase("3"))
	{
		mFragment_start=mFragment_item_inquery;
	}
	else if(strStartFragment.equalsIgnoreCase("4"))
	{
		mFragment_start=mFragment_tag_write;
	}
	else if(strStartFragment.equalsIgnoreCase("5"))
	{
		mFragment_start=mFragment_data_manager;
	}
	else if(strStartFragment.equalsIgnoreCase("6"))
	{
		mFragment_start=mFragment_setting;
	}
	else {
		mFragment_start=mFragment_setting;
	}

	String strMsgTitle=getResources().getString(R.string.close_msg_title);
	String strMsg=getResources().getString(R.string.close_msg_content);
	if(mFragment_selected==mFragment_start)
	{
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_action_warning)
		.setTitle(strMsgTitle)
		.setMessage(strMsg)
		.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
			// Before finishing, RF power is set to 0 and reporting is restored to the saved mode,
			// where null or any value but "0" means on. Then mSwing is stopped, the database is
			// closed, and Bluetooth is disabled only if it was off when last checked.
			public void onClick(final DialogInterface dialog, final int which) {
				//BluetoothClose and switch off
				mSwing.swing_setPower(0);
				Boolean bSet=true;
				String strRet=Util.getSetting(getApplicationContext(), REPORT_MODE);
				if(strRet!=null)
				{
					if("0".equalsIgnoreCase(strRet.trim()))
						bSet=false;
				}
				mSwing.swing_setAllTagReport(bSet);
				if(mSwing!=null)
				{
					mSwing.stop();
				}
				if(mDB != null)
				{
					mDB.close();
				}
				if(!BT_enable_onStart&&mBTadapter!=null)
				{
					mBTadapter.disable();
				}
				finish();

			}
		})
		.setNegativeButton("No", null)
		.show();
	}
	else {
		// Hides all seven fragments and shows the start screen; the checks below test the start
		// screen, since mFragment_selected was just set to it.
		FragmentTransaction t=getFragmentManager().beginTransaction();
		t.hide(mFragment_scanner_setting);
		t.hide(mFragment_scanner_list);
		t.hide(mFragment_item_location);
		t.hide(mFragment_item_inquery);
		t.hide(mFragment_data_manager);
		t.hide(mFragment_tag_write);
		t.hide(mFragment_setting);
		t.show(mFragment_start);
		mFragment_selected=mFragment_start;
		t.commit();
		if(mFragment_selected==mFragment_tag_write)
		{
			mSwing.swing_setPower(0);
		}
		// Item location always forces all-tag reporting on; other screens take it from
		// REPORT_MODE, where "0" turns it off.
		if(mFragment_selected==mFragment_item_location)
		{
			mSwing.swing_setAllTagReport(true);
		}
		else
		{
			Boolean bSet=true;
			if("0".equalsIgnoreCase(Util.getSetting(getApplicationContext(), REPORT_MODE).trim()))
				bSet=false;
			mSwing.swing_setAllTagReport(bSet);
		}
		// Returning to the inquery screen reloads its X, Y and Z location lists and its tag data;
		// returning to the data manager reloads its file list.
		if(mFragment_selected==mFragment_item_inquery)
		{
			mFragment_item_inquery.LoadItemLocX();
			mFragment_item_inquery.LoadItemLocY();
			mFragment_item_inquery.LoadItemLocZ();
			mFragment_item_inquery.TagDataAdd();
		}
		if(mFragment_selected==mFragment_data_manager)
		{
			mFragment_data_manager.LoadFileList();
		}
		mFragment_selected=mFragment_start;
		// Inventory mode is reset to normal on every return, followed by a 300 ms pause on the
		// main thread.
		mSwing.swing_set_inventory_mode(SwingAPI.InventoryMode.INVENTORY_NORMAL);
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The drawer row and title come from the FRAGMENT setting as it is now, storing "6" if it
		// is absent. After a save from the setting screen, this can name a different row than
		// strStartFragment, which was read at launch.
		String strFrag=Util.getSetting(getApplicationContext(), FRAGMENT);
		if(strFrag==null)
		{
			strFrag="6";
			Util.saveSetting(getApplicationContext(), FRAGMENT, strFrag);
		}
		mDrawerList.setItemChecked(Integer.valueOf(strFrag), true);
		setTitle(mFragmentTitles[Integer.valueOf(strFrag)]);
		invalidateOptionsMenu();
	}
}
/**
 * Same teardown as the exit dialog, minus the report-mode restore: power 0, stop mSwing, close the
 * database, and disable Bluetooth only if it was off when last checked.
 */
@Override
public void onDestroy()
{
	super.onDestroy();
	//Bluetooth Remove
	mSwing.swing_setPower(0);
	if(mSwing!=null)
	{
		mSwing.stop();
	}
	if(mDB != null)
	{
		mDB.close();
	}
	if(!BT_enable_onStart&&mBTadapter!=null)
	{
		mBTadapter.disable();
	}
	Log.d("dsm362", "onDestroy.");
}




@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.main, menu);


	return super.onCreateOptionsMenu(menu);
}

/**
 * Runs after each invalidateOptionsMenu. With the drawer open, every screen action is hidden;
 * otherwise setFragMenu picks the actions for the current screen.
 */
@Override
public boolean onPrepareOptionsMenu(Menu menu) {
	boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
	if(drawerOpen)
	{
		menu.findItem(R.id.action_search).setVisible(false);
		menu.findItem(R.id.action_db_add).setVisible(false);
		menu.findItem(R.id.action_db_refresh).setVisible(false);
		menu.findItem(R.id.action_discover).setVisible(false);
		menu.findItem(R.id.action_inven_start).setVisible(false);
		menu.findItem(R.id.action_inven_stop).setVisible(false);
		menu.findItem(R.id.action_inven_clear).setVisible(false);
		menu.findItem(R.id.action_save).setVisible(false);
		menu.findItem(R.id.action_write).setVisible(false);
		menu.findItem(R.id.action_excel).setVisible(false);
	}
	else
	{
		// A null selection is treated as the setting screen before the menu items are chosen.
		if(mFragment_selected==null)
		{
			mFragment_selected=mFragment_setting;
		}
		setFragMenu(menu);
	}
	return super.onPrepareOptionsMenu(menu);
}

/**
 * Visibility per screen: item location shows start, stop, clear and save; inquery shows refresh
 * and excel; data manager shows refresh; scanner list shows discover; setting shows save. Search,
 * add and write are hidden on every screen.
 */
private void setFragMenu(Menu menu)
{
	menu.findItem(R.id.action_search).setVisible(false);
	menu.findItem(R.id.action_inven_start).setVisible(mFragment_selected == mFragment_item_location);
	menu.findItem(R.id.action_inven_stop).setVisible(mFragment_selected == mFragment_item_location);
	menu.findItem(R.id.action_inven_clear).setVisible(mFragment_selected == mFragment_item_location);
	menu.findItem(R.id.action_db_add).setVisible(false);
	menu.findItem(R.id.action_db_refresh).setVisible((mFragment_selected == mFragment_item_inquery)||(mFragment_selected== mFragment_data_manager));
	menu.findItem(R.id.action_discover).setVisible(mFragment_selected == mFragment_scanner_list);
	menu.findItem(R.id.action_save).setVisible(mFragment_selected == mFragment_item_location || mFragment_selected == mFragment_setting);
	menu.findItem(R.id.action_write).setVisible(false);
	menu.findItem(R.id.action_excel).setVisible(mFragment_selected == mFragment_item_inquery);
}


@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// The action bar home/up action should open or close the drawer.
	// ActionBarDrawerToggle will take care of this.
	boolean bRet=true;
	if(mDrawerToggle.onOptionsItemSelected(item))
		return true;
	int id = item.getItemId();
	// Web search uses the current action bar title as the query and shows a toast when no app can
	// handle the intent; on the scanner list screen it also starts Bluetooth discovery if none is
	// running.
	if (id == R.id.action_search) {
		Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
		intent.putExtra(SearchManager.QUERY, getActionBar().getTitle());
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.app_not_available, Toast.LENGTH_LONG).show();
		}
		if(mFragment_selected==mFragment_scanner_list)
		{
			if(!mBTadapter.isDiscovering())
			{
				mBTadapter.startDiscovery();
			}
		}
	}
	else if(id == R.id.action_db_add)
	{

	}
	else if(id == R.id.action_db_refresh)
	{
		if(mFragment_selected==mFragment_item_inquery)
		{
			mFragment_item_inquery.dataRefresh();
		}
		else if(mFragment_selected==mFragment_data_manager)
		{
			mFragment_data_manager.LoadFileList();
		}
	}
	else if(id == R.id.action_discover)
	{
		if(mFragment_selected==mFragment_scanner_list)
		{
			mFragment_scanner_list.discovery_start();
		}
	}
	else if(id == R.id.action_inven_start)
	{
		if(mFragment_selected==mFragment_item_location)
		{
			mSwing.swing_set_inventory_mode(SwingAPI.InventoryMode.INVENTORY_NORMAL);
			mSwing.swing_readStart();
		}
	}
	else if(id == R.id.action_inven_stop)
	{
		if(mFragment_selected==mFragment_item_location)
		{
			mSwing.swing_readStop();

		}
	}
	else if(id == R.id.action_inven_clear)
	{
		if(mFragment_selected==mFragment_item_location)
		{
			mFragment_item_location.ClearTotalItem();
		}
	}
	else if(id == R.id.action_save)
	{
		// Saving on the setting screen stores FragmentSetting.selectItem as the FRAGMENT value,
		// which onCreate reads as the next launch's start screen; on the location screen the save
		// is handed to chkSaveType.
		if(mFragment_selected==mFragment_setting)
		{
			Util.saveSetting(getApplicationContext(), FRAGMENT, String.valueOf(FragmentSetting.selectItem));
		}
		else if(mFragment_selected==mFragment_item_location)
		{
			mFragment_item_location.chkSaveType();
		}
	}
	else if(id == R.id.action_write)
	{
		if(mFragment_selected==mFragment_tag_write)
		{
			mFragment_tag_write.tagWrite();
		}
	}
	else if(id == R.id.action_excel)
	{
		if(mFragment_selected==mFragment_item_inquery)
		{
			mFragment_item_inquery.fileSave();
		}
	}
	else
	{
		// Ids not matched above go to the framework; matched ones return true even when the
		// current screen ignores them.
		bRet = super.onOptionsItemSelected(item);
	}

	return bRet;
}

/**
 * Applies the saved report mode to the reader, then returns the fragment for a drawer row, adding
 * screen-specific reader settings; rows outside 0 to 6 return null.
 */
private Fragment getSelectedFragmentFromID(int id)
{
	Fragment frag=null;
	Boolean bSet=true;
	//MUST CHECK REPORT MODE IS CORRECT!!!
	String strRet=Util.getSetting(getApplicationContext(), REPORT_MODE);

	// With no saved mode, the reader's current value from swing_getAllTagReport is stored as a
	// decimal string, so later calls read the saved copy.
	if(strRet==null)
	{
		strRet=Integer.toString(mSwing.swing_getAllTagReport());
		Util.saveSetting(getApplicationContext(), REPORT_MODE, strRet);
	}

	if("0".equalsIgnoreCase(strRet.trim()))
		bSet=false;
	mSwing.swing_setAllTagReport(bSet);
	switch(id)
	{
	case 0:
		frag=mFragment_scanner_list;
		break;
	case 1:
		frag=mFragment_scanner_setting;
		break;
	// Item location overrides the saved mode and always turns all-tag reporting on.
	case 2:
		frag=mFragment_item_location;
		mSwing.swing_setAllTagReport(true);
		break;
	case 3:
		frag=mFragment_item_inquery;
		break;
	// Tag write reads RF_POWER, with null or empty meaning 0, selects that index in value_rfpower
	// and sends the same number to the reader. For example, a saved "5" selects entry 5 and calls
	// swing_setPower(5).
	case 4:
		frag=mFragment_tag_write;
		int rf_power_value=0;
		String rf_power=Util.getSetting(getApplicationContext(), RF_POWER);
		if(rf_power!=null&&!rf_power.equalsIgnoreCase(""))
		{
			rf_power_value=Integer.parseInt(rf_power);
		}
		mFragment_tag_write.value_rfpower.setSelection(rf_power_value);
		mSwing.swing_setPower(rf_power_value);
		break;
	case 5:
		frag=mFragment_data_manager;
		break;
	case 6:
		frag=mFragment_setting;
		break;
	default :
	}
	return frag;
}

/** Swaps Fragment *****/
private void selectItem(int position) {
	// Relies on getSelectedFragmentFromID returning non-null, which holds for drawer rows 0 to 6;
	// the transaction runs only when the target is not already visible.
	mFragment_selected=getSelectedFragmentFromID(position);
	if(!mFragment_selected.isVisible())
	{
		FragmentTransaction t=getFragmentManager().beginTransaction();
		t.hide(mFragment_scanner_setting);
		t.hide(mFragment_scanner_list);
		t.hide(mFragment_item_location);
		t.hide(mFragment_item_inquery);
		t.hide(mFragment_tag_write);
		t.hide(mFragment_data_manager);
		t.hide(mFragment_setting);
		t.show(mFragment_selected);
		t.commit();
	}
	// Any running inventory is stopped on every drawer pick, even when the same screen is picked
	// again.
	if(mSwing.swing_on_inventory())
		mSwing.swing_readStop();
	// Bluetooth state is re-read here, overwriting the onStart value that decides whether exit
	// turns the adapter off. If Bluetooth is off, the enable prompt returns through
	// onActivityResult with request 7001.
	BT_enable_onStart=mBTadapter.isEnabled();
	if (!BT_enable_onStart) {

		Intent BT_turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(BT_turnOn,7001);
	}

	// update selected item and title, then close the drawer
	mDrawerList.setItemChecked(position, true);
	setTitle(mFragmentTitles[position]);
	mDrawerLayout.closeDrawer(mDrawerList);
}

/**
 * Stores the title in mTitle so the drawer toggle can restore it after the drawer closes.
 */
@Override
public void setTitle(CharSequence title) {
	mTitle = title;
	getActionBar().setTitle(mTitle);
}

/**
 * When using the ActionBarDrawerToggle, you must call it during
 * onPostCreate() and onConfigurationChanged()...
 */

@Override
protected void onPostCreate(Bundle savedInstanceState) {
	super.onPostCreate(savedInstanceState);
	// Sync the toggle state after onRestoreInstanceState has occurred.
	mDrawerToggle.syncState();
}

@Override
public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	// Pass any configuration change to the drawer toggls
	mDrawerToggle.onConfigurationChanged(newConfig);
}

/**
 * Clears the setting screen's connected scanner, marks the stored address disconnected in the
 * scanner list, and shows a long toast. mHandler does the same steps for MESSAGE_LOST, with a
 * short toast naming the device.
 */
public void ScannerDisconnectedEventHandler()
{
	mFragment_scanner_setting.setConnected(null);
	mFragment_scanner_list.setDisconnected(mLast_addr);
	Toast.makeText(this, "Scanner is disconnected", Toast.LENGTH_LONG).show();
}

/**
 * Created on the main thread while the activity is constructed, so its default Looper is the main
 * one and the fragment and Toast calls below run on the UI thread. Any exception while handling a
 * message is logged by the final catch and the message is dropped.
 */
@SuppressLint("HandlerLeak")
private final Handler mHandler=new Handler()
{
	// buffer and data are reused by each battery message.
	byte buffer[]=null;
	String data=null;
	@Override
	public void handleMessage(Message msg)
	{
		try
		{

			// The new address is stored with commit, which writes synchronously, so the next
			// onCreate can reconnect to it; the device name for the toasts is then taken from the
			// adapter.
			if(msg.what==MESSAGE_DEVICE_ADDRESS)
			{
				mLast_addr=msg.getData().getString(SCANNER_ADDR);
				SharedPreferences.Editor editor=mPref.edit();
				editor.remove(KEY_LAST_ADDR_STRING);
				editor.putString(KEY_LAST_ADDR_STRING, mLast_addr);
				editor.commit();
				BluetoothDevice scanner=mBTadapter.getRemoteDevice(mLast_addr);
				mConnectedDeviceName=scanner.getName();
				mFragment_scanner_list.setConnectedScanner(mLast_addr);
				mFragment_scanner_setting.setConnected(scanner);
				Toast.makeText(getApplication(),String.format("%s is connected", mConnectedDeviceName), Toast.LENGTH_SHORT).show();
			}
			else if(msg.what==MESSAGE_TOAST)
			{
				Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST),Toast.LENGTH_SHORT).show();
			}
			else if (msg.what==MESSAGE_STATE_CHANGE) {
				Log.i("dsm362", "MESSAGE_STATE_CHANGE: " + msg.arg1);
				// Only arg1 value 0 is acted on, handled like MESSAGE_LOST; other state values are
				// only logged.
				switch (msg.arg1) {
				case 0:
					mFragment_scanner_list.setDisconnected(mLast_addr);
					mFragment_scanner_setting.setConnected(null);
					if(mConnectedDeviceName!=null&&!mConnectedDeviceName.isEmpty())
					{
						Toast.makeText(getApplicationContext(),String.format("%s is disconnected", mConnectedDeviceName),Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
			else if (msg.what==MESSAGE_READ) {
				byte buf[] = (byte[]) msg.obj;
				String readMessage = new String(buf, 0, msg.arg1);
			}
			else if (msg.what == MESSAGE_LOST)
			{
				mFragment_scanner_list.setDisconnected(mLast_addr);
				mFragment_scanner_setting.setConnected(null);
				if(mConnectedDeviceName!=null&&!mConnectedDeviceName.isEmpty())
				{
					Toast.makeText(getApplicationContext(),String.format("%s is disconnected", mConnectedDeviceName),Toast.LENGTH_SHORT).show();
				}
			}
			else if (msg.what == MESSAGE_BATTERY) {
				// The payload is text split on commas, with voltage first and percent second;
				// bytes "a,b" pass "a" and "b". A payload without a comma throws on volt_param[1]
				// and lands in the catch.
				buffer = (byte[]) msg.obj;
				data = new String(buffer);
				String[] volt_param = data.split(",");

				String volt = volt_param[0];
				String percent = volt_param[1];

				mFragment_scanner_setting.ApplyBattery(volt, percent);

			}

			else if (msg.what==MESSAGE_VOLUME) {
				// Setting replies are decoded with the platform default charset and trimmed before
				// they are applied.
				String var_volume = new String((byte[]) msg.obj);
				mFragment_scanner_setting.ApplyVolume(var_volume.trim());
			}

			else if (msg.what==MESSAGE_CONTINUOUS) {
				String var_continue = new String((byte[]) msg.obj);

				mFragment_scanner_setting.ApplyContinuous(var_continue.trim());
			}
			else if (msg.what==MESSAGE_REPORT) {
				String var_report = new String((byte[]) msg.obj);
				mFragment_scanner_setting.ApplyReport(var_report.trim());
				// The reported mode is saved only off the location screen, because that screen
				// forces reporting on and saving there would overwrite the stored mode with that
				// forced value.
				if(mFragment_selected!=mFragment_item_location)
				{
					Util.saveSetting(getApplicationContext(), REPORT_MODE,var_report.trim());
				}
			}
			else if (msg.what==MESSAGE_RFPOWER) {
				String var_rfpower = new String((byte[]) msg.obj);

				mFragment_scanner_setting.ApplyRFpower(var_rfpower.trim());
			}

			else if (msg.what==MESSAGE_THRESHOLD) {
				String var_th = new String((byte[]) msg.obj);

				mFragment_scanner_setting.ApplyThreshold(var_th.trim());
			}

			else if (msg.what==MESSAGE_UNIT) {
				String var_unit = new String((byte[]) msg.obj);

				mFragment_scanner_setting.ApplyUnit(var_unit.trim());
			}
			else if (msg.what == MESSAGE_TAG) {
				// Only the first arg1 bytes of the buffer form the tag text; it goes to the
				// location or tag write screen and is dropped on any other screen.
				byte buf[] = (byte[]) msg.obj;
				String readMessage = new String(buf, 0, msg.arg1);

				if(mFragment_selected==mFragment_item_location)
				{
					mFragment_item_location.TagDataAdd(readMessage);
				}
				else if(mFragment_selected==mFragment_tag_write)
				{
					mFragment_tag_write.AddSingleTag(readMessage);
				}
			}
			else if (msg.what == MESSAGE_CLEAR)
			{
				if(mFragment_selected==mFragment_tag_write)
				{
					mFragment_tag_write.ClearTotalItem();
				}
			}
			else if(msg.what == MESSAGE_FIND)
			{
				byte buf[] = (byte[]) msg.obj;
				String readMessage = new String(buf,0,msg.arg1);
				Log.i("TAG ID",readMessage);
			}
			else if(msg.what == MESSAGE_SEARCH_FINISH)
			{
				if(mFragment_selected==mFragment_item_inquery)
				{
					mFragment_item_inquery.swingSetNormal();
				}
			}
			else if(msg.what == MESSAGE_ERROR)
			{
				// Errors are shown only on the tag write screen, prefixed with "E"; a payload of
				// "12" reaches the screen as "E12".
				if(mFragment_selected==mFragment_tag_write)
				{
					byte buf[] = (byte[]) msg.obj;
					String readMessage = new String(buf,0,msg.arg1);
					mFragment_tag_write.notifyError(String.format("E%s", readMessage));
				}
			}

		}
		catch (Exception e) {
			Log.d("dsm362", "Handler: " + e.getMessage());
		}
	}
};
/**
 * The clicked row position is the same 0 to 6 index used by the title arrays and
 * getSelectedFragmentFromID.
 */
private class DrawerItemClickListener implements ListView.OnItemClickListener {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectItem(position);
	}
}
}
