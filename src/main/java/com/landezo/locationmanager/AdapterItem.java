/*
 * Builds one list row per ClassItem, showing its icon, category, name, UID and count. getView
 * inflates a new list_db_item row on each call and fills it from the entry at that position in the
 * list passed to the constructor.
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

public class AdapterItem extends ArrayAdapter<ClassItem>{

	Context context; 
	int _layout;
	ArrayList<ClassItem> src_list;
	LayoutInflater Inflater;

	public AdapterItem(Context context, ArrayList<ClassItem> list) {
		// This layout id matches the one getView inflates, but rows come only from the overridden
		// getView.
		super(context, R.layout.list_db_item, list);
		
		this.context=context;
		this.src_list=list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = mInflater.inflate(R.layout.list_db_item, parent, false);
		ImageView item_image = (ImageView)rowView.findViewById(R.id.db_item_icon);
		TextView item_category = (TextView)rowView.findViewById(R.id.db_item_category);
		TextView item_name = (TextView)rowView.findViewById(R.id.db_item_name);
		TextView item_uid = (TextView)rowView.findViewById(R.id.db_item_uid);
		TextView item_count = (TextView)rowView.findViewById(R.id.db_item_count);
		item_image.setImageResource(src_list.get(position).getIcon()); 
		item_category.setText(src_list.get(position).getCategory());
		item_name.setText(src_list.get(position).getName());
		item_uid.setText(src_list.get(position).getUID());
		// The count is turned into a String first, because setText with a bare int would treat it
		// as a string resource id.
		item_count.setText(Integer.toString(src_list.get(position).getCount()));
		return rowView;
	}
}
