/*
 * Holds a category's icon resource id, its name and its list of ClassItem entries. The constructor
 * starts with an empty list, and getItemsCount reports 0 if setItems has set the list to null.
 */
package com.landezo.locationmanager;

import java.util.ArrayList;

public class ClassCategory {
	private int categoryIconID;
	private String categoryName;
	private ArrayList<ClassItem> itemList = null;
	
	public ClassCategory(int icon, String name){
		categoryIconID = icon;
		categoryName = name;
		itemList = new ArrayList<ClassItem>();
	}
	public void setIcon(int src_id){
		categoryIconID = src_id;
	}
	public int getIcon(){
		return categoryIconID;
	}
	public String getName(){
		return categoryName;
	}
	public void setName(String name){
		categoryName=name;
	}
	public void setItems(ArrayList<ClassItem> list){
		// Stores the caller's list reference itself, so later changes to that list show through
		// getItems.
		itemList = list;
	}
	public ArrayList<ClassItem> getItems(){
		return itemList;
	}
	public int getItemsCount(){
		return itemList==null?0:itemList.size();
	}
}
