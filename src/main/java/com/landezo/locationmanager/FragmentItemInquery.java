/*
 * Lists stored tag items in an expandable list, filtered by three location spinners and optionally
 * sorted by a chosen column, and can export the same filtered rows to an .xls file. onCreateView
 * wires the views, fills the location spinners from TagItemHelper, builds the sort choices and
 * loads the list through TagDataAdd. Spinner selections and the asc/desc buttons rebuild the SQL
 * filter and ORDER BY fragments, then reload. The inner adapter draws facilitiesList as category
 * groups, and each item row offers removal, a map view and a tag search through SwingAPI. setSwing
 * must be called before any search or swingSetNormal, because both use mSwing without a null
 * check.
 */
package com.landezo.locationmanager;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.landezo.locationmanager.common.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FragmentItemInquery extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	public static final String ARG_TAP_NUMBER = "tap_number";

	/**
	 * Set from outside through setDBHelper, or created on demand by the LoadItemLoc methods when
	 * still null.
	 */
	private TagItemHelper mDB=null;
	private SwingAPI mSwing=null;
	
	private Spinner spi_x;
	private Spinner spi_y;
	private Spinner spi_z;
	/**
	 * Holds the column choices built by LoadSort. It has no selection listener, so picking a
	 * column alone does not reload the list; the choice takes effect only when the asc or desc
	 * button is pressed.
	 */
	private Spinner spi_sort;
	private ImageButton ib_asc;
	private ImageButton ib_desc;

	/**
	 * Screen size class from Util.getDisplaySize, compared in getChildView against the
	 * Configuration large and xlarge constants.
	 */
	int deviceType;
	
	private TextView tv_x;
	private TextView tv_y;
	private TextView tv_z;
	
	private ExpandableListView mListView;
	private itemAdapter mAdapter;
	
	private Button button_save;
	
	/**
	 * Trailing " ORDER BY ..." fragment passed to getItemByLoc, or null for no ordering. It
	 * persists across reloads, so later location filter changes keep the last chosen order.
	 */
	private String strSort=null;

	public FragmentItemInquery(){
		
	}
	
	/**
	 * Shared with itemAdapter, which maps group positions straight to indexes of this list.
	 * TagDataAdd only fills the "Item List" category.
	 */
	public ArrayList<ClassFacilitiesList> facilitiesList;
	

	/**
	 * Returning false leaves child clicks unhandled here; rows react through the listeners set in
	 * getChildView.
	 */
	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			return false;
		}
	};
	
	/**
	 * TagDataAdd posts this through runOnUiThread. When the caller is already on the UI thread,
	 * the runnable runs at once.
	 */
	private Runnable updateListTable = new Runnable() {
	
		public void run() {

			// the arraylist has changed, with this, the adapter knows that it
			// should update
			// update the adapter again and update the dataview via its own
			// methods
			mAdapter.notifyDataSetChanged();
		}
	};


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so strSort, mDB and mSwing survive.
		// onCreateView still rebuilds the views and a fresh facilitiesList.
		setRetainInstance(true);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_item_inquery,
					container, false);

			deviceType = Util.getDisplaySize(getActivity());

			spi_x = (Spinner)rootView.findViewById(R.id.spi_loc_x);
			spi_y = (Spinner)rootView.findViewById(R.id.spi_loc_y);
			spi_z = (Spinner)rootView.findViewById(R.id.spi_loc_z);
			spi_sort= (Spinner)rootView.findViewById(R.id.spi_order_by);
			ib_asc = (ImageButton)rootView.findViewById(R.id.ib_asc);
			ib_desc = (ImageButton)rootView.findViewById(R.id.ib_desc);
			
			ib_asc.setOnClickListener(this);
			ib_desc.setOnClickListener(this);
			
			spi_x.setOnItemSelectedListener(this);
			spi_y.setOnItemSelectedListener(this);
			spi_z.setOnItemSelectedListener(this);
			
			tv_x = (TextView)rootView.findViewById(R.id.tv_loc_x);
			tv_y = (TextView)rootView.findViewById(R.id.tv_loc_y);
			tv_z = (TextView)rootView.findViewById(R.id.tv_loc_z);
			
			button_save = (Button)rootView.findViewById(R.id.btn_inquery);
			button_save.setOnClickListener(this);
			button_save.setVisibility(View.GONE);

			facilitiesList = new ArrayList<ClassFacilitiesList>();
			mAdapter = new itemAdapter();
			mListView = (ExpandableListView) rootView.findViewById(R.id.ScannedItemListView);

			mListView.setAdapter(mAdapter);
			mListView.setGroupIndicator(null);
			mListView.setOnChildClickListener(onChildClickListener);
			
			// The location spinners are filled before TagDataAdd because it reads their selected
			// positions. LoadItemLocX also creates mDB if setDBHelper was not called.
			LoadItemLocX();
			LoadItemLocY();
			LoadItemLocZ();
			
			// Creates the "Item List" category on first use and fills it from the database with no
			// filter or sort applied yet.
			TagDataAdd();
			LoadSort();
					
			return rootView;
	}	
	
	/**
	 * Replaces all three spinner adapters with fresh location values from the database, for
	 * example after an item is removed.
	 */
	public void dataRefresh(){
		LoadItemLocX();
		LoadItemLocY();
		LoadItemLocZ();
	}
	
	/**
	 * Each LoadItemLoc method follows the same pattern with its own axis query. An SQLiteException
	 * is only logged, so the spinner keeps its previous adapter.
	 */
	public void LoadItemLocX() {
		try {
			
			if(mDB==null){
				mDB=new TagItemHelper(getActivity());
			}
			String[] locations = mDB.getLocationX();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
					 android.R.layout.simple_spinner_item, locations);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
			spi_x.setAdapter(adapter);
		} catch (SQLiteException e) {
			Log.e("dsm362", e.getMessage());
		}		
	}
	
	public void LoadItemLocY() {
		try {
			if(mDB==null){
				mDB=new TagItemHelper(getActivity());
			}
			String[] locations = mDB.getLocationY();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
					 android.R.layout.simple_spinner_item, locations);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
			spi_y.setAdapter(adapter);

		} catch (SQLiteException e) {
			Log.e("dsm362", e.getMessage());
		}		
	}
	
	public void LoadItemLocZ() {
		try {
			if(mDB==null){
				mDB=new TagItemHelper(getActivity());
			}
			String[] locations = mDB.getLocationZ();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
					 android.R.layout.simple_spinner_item, locations);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
			spi_z.setAdapter(adapter);

		} catch (SQLiteException e) {
			Log.e("dsm362", e.getMessage());
		}		
	}
	
	/**
	 * Builds six sort choices whose positions match the cases in selectSort: 0 blank (no sort), 1
	 * UID, 2 name, 3 X, 4 Y, 5 Z.
	 */
	public void LoadSort() {
		try {
			String strBlank="";
			String strUid=getString(R.string.tv_title_uid);
			String strName=getString(R.string.tv_title_name);
			String strX=getString(R.string.tv_title_loc_x);
			String strY=getString(R.string.tv_title_loc_y);
			String strZ=getString(R.string.tv_title_loc_z);
			
			String[] columns = new String[6]; 
			
			for(int i=0; i<columns.length; i++) {
				switch(i) {
				case 0:
					columns[i]=strBlank;
					break;
				case 1:
					columns[i]=strUid;
					break;
				case 2:
					columns[i]=strName;
					break;
				case 3:
					columns[i]=strX;
					break;
				case 4:
					columns[i]=strY;
					break;
				case 5:
					columns[i]=strZ;
					break;
				}
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
					 android.R.layout.simple_spinner_item, columns);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
			spi_sort.setAdapter(adapter);

		} catch (SQLiteException e) {
			Log.e("dsm362", e.getMessage());
		}		
	}
	
	/**
	 * Stops an inventory read in progress, waits 500 ms, then switches the reader to normal
	 * inventory mode and calls swing_setPower with 0. The sleep blocks the calling thread.
	 */
	public void swingSetNormal() {
		
		if(mSwing.on_inventory){
			mSwing.swing_readStop();
		}		
		
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mSwing.swing_set_inventory_mode(SwingAPI.InventoryMode.INVENTORY_NORMAL);		
		mSwing.swing_setPower(0);		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_inquery) {
			fileSave();
		} else if(v.getId()==R.id.ib_asc) {
			selectSort("asc");
		} else if(v.getId()==R.id.ib_desc) {
			selectSort("desc");
		}
	}
	
	/**
	 * Turns the sort spinner position and direction into an ORDER BY fragment, then reloads. For
	 * example, position 3 with "desc" gives " ORDER BY [LOCX] desc". Position 0 clears the
	 * ordering.
	 */
	private void selectSort(String strCondition) {
		if(spi_sort!=null && spi_sort.getSelectedItemPosition()>0) {	
			strSort=" ORDER BY ";
			switch(spi_sort.getSelectedItemPosition()) {
				case 1:
					strSort+="[UID] "+strCondition;
					break;
				case 2:
					strSort+="[NAME] "+strCondition;
					break;
				case 3:
					strSort+="[LOCX] "+strCondition;
					break;				
				case 4:
					strSort+="[LOCY] "+strCondition;
					break;
				case 5:
					strSort+="[LOCZ] "+strCondition;
					break;								
				default:
					strSort=null;
					break;
			}
		} else {
			strSort=null;
		}
		
		TagDataAdd();
	}

	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		TagDataAdd();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public void setDBHelper(TagItemHelper dbh) {
		this.mDB = dbh;
	}	
	
	/**
	 * Must be called before BeginSearch or swingSetNormal, which use mSwing directly.
	 */
	public void setSwing(SwingAPI api) {
		this.mSwing = api;
	}
	
	/**
	 * Registers the UID as search target 1, switches to single-target search mode and starts
	 * reading. The order matters, because the target and mode are set before the read begins.
	 */
	public void BeginSearch(String strUid) {
		mSwing.swing_set_add_search_target(1, strUid);
		mSwing.swing_set_inventory_mode(SwingAPI.InventoryMode.SEARCH_SINGLE);
		mSwing.swing_readStart();
	}
	
	/**
	 * Builds the same location filter as TagDataAdd, applies the stored strSort, and writes the
	 * matching rows to an .xls file under Util.STRSAVEPATH. The file name is the current time
	 * formatted as yyyyMMddHHmm. It is reached only through btn_inquery, which onCreateView hides.
	 */
	public void fileSave() {
		String strFilter="";
		// single quotes are doubled so location values stay inside the SQL literal
		if(spi_x.getSelectedItemPosition()>0) {
			strFilter +=" AND [LOCX] = '"+spi_x.getSelectedItem().toString().replace("'", "''")+"'";
		} 
		if(spi_y.getSelectedItemPosition()>0) {
			strFilter +=" AND [LOCY] = '"+spi_y.getSelectedItem().toString().replace("'", "''")+"'";
		}
		if(spi_z.getSelectedItemPosition()>0) {
			strFilter +=" AND [LOCZ] = '"+spi_z.getSelectedItem().toString().replace("'", "''")+"'";
		}
		if(strFilter.isEmpty()) {
			strFilter=null;
		}
		// A null filter is passed when no location is chosen.
		ArrayList<ClassFacilities> items = mDB.getItemByLoc(strFilter, strSort);
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
		String today = formatter.format(Calendar.getInstance().getTime());
		
		String strFileName=today+".xls";
		
		Util.excelWrite( getActivity().getApplicationContext(), Util.STRSAVEPATH+"/"+strFileName, Util.getData(items));
	}
	
	/**
	 * Ensures the "Item List" category exists and looks up its index. It queries with the current
	 * filters and strSort, then clears every category and appends the query results before
	 * redrawing.
	 */
	public void TagDataAdd() {
		addCategory("Item List");
		int cat_id = findCategoryID("Item List"); // items category list id

		
		String strFilter="";
		// single quotes are doubled so location values stay inside the SQL literal
		if(spi_x.getSelectedItemPosition()>0) {
			strFilter +=" AND [LOCX] = '"+spi_x.getSelectedItem().toString().replace("'", "''")+"'";
		} 
		if(spi_y.getSelectedItemPosition()>0) {
			strFilter +=" AND [LOCY] = '"+spi_y.getSelectedItem().toString().replace("'", "''")+"'";
		}
		if(spi_z.getSelectedItemPosition()>0) {
			strFilter +=" AND [LOCZ] = '"+spi_z.getSelectedItem().toString().replace("'", "''")+"'";
		}
		// With no location chosen, null is passed.
		if(strFilter.isEmpty()) {
			strFilter=null;
		}
		
		// The query runs and the category list is fetched before mAdapter.clear(), which empties
		// the item lists of every category.
		ArrayList<ClassFacilities> itemsDB = mDB.getItemByLoc(strFilter, strSort);
		ArrayList<ClassFacilities> items = facilitiesList.get(cat_id).getItems();
					
		mAdapter.clear();
		for(ClassFacilities item : itemsDB){
			items.add(item);
		}
		getActivity().runOnUiThread(updateListTable);
	}
	
	/**
	 * Linear search by exact name. Returns the first matching index, or -1 when none matches.
	 */
	private int findCategoryID(String name) {
		int result = -1;

		for (int i = 0; i < facilitiesList.size(); i++) {
			if (facilitiesList.get(i).getName().equals(name)) {
				result = i;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Adds a category only when its name is absent, so repeated calls from TagDataAdd do not
	 * create duplicate groups.
	 */
	private void addCategory(String name) {
		int id = findCategoryID(name);

		if (id < 0) {
			ClassFacilitiesList cat = new ClassFacilitiesList(0, name);
			facilitiesList.add(cat);
		}
	}

	
	public class itemAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;

		/**
		 * Sums item counts over all groups except one named "UNREGISTERED". With only "Item List"
		 * present, it equals that group's count.
		 */
		public int getTotalCount() {
			int total = 0;
			for (int i = 0; i < facilitiesList.size(); i++) {
				if (!facilitiesList.get(i).getName().equals("UNREGISTERED")) {
					total += facilitiesList.get(i).getItemsCount();
				}
			}
			return total;
		}

		itemAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		/**
		 * Empties every group's items while keeping the groups, then notifies the list view.
		 */
		public void clear() {
			for (int i = 0; i < facilitiesList.size(); i++) {
				facilitiesList.get(i).getItems().clear();
			}
			notifyDataSetChanged();

		}

		public Object getChild(int groupPosition, int childPosition) {
			return facilitiesList.get(groupPosition).getItems()
					.get(childPosition);
		}

		/**
		 * IDs are plain positions, reported as stable through hasStableIds.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getGroupCount() {
			return facilitiesList.size();
		}

		public int getChildrenCount(int groupPosition) {
			return facilitiesList.get(groupPosition).getItemsCount();
		}

		public Object getGroup(int groupPosition) {
			return facilitiesList.get(groupPosition);
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public boolean hasStableIds() {
			return true;
		}

		

		public View getGroupView(int groupPosition, boolean isExpanded,
				View view, ViewGroup parent) {

			ClassFacilitiesList cat = facilitiesList.get(groupPosition);

			// A new row is inflated on each call, without reusing the passed view. The expand or
			// collapse icon therefore always matches isExpanded.
			view = inflater.inflate(R.layout.list_category, parent, false);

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

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View view, ViewGroup parent) {
			
			ClassFacilitiesList cat = facilitiesList.get(groupPosition);
			final ClassFacilities item = cat.getItems().get(childPosition);
			

			// A fresh row on each call also means the small-screen layout changes below never
			// carry over between rows.
			view = inflater.inflate(R.layout.list_facilities, parent, false);
			
			ImageView icon = (ImageView) view.findViewById(R.id.facilities_location);
			TextView uid = (TextView) view.findViewById(R.id.facilities_uid);
			TextView name = (TextView) view.findViewById(R.id.facilities_name);
			TextView location = (TextView) view.findViewById(R.id.facilities_loc);
			ImageView icon_search = (ImageView) view.findViewById(R.id.facilities_search); 
			
			// Only on screens smaller than large is the row reflowed with 14sp text and the location
			// placed beside the name.
			if(deviceType != Configuration.SCREENLAYOUT_SIZE_XLARGE && deviceType != Configuration.SCREENLAYOUT_SIZE_LARGE) {
				RelativeLayout.LayoutParams uidParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams nameParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams locationParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	
				uid.setTextSize(14);
				name.setTextSize(14);
				location.setTextSize(14);
				
				uidParam.setMargins(0, 17, 0, 0);
				uidParam.addRule(RelativeLayout.RIGHT_OF, icon.getId());
				nameParam.addRule(RelativeLayout.RIGHT_OF, icon.getId());
				nameParam.addRule(RelativeLayout.BELOW, uid.getId());
				locationParam.setMargins(20, 0, 0, 0);
				locationParam.addRule(RelativeLayout.BELOW, uid.getId());
				locationParam.addRule(RelativeLayout.RIGHT_OF, name.getId());
				
				uid.setLayoutParams(uidParam);
				name.setLayoutParams(nameParam);
				location.setLayoutParams(locationParam);
			}
			
			icon.setImageResource(R.drawable.ic_action_location_found);
			icon_search.setImageResource(R.drawable.ic_action_search);
			
			// Joins the non-empty parts with "/". For example, X "B1", Y empty and Z "3" give
			// "B1/3", while X empty and Y "2" give "/2".
			String strLoc="";
			
			if(item.getLocX()!=null && item.getLocX().equalsIgnoreCase("")==false) {
				strLoc +=item.getLocX();
			} 
			
			if(item.getLocY()!=null && item.getLocY().equalsIgnoreCase("")==false) {
				strLoc +="/"+item.getLocY();
			} 
			
			if(item.getLocZ()!=null && item.getLocZ().equalsIgnoreCase("")==false) {
				strLoc +="/"+item.getLocZ();
			} 
			
			uid.setText(item.getUID());
			name.setText(Util.nullCheck(item.getName(), ""));
			location.setText(Util.nullCheck(strLoc, ""));
			
			// A long press asks for confirmation. Yes removes the item by UID and reloads the
			// spinner values, but the list itself is not reloaded here. Returning false leaves the
			// long click unconsumed.
			view.setOnLongClickListener(new View.OnLongClickListener() {	
				@Override
				public boolean onLongClick(View v) {
					
					AlertDialog.Builder alertDlg = new AlertDialog.Builder( v.getContext());
					
					alertDlg.setTitle("Item Remove");
					alertDlg.setMessage(String.format("Do you want to remove %s in list? ", item.getUID()));
		
					alertDlg.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
	
									mDB.removeItem(item.getUID());
									dataRefresh();
									dialog.dismiss();
								}
							});
					
					alertDlg.setNegativeButton("No",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
								
									dialog.dismiss();
								}
							});
		
					alertDlg.show();
							
					return false;
				}
			});

			// Opens LocationLayout with the raw latitude and longitude strings only if both parse
			// as doubles. A null value makes parseDouble throw, and an empty value fails the
			// explicit check, so either case shows the toast instead.
			icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Boolean bChk=true;
					
					try {
						Double.parseDouble(item.getLat());
						Double.parseDouble(item.getLng());
					} catch (Exception e) {
						bChk=false;
					}
					
					if(item.getLat() == null || item.getLng() == null || item.getLat().equalsIgnoreCase("")
							|| item.getLng().equalsIgnoreCase("") || bChk==false ) {
						Toast.makeText(getActivity(), R.string.toast_msg_loction, Toast.LENGTH_SHORT).show();
					} else {
						Intent i = new Intent(getActivity(), LocationLayout.class);
						i.putExtra("LAT", item.getLat()); 
						i.putExtra("LNG", item.getLng()); 
						startActivity(i);
					}
				}
			});
			
			// Starts a single-target reader search for this row's UID.
			icon_search.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BeginSearch(item.getUID());
				}
			});
			
			return view;
		}
	}
}
