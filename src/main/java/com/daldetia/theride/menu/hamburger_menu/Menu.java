/*
 * Builds the fixed navigation drawer contents as a list of Group objects, taking every label from
 * string resources. Each DrawerItem gets its text, an icon drawable and a flag, and each top-level
 * item is wrapped in its own Group. Only the about and tips-and-tutorial groups receive child
 * items. The order in which the groups are added to the list, not the order they are built in,
 * sets the drawer order.
 */
package com.daldetia.theride.menu.hamburger_menu;

import android.content.res.Resources;

import com.daldetia.theride.R;

import java.util.ArrayList;

public class Menu {
	
	private ArrayList<Group> groups;
	
	public Menu(Resources resBundle){
		
		super();
		groups = new ArrayList<Group>();
		
		// The third argument is true only for the message centre and my rides items; all other
		// items pass false.
		DrawerItem profile = new DrawerItem(resBundle.getString(R.string.EditProfile),R.drawable.menu_profile, false);
		DrawerItem promos = new DrawerItem(resBundle.getString(R.string.Promos),R.drawable.menu_promos, false);
		
		
		DrawerItem messageCentre = new DrawerItem(resBundle.getString(R.string.message_centre),R.drawable.menu_message_centre, true);
		DrawerItem sendFeedBack = new DrawerItem(resBundle.getString(R.string.send_feedback),R.drawable.menu_contact_us, false);
		
		
		DrawerItem myRides = new DrawerItem(resBundle.getString(R.string.my_rides),R.drawable.menu_ride_history, true);
		DrawerItem socialRewards = new DrawerItem(resBundle.getString(R.string.social_rewards),R.drawable.menu_social, false);
		
		DrawerItem tipsAndTutorial = new DrawerItem(resBundle.getString(R.string.tips_and_tutorial),R.drawable.menu_support, false);
		
		
		
		DrawerItem about = new DrawerItem(resBundle.getString(R.string.About),R.drawable.menu_about, false);
		DrawerItem contactUs = new DrawerItem(resBundle.getString(R.string.contact_us),R.drawable.menu_contact_us, false);
		DrawerItem settings = new DrawerItem(resBundle.getString(R.string.Settings),R.drawable.menu_settings, false);
		DrawerItem logout = new DrawerItem(resBundle.getString(R.string.Logout),R.drawable.menu_signout, false);
		
		
		
		Group profileGroup = new Group();
		profileGroup.setGroupItem(profile);
		// An explicit empty list replaces the one from the Group constructor, so childless groups
		// report zero children.
		profileGroup.setGroupChildren(new ArrayList<DrawerItem>());
		
		Group messageCentreGroup = new Group();
		messageCentreGroup.setGroupItem(messageCentre);
		messageCentreGroup.setGroupChildren(new ArrayList<DrawerItem>());
		
		Group sendFeedBackGroup = new Group();
		sendFeedBackGroup.setGroupItem(sendFeedBack);
		sendFeedBackGroup.setGroupChildren(new ArrayList<DrawerItem>());
		
		Group promosGroup = new Group();
		promosGroup.setGroupItem(promos);
		promosGroup.setGroupChildren(new ArrayList<DrawerItem>());
		
		Group myRidesGroup = new Group();
		myRidesGroup.setGroupItem(myRides);
		myRidesGroup.setGroupChildren(new ArrayList<DrawerItem>());
		
		Group socialRewardsGroup = new Group();
		socialRewardsGroup.setGroupItem(socialRewards);
		socialRewardsGroup.setGroupChildren(new ArrayList<DrawerItem>());
		
		

		
		
		// This child shows the payment terms string under the variable name privacy, with the same
		// icon as the terms item.
		DrawerItem privacy = new DrawerItem(resBundle.getString(R.string.payment_terms),R.drawable.menu_terms_and_conditions, false);
		DrawerItem terms = new DrawerItem(resBundle.getString(R.string.terms_and_conditions),R.drawable.menu_terms_and_conditions, false);
		// Children appear in insertion order: terms first, then the payment terms item.
		ArrayList<DrawerItem> tempArray = new ArrayList<DrawerItem>();
		tempArray.add(terms);
		tempArray.add(privacy);
		Group aboutGroup = new Group();
		aboutGroup.setGroupItem(about);
		aboutGroup.setGroupChildren(tempArray);
		
		
		
		
		
		Group tipsAndTutorialGroup = new Group();
		tipsAndTutorialGroup.setGroupItem(tipsAndTutorial);
		
		// The tips-and-tutorial group lists tutorial first, then tips and tricks.
		DrawerItem tutorial = new DrawerItem(resBundle.getString(R.string.Tutorial),R.drawable.menu_tutorial, false);
		DrawerItem tips = new DrawerItem(resBundle.getString(R.string.tips_and_tricks),R.drawable.menu_tips, false);
		ArrayList<DrawerItem> tempArray2 = new ArrayList<DrawerItem>();
		tempArray2.add(tutorial);
		tempArray2.add(tips);
		tipsAndTutorialGroup.setGroupChildren(tempArray2);
		
		
		Group settingsGroup = new Group();
		settingsGroup.setGroupItem(settings);
		settingsGroup.setGroupChildren(new ArrayList<DrawerItem>());
		
		
		Group contactUsGroup = new Group();
		contactUsGroup.setGroupItem(contactUs);
		contactUsGroup.setGroupChildren(new ArrayList<DrawerItem>());
		
		Group logoutGroup = new Group();
		logoutGroup.setGroupItem(logout);
		logoutGroup.setGroupChildren(new ArrayList<DrawerItem>());
		
		
		// Drawer order: my rides, message centre, send feedback, promos, social rewards, tips and
		// tutorial, profile, contact us, about, settings, logout; eleven groups in all.
		groups.add(myRidesGroup);
		groups.add(messageCentreGroup);
		groups.add(sendFeedBackGroup);
		groups.add(promosGroup);
		groups.add(socialRewardsGroup);
		groups.add(tipsAndTutorialGroup);
		groups.add(profileGroup);
		groups.add(contactUsGroup);
		groups.add(aboutGroup);
		groups.add(settingsGroup);
		groups.add(logoutGroup);
	}

	public ArrayList<Group> getGroups() {
		return groups;
	}

	/**
	 * Replaces the whole list by reference, so later changes to the passed list show through
	 * getGroups.
	 */
	public void setGroups(ArrayList<Group> groups) {
		this.groups = groups;
	}
	
	
}
