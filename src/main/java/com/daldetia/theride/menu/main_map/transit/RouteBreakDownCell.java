/*
 * One fixed-height step in a route breakdown. It shows a time label, a pin icon, a title icon, a
 * main and a secondary description, and a separator. Each constructor calls init, which caches
 * these views, sets fonts, sizes the cell to 100 dp high and tints its background for the active
 * transit theme. A caller then fills the cell in one of two modes. setTimeIconAndDescriptions
 * shows a time with a pin icon, and setTitleIconAndDescriptions shows a title icon instead.
 */
package com.daldetia.theride.menu.main_map.transit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.global.Theme;

public class RouteBreakDownCell extends RelativeLayout {
	
	private RelativeLayout contentBackground;
	private TextView timeLabel, descriptionLabel, secondaryDescriptionLabel;
	private ImageView pinIcon;
	private View seperateView;
	private ImageView titleIcon;
	
	private Context mContext;
	
	public RelativeLayout getContentBackground() {
		return contentBackground;
	}

	private void init(Context context){
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View view = inflater.inflate(R.layout.route_breakdown_cell, this);
	    this.contentBackground = (RelativeLayout)view.findViewById(R.id.content_background);
	    
	    this.descriptionLabel = (TextView)view.findViewById(R.id.description_label);
	    this.secondaryDescriptionLabel =  (TextView)view.findViewById(R.id.secondary_description_label);
	    this.timeLabel =   (TextView)view.findViewById(R.id.time_label);
	    this.seperateView =  view.findViewById(R.id.seperator);
	    
	    /** Icons */
	    this.titleIcon =  (ImageView)view.findViewById(R.id.title_icon);
	    this.pinIcon =  (ImageView)view.findViewById(R.id.pin_icon);
	    
	    
	    /** Font Styles */
	    Theme.boldFont(view, R.id.time_label);
	    Theme.lightFont(view, R.id.description_label);
	    Theme.regularFont(view, R.id.secondary_description_label);
	    
	    
	    // Screen density turns dp into pixels. At density 2.0 the height is (int)(200 + 0.5) = 200
	    // px, and at 1.5 it is 150 px. The added 0.5 makes the cast round to nearest instead of
	    // truncating.
	    final float scale = getContext().getResources().getDisplayMetrics().density;
	    // convert 100dp into pixels for the cell height; the width wraps its content
	    int pixels = (int) (100 * scale + 0.5f);
	    
	    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, pixels);
	    
	    setLayoutParams(layoutParams);
	    
	    // Only the two transit themes tint the background. Other themes keep the layout's colour.
	    if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransit)){
	    	contentBackground.setBackgroundColor(Theme.lightGreenColor());
		}
		else if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransitPlus)){
			contentBackground.setBackgroundColor(Theme.lightBlueColor());
		}
	}
	
	public RouteBreakDownCell(Context context) { 
		super(context);
		init(context);
	}

	public RouteBreakDownCell(Context context, AttributeSet attrs) { 
		super(context, attrs);
		init(context);
	}

	public RouteBreakDownCell(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Time mode hides the title icon and upper-cases the time, so "10:15 am" shows as "10:15 AM".
	 * Neither mode shows views the other hid, so a cell should stay in one mode.
	 */
	public void setTimeIconAndDescriptions(String time, int aPinIcon, String aDescription, String aSecondaryDescription){
		this.titleIcon.setVisibility(GONE);
		this.setTimeLabel(time.toUpperCase());
		this.setPinIcon(aPinIcon);
		this.setDescriptionLabel(aDescription);
		this.setSecondaryDescriptionLabel(aSecondaryDescription);
	}
	
	/**
	 * Title mode hides the pin icon and time label. Both modes set the two descriptions in the
	 * same way.
	 */
	public void setTitleIconAndDescriptions(int aTitleIcon, String aDescription, String aSecondaryDescription){
		this.pinIcon.setVisibility(GONE);
		this.timeLabel.setVisibility(GONE);
		this.setTitleIcon(aTitleIcon);
		this.setDescriptionLabel(aDescription);
		this.setSecondaryDescriptionLabel(aSecondaryDescription);
	}

	public void setDescriptionLabel(String descriptionLabel) {
		this.descriptionLabel.setText(descriptionLabel);
	}

	public void setPinIcon(int pinIcon) {
		this.pinIcon.setImageResource(pinIcon);
	}

	public void setSecondaryDescriptionLabel(String secondaryDescriptionLabel) {
		this.secondaryDescriptionLabel.setText(secondaryDescriptionLabel);
	}

	public void setTimeLabel(String timeLabel) {
		this.timeLabel.setText(timeLabel);
	}
	
	public void setTitleIcon(int titleIcon) {
		this.titleIcon.setImageResource(titleIcon);
	}

	/**
	 * Exposed so a caller can change the separator per cell, for example its visibility.
	 */
	public View getSeperateView() {
		return seperateView;
	}
}
