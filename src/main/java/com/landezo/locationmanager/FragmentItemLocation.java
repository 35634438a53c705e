/*
 * Keeps an on-screen form for one tagged item (UID, name, X/Y/Z text and live latitude/longitude)
 * beside an expandable list of items grouped by category, and saves the form through the database
 * helper. TagDataAdd looks up a UID, moves it to the top of the "Item List" category and loads it
 * into the form. Tapping a row also loads that row into the form. The save button inserts or
 * updates the record and replaces the row. The fragment is also its own LocationListener and
 * writes each fix into the latitude and longitude fields. setDBHelper and setSwing must run before
 * items are added, saved, cleared or tapped, because those paths use the helper and API objects
 * without null checks.
 */
package com.landezo.locationmanager;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landezo.locationmanager.common.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentItemLocation extends Fragment implements View.OnClickListener, LocationListener{
	public static final String ARG_TAP_NUMBER = "tap_number";	
	private EditText ed_uid;	
	private EditText ed_name;
	private EditText ed_x, ed_y, ed_z;	
	private EditText ed_lat;
	private EditText ed_lng;
	private TextView tv_uid;
	private TextView tv_name;
	private TextView tv_x, tv_y, tv_z;
	private Button button_save;
	private TagItemHelper mDB = null;	// In DB Helper 
	private SwingAPI mSwing = null;
	private LocationManager locationManager;		// GPS Manager

	private String[] category_list = null;	
	private ArrayList<String> listCategory = new ArrayList<String>();
	private ArrayAdapter<String> adapterCategory = null;	
	/**
	 * Groups shown by mAdapter, one ClassFacilitiesList per category, read by index in every
	 * adapter method. Edits made elsewhere reach the screen only after updateListTable or
	 * notifyDataSetChanged runs.
	 */
	public ArrayList<ClassFacilitiesList> facilitiesList;
	private ExpandableListView mListView;
	private itemAdapter mAdapter;
	private ArrayAdapter<CharSequence> mAdapterVolume;
	
	/**
	 * Screen size class from Util.getDisplaySize, compared against the Configuration
	 * SCREENLAYOUT_SIZE constants to pick the large-screen or small-screen layout.
	 */
	int deviceType;
	/**
	 * Location provider name chosen in onCreateView and possibly replaced by getGpsSatelliteCount.
	 * It stays null when no provider is enabled, and then no updates are requested in onCreateView
	 * or onResume.
	 */
	String provider = null;
	
	/**
	 * Counts satellites used in the last fix and overwrites provider: fewer than 4 selects the
	 * network provider when it is enabled, 4 or more selects GPS. It is only called when no last
	 * known location exists.
	 */
	private void getGpsSatelliteCount() {
        // Passing null makes LocationManager allocate a fresh GpsStatus holding the satellites of
        // the most recent status.
        GpsStatus gs = locationManager.getGpsStatus(null);
        int i = 0;

        for (GpsSatellite satellite : gs.getSatellites()) {
            if (satellite.usedInFix()) i++;
        }
        // 최소 4개의 인공 위성이 잡혔는지 확인한다.
        if (i < 4 && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) provider = LocationManager.NETWORK_PROVIDER;// Fix 하기 위한 최소한도의 인공 위성이 부족할경우
        else if (i >= 4) provider = LocationManager.GPS_PROVIDER;
        
        Log.d("DEBUG", "사용가능한 위성의 개수 =========== : " + String.valueOf(i));
    }
	
	@Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("DEBUG", "*****************************************************************");
        // Registers again with whatever provider is current, if any is enabled. Paired with
        // removeUpdates in onPause, so no updates arrive while paused.
        if (provider != null) locationManager.requestLocationUpdates( provider, 500, 1, FragmentItemLocation.this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        locationManager.removeUpdates(FragmentItemLocation.this);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// The fragment object is kept when the activity is recreated, but onCreateView still runs
		// again and rebuilds the views, the list and the adapter.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_item_location, container, false);
		// Read before the save button and the adapter are set up, since both branch on it.
		deviceType = Util.getDisplaySize(getActivity());
		ed_uid = (EditText) rootView.findViewById(R.id.ed_uid);
		ed_name = (EditText) rootView.findViewById(R.id.ed_name);
		ed_x = (EditText) rootView.findViewById(R.id.ed_loc_x);
		ed_y = (EditText) rootView.findViewById(R.id.ed_loc_y);
		ed_z = (EditText) rootView.findViewById(R.id.ed_loc_z);
		ed_lat = (EditText) rootView.findViewById(R.id.ed_loc_lat);
		ed_lng = (EditText) rootView.findViewById(R.id.ed_loc_lng);
		
		tv_uid = (TextView) rootView.findViewById(R.id.tv_uid);
		tv_name = (TextView) rootView.findViewById(R.id.tv_name);
		tv_x = (TextView) rootView.findViewById(R.id.tv_loc_x);
		tv_y = (TextView) rootView.findViewById(R.id.tv_loc_y);
		tv_z = (TextView) rootView.findViewById(R.id.tv_loc_z);
		
		button_save = (Button) rootView.findViewById(R.id.btn_reg);
		button_save.setOnClickListener(this);
		
		// Large and xlarge screens get no save button, and getChildView also skips its layout
		// overrides for them.
		if ( deviceType == Configuration.SCREENLAYOUT_SIZE_XLARGE || deviceType == Configuration.SCREENLAYOUT_SIZE_LARGE)
			button_save.setVisibility(View.GONE);
		
		// A new empty list on each view creation, so groups added before a recreation are not
		// kept.
		facilitiesList			= new ArrayList<ClassFacilitiesList>();
		
		mAdapter				= new itemAdapter();	
		adapterCategory			= new ArrayAdapter<String> (getActivity(), android.R.layout.simple_spinner_dropdown_item, listCategory);
		mListView 				= (ExpandableListView)rootView.findViewById(R.id.ScannedItemListView);
		mListView.setAdapter(mAdapter);
		mListView.setGroupIndicator(null);
		mListView.setOnChildClickListener(onChildClickListener);
		
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // An empty Criteria sets no requirements, so getBestProvider with enabledOnly true returns
        // any enabled provider it ranks best, or null.
        Criteria c = new Criteria();
        //Criteria 객체를 생성합니다.
        provider = locationManager.getBestProvider(c, true);
        /** GPS, Network 등을 모두 체크 하여 최적의 사용가능한 리소스를 가져온다. */
        
        if (provider == null || !locationManager.isProviderEnabled( provider )) {
            // Fallback: takes the first provider in getAllProviders order that reports enabled. If
            // none is enabled, provider stays as it was, possibly null or a disabled name.
            List<String> list = locationManager.getAllProviders();
            for (int i = 0; i < list.size(); i++) {
                String temp = list.get(i);
                if (locationManager.isProviderEnabled(temp)) {
                    provider = temp;
                    break;
                }
            }
        }
        // A null location triggers the satellite count. The count can move provider to GPS or
        // network before the request below.
        Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);

        if ( location == null)
        	getGpsSatelliteCount();
        
        // Asks for updates at most every 500 ms and only after at least 1 m of movement. Each fix
        // calls onLocationChanged.
        if (provider != null) locationManager.requestLocationUpdates(provider,500,1,this );
        return rootView;
	}
	
	/**
	 * Saves the form only when its UID matches an item in the first category. A toast appears when
	 * the list or that category is empty. When items exist but none matches, nothing is saved and
	 * no message is shown.
	 */
	public void chkSaveType() {
		if ( facilitiesList != null && facilitiesList.size() > 0) {
			ArrayList<ClassFacilities> items = facilitiesList.get(0).getItems();
			if ( items != null && items.size() > 0) {
				for (int i = 0; i < items.size(); i++) {
					// Case-insensitive match, so a typed "ab12" matches a listed "AB12".
					if (items.get(i).getUID().equalsIgnoreCase(ed_uid.getText().toString())){
											
						// A helper result of 0 is taken as "no stored record", which leads to an
						// insert. Any other value leads to an update. The lookup uses the
						// upper-cased UID, the same form saveFacilities stores.
						if (mDB.isExistUid(items.get(i).getUID().toUpperCase()) == 0) {
							// Insert data 
							saveFacilities ("I");
						}
						else {
							// update data 
							saveFacilities ("U");
						}
						
						// Replaces the row in place with the saved icon and the form's current
						// text. The latitude and longitude slots are passed as null even though
						// they were saved.
						ClassFacilities item_t = new ClassFacilities(R.drawable.ic_action_save, 
								ed_uid.getText().toString().toUpperCase() , ed_name.getText().toString(),
								ed_x.getText().toString(),ed_y.getText().toString(),ed_z.getText().toString(), null, null);

						items.set(i, item_t);
						// runOnUiThread runs the refresh at once when already on the main thread,
						// otherwise it posts it there.
						getActivity().runOnUiThread(updateListTable);
						break;
					}
				}
			}
			else
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_msg_uid), Toast.LENGTH_SHORT).show();
		}
		else
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_msg_uid), Toast.LENGTH_SHORT).show();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_reg :
				// Insert or update to currently selected data.
				chkSaveType();
				break;		
		}
	}	
    
	/**
	 * Reads all seven form fields and passes them to the helper. The UID is upper-cased so stored
	 * keys stay in one case. "U" in any letter case updates, and every other value adds. Returns
	 * the helper's result unchanged.
	 */
	public long saveFacilities(String strTransType) {
		long rtn = 0;   		
		String strUid = ed_uid.getText().toString().toUpperCase();
		String strName = ed_name.getText().toString();
		String strLocX = ed_x.getText().toString();
		String strLocY = ed_y.getText().toString();
		String strLocZ = ed_z.getText().toString();
		String strLat = ed_lat.getText().toString();
		String strLng = ed_lng.getText().toString();
		
		if (strTransType.equalsIgnoreCase("U")) {
			rtn = mDB.updateFacilities(strUid, strName, strLocX, strLocY, strLocZ, strLat, strLng);		
		}
		else {
			rtn = mDB.addFacilities(strUid, strName, strLocX, strLocY, strLocZ, strLat, strLng);
		}
		return rtn;
		
	}
	
    public void setDBHelper(TagItemHelper dbh) {
		mDB = dbh;
	}
    
    public void setSwing(SwingAPI api) {
    	mSwing = api;
    }
    
    /**
     * Ensures the "Item List" category exists and puts the item at index 0 of it. An earlier entry
     * with the same UID is removed first, so a rescanned tag moves to the top instead of appearing
     * twice. The item is then copied into the form.
     */
    public void TagDataAdd(String uid) {
    	ClassFacilities item = mDB.getFacilities(uid);
    	// Not stored yet: a new item with only the UID and the "new" icon, so the name and
    	// location fields load as empty text.
    	if ( item == null) {
    		item = new ClassFacilities(R.drawable.ic_action_new, 
					uid, 
					null, null, null, null, null, null);			
		}
    	addCategory("Item List");
    	int cat_id = findCategoryID("Item List");
    	// cat_id cannot be -1 here because addCategory has just created the category if it was
    	// missing.
    	ArrayList<ClassFacilities> items = facilitiesList.get(cat_id).getItems();
    	// The break right after remove keeps the for-each loop from advancing over the modified
    	// list.
    	for(ClassFacilities item_t : items) {
    		if ( item_t.getUID().equalsIgnoreCase(uid)) {
    			Log.d("DEBUG","item_exist : " + uid);	
    			items.remove(item_t);
    			break;
    		}
    	}
    	items.add(0, item);

		ed_uid.setText(item.getUID());
		ed_name.setText(Util.nullCheck(item.getName(),""));
		ed_x.setText(Util.nullCheck(item.getLocX(),""));
		ed_y.setText(Util.nullCheck(item.getLocY(),""));
		ed_z.setText(Util.nullCheck(item.getLocZ(),""));				
    	getActivity().runOnUiThread(updateListTable);
    }
    
    /**
     * Empties the form, drops every category and asks the Swing API to clear its inventory. The
     * latitude and longitude fields are left as they are. After facilitiesList.clear(), the
     * adapter's clear loop has nothing to empty, and its only effect is the notifyDataSetChanged
     * call.
     */
    public void ClearTotalItem() {
    	ed_uid.setText("");
		ed_name.setText("");
		ed_x.setText("");
		ed_y.setText("");
		ed_z.setText("");
		facilitiesList.clear();
		mAdapter.clear();
    	mSwing.swing_clear_inventory();
    }
    
    /**
     * Linear search by exact, case-sensitive name. Returns the first matching index, or -1.
     */
    private int findCategoryID(String name) {
    	int result = -1;
		for (int i=0; i<facilitiesList.size(); i++) {
			if (facilitiesList.get(i).getName().equals(name)) {
				result = i;
				break;
			}
		}
		return result;
    }
    
    /**
     * Adds a category only when the name is absent, so repeated calls with "Item List" leave a
     * single group.
     */
    private void addCategory(String name) {
    	int id = findCategoryID(name);
    	if (id < 0) {
			ClassFacilitiesList cat = new ClassFacilitiesList(0, name);
			facilitiesList.add(cat);    		
    	}
    }
    
    /**
     * Adapter reading facilitiesList directly. Group and child ids are their positions.
     */
    public class itemAdapter extends BaseExpandableListAdapter{
		private LayoutInflater inflater;
		
		public itemAdapter() {
			inflater = LayoutInflater.from(getActivity());
        }
		
		/**
		 * Sums item counts over every category except one named exactly "UNREGISTERED". For
		 * example, "Item List" with 3 items and "UNREGISTERED" with 2 gives 3.
		 */
		public int getTotalCount() {
			int result = 0;
			for (int i = 0; i<facilitiesList.size(); i++) {
				if (!facilitiesList.get(i).getName().equals("UNREGISTERED")) {
					result += facilitiesList.get(i).getItemsCount();
				}
			}
			return result;
		}
		
		/**
		 * Empties each category but keeps the categories themselves, so group headers remain with
		 * a count of 0.
		 */
		public void clear() {
			for (int i = 0; i < facilitiesList.size(); i++) {
				facilitiesList.get(i).getItems().clear();
			}
			notifyDataSetChanged();
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ClassFacilitiesList cat = facilitiesList.get(groupPosition);
			ClassFacilities item = cat.getItems().get(childPosition);

			// convertView is ignored, and a new row is inflated on every call.
			View v = inflater.inflate(R.layout.list_facilities, parent, false);
			ImageView	icon 	 	  = (ImageView) v.findViewById(R.id.facilities_location);
			TextView	uid			  = (TextView) v.findViewById(R.id.facilities_uid);
			TextView	name		  = (TextView) v.findViewById(R.id.facilities_name);
			TextView	location 	  = (TextView) v.findViewById(R.id.facilities_loc);
			ImageView   icon_search	  = (ImageView) v.findViewById(R.id.facilities_search);
			String strLoc = "";
			
			// Joins the non-empty parts with "/" in front of Y and Z only. X "10", Y "" and Z "3"
			// give "10/3". X "", Y "5" and Z "" give "/5".
			if ( item.getLocX() != null && !item.getLocX().equalsIgnoreCase("") )
				strLoc = strLoc + item.getLocX();
			if ( item.getLocY() != null && !item.getLocY().equalsIgnoreCase("") )
				strLoc = strLoc + "/" +item.getLocY();
			if ( item.getLocZ() != null && !item.getLocZ().equalsIgnoreCase("") )
				strLoc = strLoc + "/" + item.getLocZ();
			
			// Small and normal screens get 14sp text and positions set here. The UID sits right of
			// the icon, and the name and location sit below the UID, side by side.
			if ( deviceType != Configuration.SCREENLAYOUT_SIZE_XLARGE && deviceType != Configuration.SCREENLAYOUT_SIZE_LARGE) {
			
				RelativeLayout.LayoutParams uidParam 		= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);			            
				RelativeLayout.LayoutParams nameParam		= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams locationParam	= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				uid.setTextSize(14f);
				name.setTextSize(14f);
				location.setTextSize(14f);
				
				// With no name and no location, only the UID shows, and it gets a 42px top margin
				// instead of 17px.
				if ( Util.nullCheck(item.getName(),"").equalsIgnoreCase("") &&
						Util.nullCheck(strLoc, "").equalsIgnoreCase(""))
					uidParam.setMargins(0, 42, 0, 0);					
				else	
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
			icon_search.setVisibility(View.GONE);
			
			// The icon is chosen from a database lookup on every bind, not from the item's stored
			// icon, so rows reflect saves made elsewhere.
			if ( mDB.isExistUid(item.getUID().toUpperCase()) == 0) 
				icon.setImageResource(R.drawable.ic_action_new);
			else
				icon.setImageResource(R.drawable.ic_action_save);
			
			uid.setText(item.getUID());
			name.setText(Util.nullCheck(item.getName(),""));
			location.setText(Util.nullCheck(strLoc,""));
			

			return v;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return facilitiesList.get(groupPosition).getItems().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return facilitiesList.get(groupPosition).getItemsCount();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return facilitiesList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return facilitiesList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Header shows the category name, its item count and an icon matching the expanded
			// state. It is also inflated anew each time.
			ClassFacilitiesList cat = facilitiesList.get(groupPosition);
			View v = inflater.inflate(R.layout.list_category, parent, false);
			ImageView	icon 	 	  = (ImageView) v.findViewById(R.id.updownIcon);
			TextView	name		  = (TextView) v.findViewById(R.id.categoryName);
			TextView	count 		  = (TextView) v.findViewById(R.id.categoryCount);
			
			name.setText(cat.getName());
			count.setText(Integer.toString(cat.getItemsCount()));
			if (isExpanded) {
				icon.setImageResource(R.drawable.ic_action_collapse);
			}
			else {
				icon.setImageResource(R.drawable.ic_action_expand);
			}
			return v;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}	
	}
	
	/**
	 * Loads the tapped item into the form. Reading is stopped first while an inventory is running,
	 * presumably so new tags do not overwrite the form right after the tap.
	 */
	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            
        	if ( mSwing.on_inventory) {
        		mSwing.swing_readStop();
        	}
    		ClassFacilities item = (ClassFacilities) mAdapter.getChild(groupPosition, childPosition);
    		ed_uid.setText(item.getUID());
    		ed_name.setText(Util.nullCheck(item.getName(),""));
    		ed_x.setText(Util.nullCheck(item.getLocX(),""));
    		ed_y.setText(Util.nullCheck(item.getLocY(),""));
    		ed_z.setText(Util.nullCheck(item.getLocZ(),""));    			
            // Returning false reports the click as unhandled, so the list's default click handling
            // still happens.
            return false;
        }
    };
    
    /**
     * Shared refresh task posted by chkSaveType and TagDataAdd, letting list edits reach the
     * screen from the main thread.
     */
    private Runnable updateListTable = new Runnable() {
	    @Override
	    public void run() {                             
	        mAdapter.notifyDataSetChanged();
	        
	    }
	};
	
	boolean locationTag = true;

    /**
     * Writes latitude and longitude as plain decimal text into the form, where saveFacilities
     * picks them up on the next save.
     */
    @Override
    public void onLocationChanged(Location location) {
    	Log.d("DEBUG", "onLocationChanged: !!onLocationChanged!!");
        if (location != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();          

            ed_lat.setText(String.valueOf(lat));
            ed_lng.setText(String.valueOf(lng));
        }
    }

    /**
     * Provider enable, disable and status callbacks are ignored, so provider is not re-chosen
     * while the fragment runs.
     */
    public void onProviderDisabled(String provider) {  }

    public void onProviderEnabled(String provider) {  }

    public void onStatusChanged(String provider, int status, Bundle extras) {  }

    /**  위/경도를 주소로 바꾸기*/
    public String getAddress( double lat, double lng) {
    	// Geocodes one result for the point. Returns null when the lookup throws or gives no list,
    	// and also null when the list is empty.
    	String address = null;
        // 위치 정보를 주소로 바꾸기 위한 Geocoder 객체
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

        // 주소 목록을 담기 위한 List
        List<Address> list = null;
        try {
            list = geocoder.getFromLocation( lat, lng, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null) {
            Log.e("getAddress", "주소 데이터 얻기 실패");
            return null;
        }
        if (list.size() > 0) {
            Address addr = list.get(0);            
            
            // Joins country, postal code, locality, thoroughfare and feature name with single
            // spaces. A missing part appears as the text "null".
            address = addr.getCountryName() + " " + addr.getPostalCode() + " "
            		+ addr.getLocality() + " "
            		+ addr.getThoroughfare() + " "
            		+ addr.getFeatureName();
        }
        return address;
    }
}
