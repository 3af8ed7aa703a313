/*
 * Presents seven tip pages in a swipeable pager, with a row of seven indicator dots and a close
 * button that finishes the activity. onCreate builds each page as a TutorialView from an image, a
 * title and a body string, colours every dot gray, and passes the pages, dots and pager to
 * ViewPagerAdapter, which is set as the pager's adapter. The pages and dots arrays are matched by
 * index, so adding a tip means adding a view, adding a dot to the layout and growing both arrays
 * together.
 */
package com.daldetia.theride.menu.tips_and_tricks;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldetia.theride.R;
import com.daldetia.theride.base.BaseActivity;
import com.daldetia.theride.custom.ViewPagerAdapter;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.tutorial.TutorialView;

public class TipsAndTricksActivity extends BaseActivity {

	private Button closeButton;
	private View[] views;
	private ViewPager pager;
	private ImageView[] dots;
	private PagerAdapter adapter;
	private LinearLayout dotsLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View v = View.inflate(TipsAndTricksActivity.this, R.layout.tutorial_layout, null);
		setContentView(v);
		
		closeButton = (Button) v.findViewById(R.id.close_button);
		dotsLayout = (LinearLayout) v.findViewById(R.id.page_count_layout);
		
		// Close button
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();	
			}
		});
		Theme.regularFont(findViewById(android.R.id.content).getRootView(), R.id.close_button);
		
		// Dots
		dots = new ImageView[7];
		// Slots 0 to 6 take dot1 to dot7 from the layout. A lookup that returns null makes the
		// loop below throw a NullPointerException.
		dots[0] = (ImageView) v.findViewById(R.id.dot1);
		dots[1] = (ImageView) v.findViewById(R.id.dot2);
		dots[2] = (ImageView) v.findViewById(R.id.dot3);
		dots[3] = (ImageView) v.findViewById(R.id.dot4);
		dots[4] = (ImageView) v.findViewById(R.id.dot5);
		dots[5] = (ImageView) v.findViewById(R.id.dot6);
		dots[6] = (ImageView) v.findViewById(R.id.dot7);
		
		for (ImageView dot : dots){
			// The cast requires each dot's image to be a GradientDrawable; any other drawable type
			// throws ClassCastException.
			GradientDrawable bgShape = (GradientDrawable)dot.getDrawable();
           	bgShape.setColor(Color.GRAY);
		}
		
		// Views
		View[] views = new View[7];
		
		// Every page follows the same three setters, and page n uses image tips_0n and body
		// tip_body_0(n-1). For example, the fourth page uses tips_04 and tip_body_03.
		TutorialView firstView = new TutorialView(getBaseContext(), null);
		firstView.setMainImageView(R.drawable.tips_01);
		firstView.setTitleLabel(getResources().getString(R.string.fare_estimate));
		firstView.setDescriptionLabel(getResources().getString(R.string.tip_body_00));
		
		TutorialView secondView = new TutorialView(getBaseContext(), null);
		secondView.setMainImageView(R.drawable.tips_02);
		secondView.setTitleLabel(getResources().getString(R.string.your_taxi_eta));
		secondView.setDescriptionLabel(getResources().getString(R.string.tip_body_01));
		
		TutorialView thirdView = new TutorialView(getBaseContext(), null);
		thirdView.setMainImageView(R.drawable.tips_03);
		thirdView.setTitleLabel(getResources().getString(R.string.rate_your_ride));
		thirdView.setDescriptionLabel(getResources().getString(R.string.tip_body_02));
		
		TutorialView fourthView = new TutorialView(getBaseContext(), null);
		fourthView.setMainImageView(R.drawable.tips_04);
		fourthView.setTitleLabel(getResources().getString(R.string.transit_plus));
		fourthView.setDescriptionLabel(getResources().getString(R.string.tip_body_03));
		
		TutorialView fifthView = new TutorialView(getBaseContext(), null);
		fifthView.setMainImageView(R.drawable.tips_05);
		fifthView.setTitleLabel(getResources().getString(R.string.promo_codes));
		fifthView.setDescriptionLabel(getResources().getString(R.string.tip_body_04));
		
		TutorialView sixthView = new TutorialView(getBaseContext(), null);
		sixthView.setMainImageView(R.drawable.tips_06);
		sixthView.setTitleLabel(getResources().getString(R.string.cost_per_ride));
		sixthView.setDescriptionLabel(getResources().getString(R.string.tip_body_05));
		
		TutorialView seventhView = new TutorialView(getBaseContext(), null);
		seventhView.setMainImageView(R.drawable.tips_07);
		seventhView.setTitleLabel(getResources().getString(R.string.my_rides));
		seventhView.setDescriptionLabel(getResources().getString(R.string.tip_body_06));
		
		views[0] = firstView;
		views[1] = secondView;
		views[2] = thirdView;
		views[3] = fourthView;
		views[4] = fifthView;
		views[5] = sixthView;
		views[6] = seventhView;
		
		// The local array declared above shadows the field, so this assignment is what stores the
		// pages in the field.
		this.views = views;
		
		pager = (ViewPager) v.findViewById(R.id.pager);
	    // The views and dots arrays are passed together, so both must keep the same length and
	    // order.
	    adapter = new ViewPagerAdapter(this, views, dots, pager, Color.GRAY);
	    pager.setAdapter(adapter);
		
	}
}
