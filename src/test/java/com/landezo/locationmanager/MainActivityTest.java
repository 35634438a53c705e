/*
 * Drives MainActivity through each screen as a user would, under Robolectric, with SwingAPI as the
 * scanner. A test picks the start screen and whether a last scanner address is saved, starts the
 * app through StartApp.startMain, then moves on with drawer taps and action-bar items. It checks
 * titles, views, toasts, saved settings and the TagItemHelper database. SwingAPI.placeTag supplies
 * tags to read, and SwingAPI.sReader exposes the reader's state. View lookups search only the
 * visible fragment, so they follow the current screen.
 */
package com.landezo.locationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.landezo.locationmanager.common.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Each job of the app, started from MainActivity in its host, with the scanner's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The paired scanner's address, which start also saves as the last address when connected is
	 * true.
	 */
	private static final String SCANNER = "00:11:22:33:44:55";
	/**
	 * Tag UIDs as the scanner reports them; tag write shows the first four hex digits as PC and
	 * the rest as the value to write.
	 */
	private static final String TAG = "3000E28011700000020A1B2C3D4E";
	private static final String OTHER_TAG = "3000E28011700000020A1B2C3D4F";
	private final Context app = RuntimeEnvironment.getApplication();
	private BluetoothAdapter bluetooth;
	private MainActivity activity;

	@Before
	public void pairScanner() {
		// Runs before each test, so each start finds Bluetooth on and one bonded, named device.
		bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setEnabled(true);
		BluetoothDevice scanner = bluetooth.getRemoteDevice(SCANNER);
		shadowOf(scanner).setName("SWINGU 1");
		shadowOf(bluetooth).setBondedDevices(Collections.singleton(scanner));
	}

	/** Starts the app on start-up screen "0".."6" (null: none saved), reconnecting the scanner. */
	private void start(String screen, boolean connected) {
		// With null nothing is saved, and the app opens Setting, as
		// startWithoutSavedScreenShowsSetting checks.
		if (screen != null)
			Util.saveSetting(app, MainActivity.FRAGMENT, screen);
		if (connected)
			app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putString("key_last_addr_string", SCANNER).commit();
		// Uses the same compatibility set-up as StartApp, so location behaves as it does there.
		activity = StartApp.startMain().get();
	}

	private void idle() {
		// Runs the work queued on the main looper, so posted results show before an assertion.
		ShadowLooper.idleMainLooper();
	}

	/** Runs the drawer's slide to its end: the host draws no frames, and a frame moves it. */
	private void settle(DrawerLayout layout) {
		// 60 steps of 16 ms advance about 960 ms, and computeScroll moves the slide because no
		// frame is drawn to call it.
		for (int frame = 0; frame < 60; frame++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			layout.computeScroll();
		}
	}

	/** Opens the drawer and taps an entry, as a user does. */
	private void drawer(int position) {
		DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		layout.openDrawer(Gravity.START);
		settle(layout);
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		// Goes through the list's item-click listener, as a tap does, so MainActivity switches the
		// screen.
		shadowOf(list).performItemClick(position);
		// Settles the slide that follows the pick before the test goes on.
		settle(layout);
	}

	private void action(int id) {
		// Selects the options-menu item as a tap would, then runs what it queued.
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	private View shown() {
		// Screens left on the back stack are not visible, so the first visible fragment is the
		// current screen.
		for (Fragment fragment : activity.getFragmentManager().getFragments()) {
			if (fragment.isVisible())
				return fragment.getView();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T find(int id) {
		// T is taken from the caller's variable, and a wrong type fails at that assignment.
		return (T) shown().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	private void yes() {
		// Confirms the dialog shown last, as the exit and delete prompts need.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void startShowsTheSavedScreen() {
		start("3", false);
		// The drawer has seven entries and checks position 3, so a saved number matches its drawer
		// position.
		assertEquals("Item Inquery", activity.getActionBar().getTitle());
		assertNotNull(shown().findViewById(R.id.spi_order_by));
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		assertEquals(7, drawer.getCount());
		assertEquals(3, drawer.getCheckedItemPosition());
	}

	@Test
	public void startWithoutSavedScreenShowsSetting() {
		start(null, false);
		assertEquals("Setting", activity.getActionBar().getTitle());
		assertNotNull(shown().findViewById(R.id.radiogroup1));
	}

	@Test
	public void startAsksToEnableBluetoothWhenItIsOff() {
		// With Bluetooth off, start asks the system to turn it on through a result request.
		shadowOf(bluetooth).setEnabled(false);
		start("6", false);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
	}

	@Test
	public void startReconnectsTheLastScannerAndListsPairedDevices() {
		// The toast names the paired device, and the list holds its one bonded row.
		start("0", true);
		idle();
		assertEquals("SWINGU 1 is connected", ShadowToast.getTextOfLatestToast());
		ListView list = find(R.id.lv_scanner);
		assertEquals(1, list.getCount());
	}

	@Test
	public void drawerShowsTheScreenWithItsActions() {
		start("6", false);
		// Drawer entry 2 is registration, and its drawer row is built by the adapter at the same
		// position.
		drawer(2);
		assertEquals("Item Registration", activity.getActionBar().getTitle());
		assertNotNull(find(R.id.btn_reg));
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		assertEquals(2, list.getCheckedItemPosition());
		View entry = list.getAdapter().getView(2, null, list);
		assertEquals("Read tags and save items", ((TextView) entry.findViewById(R.id.menu_subtitle)).getText().toString());
		assertEquals(R.drawable.ic_action_save_white,
				shadowOf(((ImageView) entry.findViewById(R.id.menu_icon)).getDrawable()).getCreatedFromResId());
		// The menu follows the screen: inventory start shows here, and the Excel export does not.
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_inven_start).isVisible());
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_excel).isVisible());
	}

	@Test
	public void backReturnsToTheStartScreenThenAsksToExit() {
		// The first back returns to the start screen, and the second opens the exit prompt that
		// yes confirms.
		start("6", false);
		drawer(3);
		activity.onBackPressed();
		idle();
		assertEquals("Setting", activity.getActionBar().getTitle());
		assertNotNull(find(R.id.radiogroup1));
		activity.onBackPressed();
		yes();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void settingSavesTheStartScreenForTheNextStart() {
		start(null, false);
		((RadioButton) find(R.id.radio5)).setChecked(true);
		action(R.id.action_save);
		assertEquals("4", Util.getSetting(app, MainActivity.FRAGMENT));
		// A second activity reads the saved start screen, as a fresh launch would.
		activity = StartApp.startMain().get();
		assertEquals("Tag Write", activity.getActionBar().getTitle());
		assertNotNull(find(R.id.btn_write));
	}

	private boolean marked(ListView list, int row) {
		// A row counts as marked when its icon view holds a drawable, and icon 0 leaves none.
		return ((ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.menu_icon)).getDrawable() != null;
	}

	@Test
	public void scannerListConnectsTheTappedDeviceAndMarksIt() {
		start("0", false);
		// Delivered through the broadcast the fragment listens for, the found device is appended
		// after the bonded one as row 1.
		action(R.id.action_discover);
		BluetoothDevice found = bluetooth.getRemoteDevice("66:77:88:99:AA:BB");
		shadowOf(found).setName("SWINGH 2");
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		idle();
		ListView list = find(R.id.lv_scanner);
		assertEquals(2, list.getCount());
		assertFalse(marked(list, 1));
		// Row 1 is mDevices index 1, the found device, and connecting it moves the mark there.
		shadowOf(list).performItemClick(1);
		idle();
		assertEquals("SWINGH 2 is connected", ShadowToast.getTextOfLatestToast());
		assertTrue(marked(list, 1));
		assertFalse(marked(list, 0));
		// Drawer entry 1, scanner setting, shows the connected address.
		drawer(1);
		assertEquals("66:77:88:99:AA:BB", text(R.id.macConnectedDevice));
		// Back to the list, then exit: it stops the scanner, whose disconnect clears the mark.
		activity.onBackPressed();
		idle();
		activity.onBackPressed();
		yes();
		assertEquals("SWINGH 2 is disconnected", ShadowToast.getTextOfLatestToast());
		// The disconnect also clears the mark in the same list.
		assertFalse(marked(list, 1));
	}

	@Test
	public void scannerSettingShowsTheReaderAndSendsChanges() {
		start("1", true);
		idle();
		assertEquals("SWINGU 1", text(R.id.idConnectedDevice));
		assertEquals(SCANNER, text(R.id.macConnectedDevice));
		// These values come from the reader on connect: volume position 2, RF power and threshold
		// 25, down unit 3, report off and continuous on.
		assertEquals("3.9 Volts, 75%", text(R.id.tvvBattery));
		assertEquals(R.drawable.swing_u, shadowOf(((ImageView) find(R.id.imageConnectedDevice)).getDrawable()).getCreatedFromResId());
		assertEquals(2, ((Spinner) find(R.id.spinner_device_volume)).getSelectedItemPosition());
		assertEquals("25", ((Spinner) find(R.id.spinner_rf_power)).getSelectedItem());
		assertEquals("25", ((Spinner) find(R.id.spinner_rf_th)).getSelectedItem());
		assertEquals("3", ((Spinner) find(R.id.spinner_down_unit)).getSelectedItem());
		WidgetSlideButton report = find(R.id.slideButtonReport);
		WidgetSlideButton continuous = find(R.id.slideButtonContinuous);
		assertFalse(report.isChecked());
		assertTrue(continuous.isChecked());

		// performClick runs toggle, the path that reaches the listener, and spinner changes reach
		// the reader after the looper runs.
		report.performClick();
		continuous.performClick();
		((Spinner) find(R.id.spinner_device_volume)).setSelection(1);
		((Spinner) find(R.id.spinner_rf_th)).setSelection(10);
		idle();
		SwingAPI reader = SwingAPI.sReader;
		assertFalse(reader.mContinuous);
		// The threshold position is not the value sent: position 10 gives 20, while volume
		// position 1 gives 1.
		assertEquals(1, reader.g_volume);
		assertEquals(20, reader.mThreshold);

		// The Report choice survives other screens; item registration turns all-tag report on while it shows.
		drawer(3);
		// Report off is saved as "0" and inquiry keeps all-tag report 0. Registration sets 1 while
		// it shows, and scanner setting restores 0.
		assertEquals(0, reader.swing_getAllTagReport());
		assertEquals("0", Util.getSetting(app, MainActivity.REPORT_MODE));
		drawer(2);
		assertEquals(1, reader.swing_getAllTagReport());
		drawer(1);
		assertEquals(0, reader.swing_getAllTagReport());
		assertTrue(report.isChecked());
		// Turning report on saves "1", and screen 5 keeps all-tag report at 1.
		report.performClick();
		idle();
		drawer(5);
		assertEquals(1, reader.swing_getAllTagReport());
		assertEquals("1", Util.getSetting(app, MainActivity.REPORT_MODE));
	}

	@Test
	public void itemRegistrationListsReadTagsAndSavesTheItem() {
		start("2", true);
		idle();
		// Tags placed before the clear are read again when inventory starts, giving one group with
		// both, OTHER_TAG first.
		SwingAPI.placeTag(TAG);
		SwingAPI.placeTag(OTHER_TAG);
		idle();
		action(R.id.action_inven_clear);
		ExpandableListView list = find(R.id.ScannedItemListView);
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		action(R.id.action_inven_start);
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(OTHER_TAG, ((ClassFacilities) list.getExpandableListAdapter().getChild(0, 0)).getUID());
		list.expandGroup(0);
		// With group 0 expanded, flat position 0 is the group row, so 2 is the second child, TAG,
		// which fills the UID field.
		list.performItemClick(null, 2, 0);
		assertEquals(TAG, text(R.id.ed_uid));

		((TextView) find(R.id.ed_name)).setText("Drill");
		((TextView) find(R.id.ed_loc_x)).setText("A");
		// As on a device with only GPS on and no fix yet.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5665);
		fix.setLongitude(126.978);
		// The fix reaches the screen's listener and shows as text in the latitude field.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		assertEquals("37.5665", text(R.id.ed_loc_lat));
		// Both btn_reg and action_save run with the same UID, and the stored item holds the last
		// name with the kept X and the fix's longitude.
		find(R.id.btn_reg).performClick();
		((TextView) find(R.id.ed_name)).setText("Hammer");
		action(R.id.action_save);
		ClassFacilities saved = new TagItemHelper(app).getFacilities(TAG);
		assertEquals("Hammer", saved.getName());
		assertEquals("A", saved.getLocX());
		assertEquals("126.978", saved.getLng());
	}

	@Test
	public void itemRegistrationSaveWithoutReadTagShowsAToast() {
		start("2", false);
		((TextView) find(R.id.ed_uid)).setText(TAG);
		find(R.id.btn_reg).performClick();
		assertEquals("Read the tag first", ShadowToast.getTextOfLatestToast());
		assertNull(new TagItemHelper(app).getFacilities(TAG));
	}

	@Test
	public void itemRegistrationStartsWithLocationOff() {
		// The registration screen must still open with location services off.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		start("2", false);
		assertEquals("Item Registration", activity.getActionBar().getTitle());
		assertNotNull(find(R.id.btn_reg));
	}

	private void saveItems() {
		TagItemHelper db = new TagItemHelper(app);
		// Only TAG has coordinates; the others have none, as null and as empty strings.
		db.addFacilities(TAG, "Drill", "A", "1", "", "37.5665", "126.978");
		db.addFacilities(OTHER_TAG, "Anvil", "B", "1", "", null, null);
		db.addFacilities("3000E28011700000020A1B2C3D50", "Chisel", "A", "2", "", "", "");
	}

	private ExpandableListView shownItems() {
		ExpandableListView list = find(R.id.ScannedItemListView);
		list.expandGroup(0);
		idle();
		return list;
	}

	/** The shown row of the item at position, below the group's row. */
	private View row(ExpandableListView list, int position) {
		// Children follow the group row at index 0, so item n is view n+1 while all rows fit on
		// screen.
		return list.getChildAt(1 + position);
	}

	private String uid(ExpandableListView list, int position) {
		return ((ClassFacilities) list.getExpandableListAdapter().getChild(0, position)).getUID();
	}

	@Test
	public void inqueryFiltersSortsAndRemovesItems() {
		saveItems();
		start("3", false);
		ExpandableListView list = shownItems();
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
		Spinner x = find(R.id.spi_loc_x);
		// The X spinner holds one entry plus each distinct X, and position 1, A, leaves Drill and
		// Chisel.
		assertEquals("A", x.getItemAtPosition(1));
		x.setSelection(1);
		idle();
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		((Spinner) find(R.id.spi_order_by)).setSelection(2);
		find(R.id.ib_desc).performClick();
		assertEquals("Drill", ((ClassFacilities) list.getExpandableListAdapter().getChild(0, 0)).getName());
		find(R.id.ib_asc).performClick();
		assertEquals("Chisel", ((ClassFacilities) list.getExpandableListAdapter().getChild(0, 0)).getName());

		new TagItemHelper(app).addFacilities("3000E28011700000020A1B2C3D51", "Saw", "C", "", "", "", "");
		// Refresh reloads the spinner, and the new X, C, raises its count to 4.
		action(R.id.action_db_refresh);
		assertEquals(4, x.getCount());
		idle();
		String first = uid(list, 0);
		// A long press asks to delete, and yes removes that UID, taking the list from 4 items to
		// 3.
		row(list, 0).performLongClick();
		yes();
		assertNull(new TagItemHelper(app).getFacilities(first));
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void inqueryLocationIconOpensTheMapOrToasts() {
		saveItems();
		start("3", false);
		ExpandableListView list = shownItems();
		// The row order is not fixed here, so the test finds which of the first two rows is Drill.
		int drill = uid(list, 0).equals(TAG) ? 0 : 1;
		row(list, 1 - drill).findViewById(R.id.facilities_location).performClick();
		assertEquals("This item has no location", ShadowToast.getTextOfLatestToast());
		row(list, drill).findViewById(R.id.facilities_location).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		LocationLayout layout = Robolectric.buildActivity(LocationLayout.class, map).setup().get();
		String shown = ((TextView) layout.findViewById(R.id.fragment1)).getText().toString();
		// The map screen is built from the started intent and shows marker and camera at the
		// item's coordinates, zoom 16.
		assertTrue(shown, shown.contains("Marker: 37.5665, 126.978"));
		assertTrue(shown, shown.endsWith("Camera: 37.5665, 126.978 zoom 16.0"));
	}

	@Test
	public void inquerySearchFindsTheTagThenSetsTheScannerBack() {
		saveItems();
		start("3", true);
		idle();
		SwingAPI.placeTag(TAG);
		ExpandableListView list = shownItems();
		int drill = uid(list, 0).equals(TAG) ? 0 : 1;
		row(list, drill).findViewById(R.id.facilities_search).performClick();
		// Search switches the reader to single-tag search, and the queued work returns it to
		// normal inventory with attenuation 0.
		assertEquals(SwingAPI.InventoryMode.SEARCH_SINGLE, SwingAPI.sReader.mMode);
		idle();
		assertEquals(SwingAPI.InventoryMode.INVENTORY_NORMAL, SwingAPI.sReader.mMode);
		assertEquals(0, SwingAPI.sReader.g_rf_atten);
	}

	@Test
	public void exportWritesTheItemsAndImportReadsThemBack() throws Exception {
		saveItems();
		start("3", false);
		// The export name is twelve digits plus .xls, and it is the folder's only file at this
		// point.
		action(R.id.action_excel);
		assertEquals("Items exported", ShadowToast.getTextOfLatestToast());
		String[] names = new File(Util.STRSAVEPATH).list();
		assertEquals(1, names.length);
		assertTrue(names[0], names[0].matches("\\d{12}\\.xls"));

		// Rename an item in the file, as a user would in Excel.
		File file = new File(Util.STRSAVEPATH, names[0]);
		Workbook exported = Workbook.getWorkbook(file);
		WritableWorkbook edited = Workbook.createWorkbook(file, exported);
		WritableSheet sheet = edited.getSheet(0);
		// A header plus three items gives 4 rows, and column 2 is NAME, as Util.getData writes it.
		assertEquals(4, sheet.getRows());
		int row = sheet.findCell(TAG).getRow();
		assertEquals("Drill", sheet.getCell(2, row).getContents());
		sheet.addCell(new Label(2, row, "Big drill"));
		edited.write();
		edited.close();
		exported.close();
		// Ends in .xls but holds no sheet, so importing it must fail.
		Files.write(new File(Util.STRSAVEPATH, "notes.xls").toPath(), "not a sheet".getBytes());

		drawer(5);
		action(R.id.action_db_refresh);
		Spinner files = find(R.id.spi_file_dir);
		// The spinner's file order is not fixed, so the test looks for notes.xls.
		int notes = files.getItemAtPosition(0).equals("notes.xls") ? 0 : 1;
		files.setSelection(notes);
		find(R.id.iv_import).performClick();
		assertEquals("The file could not be imported", ShadowToast.getTextOfLatestToast());
		files.setSelection(1 - notes);
		assertEquals(names[0], files.getSelectedItem());
		find(R.id.iv_import).performClick();
		assertEquals("Items imported", ShadowToast.getTextOfLatestToast());
		ClassFacilities imported = new TagItemHelper(app).getFacilities(TAG);
		// The import takes each column from the file, so the edited name and the exported latitude
		// both come back.
		assertEquals("Big drill", imported.getName());
		assertEquals("37.5665", imported.getLat());
		assertEquals("Anvil", new TagItemHelper(app).getFacilities(OTHER_TAG).getName());
	}

	@Test
	public void tagWriteWritesTheEpcAndSavesTheItem() {
		start("4", true);
		idle();
		SwingAPI.placeTag(TAG);
		idle();
		// The read tag splits into four hex digits of PC and 24 of value.
		assertEquals("3000", text(R.id.edPcValue));
		assertEquals(TAG.substring(4), text(R.id.edWriteValue));
		// Same 24-digit length as the shown value. After the write, auto-increase adds one, so E0
		// becomes e1, shown in lower case.
		String epc = "0028011700000020A1B2C3E0";
		((TextView) find(R.id.edWriteValue)).setText(epc);
		((TextView) find(R.id.ed_name)).setText("Drill");
		((TextView) find(R.id.ed_loc_x)).setText("A");
		((CheckBox) find(R.id.chk_auto_increase)).setChecked(true);
		find(R.id.btn_write).performClick();
		idle();
		assertEquals("Memory access success", text(R.id.edResultValue));
		assertEquals("0028011700000020a1b2c3e1", text(R.id.edWriteValue));
		// The item is saved under PC plus the written value, which the next inventory reads as its
		// UID.
		assertEquals("Drill", new TagItemHelper(app).getFacilities("3000" + epc).getName());

		drawer(2);
		action(R.id.action_inven_start);
		ExpandableListView list = find(R.id.ScannedItemListView);
		assertEquals("3000" + epc, uid(list, 0));
	}

	@Test
	public void tagWriteRejectsBadInputAndShowsTheScannerError() {
		start("4", true);
		idle();
		TextView words = find(R.id.edlength);
		TextView value = find(R.id.edWriteValue);
		// Checks run in order: a zero or empty word length, non-hex data, data length against
		// words (6 words need 24 hex digits), then an empty offset.
		words.setText("0");
		find(R.id.btn_write).performClick();
		assertEquals("Error: word length is 0", text(R.id.edResultValue));
		words.setText("6");
		value.setText("E28011700000020A1B2C3EXY");
		find(R.id.btn_write).performClick();
		assertEquals("Error: Input datas need Hex-code checking.", text(R.id.edResultValue));
		words.setText("");
		find(R.id.btn_write).performClick();
		assertEquals("Error: word length is 0", text(R.id.edResultValue));
		words.setText("6");
		value.setText("E280");
		find(R.id.btn_write).performClick();
		assertEquals("Error: Data length is not equal to Block count", text(R.id.edResultValue));
		value.setText("E28011700000020A1B2C3E00");
		TextView offset = find(R.id.edoffset);
		offset.setText("");
		find(R.id.btn_write).performClick();
		assertEquals("Error: offset is empty", text(R.id.edResultValue));
		offset.setText("2");
		find(R.id.btn_write).performClick();
		idle();
		assertEquals("Error : No tag in the field", text(R.id.edResultValue));
		// Input that passes the checks reaches the scanner, which finds no tag, and nothing is
		// stored.
		assertNull(new TagItemHelper(app).getFacilities("E28011700000020A1B2C3E00"));
	}

	@Test
	public void tagWriteSendsAndSavesTheRfPowerThatTheDrawerRestores() {
		start("4", true);
		idle();
		((Spinner) find(R.id.spinner_rf_power)).setSelection(3);
		idle();
		assertEquals(3, SwingAPI.sReader.g_rf_atten);
		assertEquals("3", Util.getSetting(app, MainActivity.RF_POWER));
		Util.saveSetting(app, MainActivity.RF_POWER, "7");
		drawer(2);
		action(R.id.action_inven_start);
		// Opening tag write stops the running inventory, then selects and sends the saved 7.
		assertTrue(SwingAPI.sReader.on_inventory);
		drawer(4);
		assertFalse(SwingAPI.sReader.on_inventory);
		assertEquals(7, ((Spinner) find(R.id.spinner_rf_power)).getSelectedItemPosition());
		assertEquals(7, SwingAPI.sReader.g_rf_atten);
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenHidesTheSaveButton() {
		start("2", false);
		assertEquals(View.GONE, find(R.id.btn_reg).getVisibility());
	}

	@Test
	public void rowAdaptersShowTheirItems() {
		ListView list = new ListView(app);
		// The adapters are built without the activity, and the facilities row shows its location
		// icon even with null coordinates.
		View row = new AdapterItem(app, new ArrayList<ClassItem>(Collections.singletonList(
				new ClassItem(R.drawable.ic_action_new, TAG, "Tools", "Drill", 3)))).getView(0, null, list);
		assertEquals("Tools", ((TextView) row.findViewById(R.id.db_item_category)).getText().toString());
		assertEquals("Drill", ((TextView) row.findViewById(R.id.db_item_name)).getText().toString());
		assertEquals(TAG, ((TextView) row.findViewById(R.id.db_item_uid)).getText().toString());
		assertEquals("3", ((TextView) row.findViewById(R.id.db_item_count)).getText().toString());
		row = new AdapterFacilities(app, new ArrayList<ClassFacilities>(Collections.singletonList(
				new ClassFacilities(R.drawable.ic_action_save, TAG, "Drill", "A", "1", "", null, null)))).getView(0, null, list);
		assertEquals(TAG, ((TextView) row.findViewById(R.id.facilities_uid)).getText().toString());
		assertEquals("Drill", ((TextView) row.findViewById(R.id.facilities_name)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.facilities_location)).getDrawable());
	}
}
