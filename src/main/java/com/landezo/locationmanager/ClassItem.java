/*
 * Holds one item's icon resource id, category, name, UID and integer count, with only getters
 * after construction.
 */
package com.landezo.locationmanager;

public class ClassItem {
	private int itemIcon;
	private String itemCategory;
	private String itemName;
	private String itemUID;
	private int itemCount;

	/**
	 * The constructor takes uid before category and name, which differs from the field order.
	 */
	public ClassItem(int icon, String uid, String category, String name, int count){
		itemIcon 		= icon;
		itemCategory 	= category;
		itemName 		= name;
		itemUID 		= uid;
		itemCount 		= count;
	}
	public int getIcon(){
		return itemIcon;
	}
	public String getCategory(){
		return itemCategory;
	}
	public String getName(){
		return itemName;
	}
	public String getUID(){
		return itemUID;
	}
	public int getCount(){
		return itemCount;
	}
}
