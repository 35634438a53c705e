/*
 * Turns three parallel arrays into list rows. The titles array backs the ArrayAdapter, so it sets
 * the row count. getView inflates a new list_menu row for each call and fills it with the icon,
 * title and subtitle at the same position. The subtitle and icon arrays need at least as many
 * entries as titles.
 */
package com.landezo.locationmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows each drawer entry as a row with its icon, title and subtitle.
 */
public class AdapterMenuList extends ArrayAdapter<String>{

	Context context; 
	String[] src_titles;
	String[] src_subtitles;
	int[] src_icons;

	public AdapterMenuList(Context context, String[] titles, String[] subtitles, int[] icons) {
		super(context, R.layout.list_menu, titles);
		
		this.context=context;
		this.src_titles=titles;
		this.src_subtitles=subtitles;
		this.src_icons=icons;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = mInflater.inflate(R.layout.list_menu, parent, false);
		ImageView menu_icon = (ImageView)rowView.findViewById(R.id.menu_icon);
		TextView menu_title = (TextView)rowView.findViewById(R.id.menu_title);
		TextView menu_subtitle = (TextView)rowView.findViewById(R.id.menu_subtitle);
		// FragmentScannerList passes 0 for unmarked rows, and such a row then holds no drawable,
		// which the tests' marked() check relies on.
		menu_icon.setImageResource(src_icons[position]); 
		menu_title.setText(src_titles[position]);
		menu_subtitle.setText(src_subtitles[position]);
		return rowView;
	}
}
