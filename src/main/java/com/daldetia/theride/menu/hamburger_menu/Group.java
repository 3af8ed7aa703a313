/*
 * Holds one drawer menu entry and the entries nested under it; both start non-null (a default
 * DrawerItem and an empty list), and the setters replace them by reference.
 */
package com.daldetia.theride.menu.hamburger_menu;

import java.util.ArrayList;

public class Group {
	private DrawerItem groupItem;
	private ArrayList<DrawerItem> groupChildren;
	
	public Group(){
		this.groupItem = new DrawerItem();
		this.groupChildren = new ArrayList<DrawerItem>();
	}

	public ArrayList<DrawerItem> getGroupChildren() {
		return groupChildren;
	}

	public void setGroupChildren(ArrayList<DrawerItem> groupChildren) {
		this.groupChildren = groupChildren;
	}

	public DrawerItem getGroupItem() {
		return groupItem;
	}

	public void setGroupItem(DrawerItem groupItem) {
		this.groupItem = groupItem;
	}
	
	
}
