/*
 * Builds one list row per facility, showing its icon resource, UID and name. getView inflates a
 * new row from list_facilities on every call and reads the entry at that position from the list
 * given to the constructor.
 */
package com.landezo.locationmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterFacilities extends ArrayAdapter<ClassFacilities>{

	Context context; 
	int _layout;
	ArrayList<ClassFacilities> src_list;
	LayoutInflater Inflater;

	public AdapterFacilities(Context context, ArrayList<ClassFacilities> list) {
		// The superclass gets list_db_item, but rows do not use that layout because getView is
		// overridden and inflates list_facilities itself.
		super(context, R.layout.list_db_item, list);
		
		this.context=context;
		this.src_list=list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call inflates a new row view.
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = mInflater.inflate(R.layout.list_facilities, parent, false);
		ImageView item_image = (ImageView)rowView.findViewById(R.id.facilities_location);
		TextView item_uid = (TextView)rowView.findViewById(R.id.facilities_uid);
		TextView item_name = (TextView)rowView.findViewById(R.id.facilities_name);
		item_image.setImageResource(src_list.get(position).getIcon()); 
		item_uid.setText(src_list.get(position).getUID());
		item_name.setText(src_list.get(position).getName());
		return rowView;
	}

}
