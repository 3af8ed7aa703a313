package com.daldetia.theride.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.menu.hamburger_menu.DrawerItem;
import com.daldetia.theride.menu.hamburger_menu.Menu;

/**
 * Presents a Menu in an ExpandableListView. Each Menu group supplies one header DrawerItem and a
 * list of child DrawerItems, and the adapter binds their names, icons and light font into rows
 * that are either inflated or recycled. Group rows can show a count badge whose value is read from
 * DataManager each time the row is drawn, so redrawing the list picks up current counts. getChild
 * and getGroup return null and every id is 0, so rows are addressed only by position.
 */
public class DrawerAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private LayoutInflater inflater;
	/**
	 * Source of every row. Group and child positions index directly into getGroups() and
	 * getGroupChildren(), so they must be in range for this menu.
	 */
	private Menu drawerMenu;
	
	public DrawerAdapter(Context context, Menu currentMenu) {
		this.context = context;
		drawerMenu = currentMenu;
		inflater = LayoutInflater.from(context);
	}	
	
	
	/**
	 * Parameterless helpers that inflate fresh rows without a parent, used only when the list
	 * passes no convertView to reuse.
	 */
	public View getChildView() {
		return inflater.inflate(R.layout.drawer_child_item, null);
	}
	
	public View getParentView() {
		return inflater.inflate(R.layout.drawer_item, null);
	}
	
	@Override public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Binds the child DrawerItem at the given group and child positions. The typeface is loaded
	 * from assets again on every bind.
	 */
	@Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		View view = convertView;
		if(view == null) {
			view = getChildView();
		}
	
		ImageView itemImage = (ImageView)view.findViewById(R.id.imageView);	
		TextView itemName   = (TextView)view.findViewById(R.id.textView);
		itemName.setTypeface(Typeface.createFromAsset(context.getAssets() ,"fonts/Roboto-Light.ttf"));
		
		DrawerItem item = drawerMenu.getGroups().get(groupPosition).getGroupChildren().get(childPosition);
		itemName.setText(item.getItemName());
		
		itemImage.setImageResource(item.getItemImage());
		
		// Each row is tagged with its item name, the only per-item identifier this adapter
		// exposes, since all ids are 0.
		view.setTag(item.getItemName());

		return view;
	}

	@Override public int getChildrenCount(int groupPosition) {
		return drawerMenu.getGroups().get(groupPosition).getGroupChildren().size();
	}

	@Override public Object getGroup(int groupPosition) {
		return null;
	}

	@Override public int getGroupCount() {
		return drawerMenu.getGroups().size();
	}

	@Override public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		View view = convertView;
		if(view == null) {
			view = getParentView();
		}
	
		ImageView itemImage = (ImageView)view.findViewById(R.id.imageView);	
		TextView itemName   = (TextView)view.findViewById(R.id.textView);
		itemName.setTypeface(Typeface.createFromAsset(context.getAssets() ,"fonts/Roboto-Light.ttf"));
		
		DrawerItem item = drawerMenu.getGroups().get(groupPosition).getGroupItem();
		
		FrameLayout indicatorLayout = (FrameLayout)view.findViewById(R.id.indicator_image);
		TextView indicatorNumber = (TextView)view.findViewById(R.id.indicator_number);
		
		// Items without the indicator flag hide the badge. For indicator items, the name is
		// compared with localized strings to choose the count source. For example, 3 unread
		// messages shows "3" on the message centre row, and 0 hides the badge.
		if(item.isIndicator() == false) {
			//remove layout if it is not required
			indicatorLayout.setVisibility(View.GONE);
		} else {
			if(item.getItemName().equals(context.getResources().getString(R.string.message_centre))) {
				
				if (DataManager.getInstance().getCurrentUser().getMessages()  > 0)
				{
					indicatorNumber.setText(String.valueOf(DataManager.getInstance().getCurrentUser().getMessages()));		
					indicatorLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					indicatorLayout.setVisibility(View.GONE);
				}
			} else if(item.getItemName().equals(context.getResources().getString(R.string.my_rides))) {
				// The my rides badge counts scheduled bookings, so a list of 2 bookings shows "2",
				// and an empty list hides it.
				if(DataManager.getInstance().getScheduledBookings().size() > 0) {
					indicatorNumber.setText(String.valueOf(DataManager.getInstance().getScheduledBookings().size()));
					indicatorLayout.setVisibility(View.VISIBLE);
				} else {
					indicatorLayout.setVisibility(View.GONE);
				}
			}
		}
		
		
		itemName.setText(item.getItemName());
		
		itemImage.setImageResource(item.getItemImage());		
		
		view.setTag(item.getItemName());

		return view;
	}

	/**
	 * Ids are always 0, so stable ids cannot be claimed.
	 */
	@Override public boolean hasStableIds() {
		return false;
	}

	/**
	 * Every child is selectable, which lets clicks on child rows reach the list's child click
	 * listener.
	 */
	@Override public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
