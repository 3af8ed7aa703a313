package com.daldetia.theride.menu.hamburger_menu;

/**
 * One drawer entry: its name, its icon and whether it shows an indicator.
 */
public class DrawerItem {
	private String itemName = "";
	private int itemImage = 0;
	private boolean indicator = false;

	public DrawerItem() {
	}

	public DrawerItem(String itemName, int itemImage, boolean indicator) {
		this.itemName = itemName;
		this.itemImage = itemImage;
		this.indicator = indicator;
	}

	public String getItemName() {
		return itemName;
	}

	public int getItemImage() {
		return itemImage;
	}

	public boolean isIndicator() {
		return indicator;
	}
}
