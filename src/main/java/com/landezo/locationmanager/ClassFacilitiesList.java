/*
 * Groups facilities under one icon resource id and a name. The constructor starts with an empty
 * list, setItems swaps in the caller's list, and getItemsCount gives 0 when that list is null.
 */
package com.landezo.locationmanager;

import java.util.ArrayList;

public class ClassFacilitiesList {
	private int facilitiesIconID;
	private String facilitiesListName;
	private ArrayList<ClassFacilities> itemList = null;
	
	public ClassFacilitiesList(int icon, String name){
		facilitiesIconID = icon;
		facilitiesListName = name;
		itemList = new ArrayList<ClassFacilities>();
	}
	public void setIcon(int src_id){
		facilitiesIconID = src_id;
	}
	public int getIcon(){
		return facilitiesIconID;
	}
	public String getName(){
		return facilitiesListName;
	}
	public void setName(String name){
		facilitiesListName=name;
	}
	public void setItems(ArrayList<ClassFacilities> list){
		itemList = list;
	}
	public ArrayList<ClassFacilities> getItems(){
		return itemList;
	}
	public int getItemsCount(){
		return itemList==null?0:itemList.size();
	}
}
