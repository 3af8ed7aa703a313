/*
 * Panel shown while a booked taxi is on its way, with driver name, cab ID, arrival time and its
 * unit, a proximity image, a timer area, five rating stars, and cancel and call buttons. Each
 * constructor calls init to inflate the layout and cache these views. Callers fill the views
 * through the getters and set the star count with updateRating. updateUIForPickedUp hides the
 * cancel button, timer and proximity image once the rider is aboard, and resetUI shows them again.
 * Hiding the panel runs resetUI, so the next showing starts in the waiting state.
 */
package com.daldetia.theride.menu.main_map.taxi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.global.Theme;
import com.google.android.gms.maps.GoogleMap;

public class TaxiArrivalView extends RelativeLayout{

	private Context currentContext;
	private TextView driverNameLabel, cabIDLabel, timeLabel, unitLabel;
	private ImageButton callDriverButton;
	private Button cancelButton;
	private LinearLayout timerLayout;
	private ImageView[] stars;
	private ImageView proximityImageView;
	/**
	 * Set only by the constructor that takes a GoogleMap, or by setMap.
	 */
	private GoogleMap map;
    private FrameLayout taxiArrivalFrameLayout;

	public LinearLayout getTimerLayout() {
		return timerLayout;
	}

    public FrameLayout getTaxiArrivalFrameLayout() {
        return taxiArrivalFrameLayout;
    }

    public void init(Context context){ 
		currentContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.taxi_arrival_layout, this);
		
		timerLayout = (LinearLayout)view.findViewById(R.id.timer_layout);

        /** Frame Layout */
        taxiArrivalFrameLayout = (FrameLayout)view.findViewById(R.id.frameLayout_taxiarrival);

		/** Labels */
		driverNameLabel = (TextView) view.findViewById(R.id.driver_name);
		cabIDLabel = (TextView) view.findViewById(R.id.cab_id);
		timeLabel = (TextView) view.findViewById(R.id.time);
		unitLabel = (TextView) view.findViewById(R.id.unit_label2);
		
		/** Proximity */
		proximityImageView = (ImageView)view.findViewById(R.id.proximity);
		
		/** Buttons */
		cancelButton = (Button)view.findViewById(R.id.cancel_button);
		callDriverButton = (ImageButton)view.findViewById(R.id.call_button);
		
		/** Stars */
		stars = new ImageView[5];
		stars[0] = (ImageView)view.findViewById(R.id.star1);
		stars[1] = (ImageView)view.findViewById(R.id.star2);
		stars[2] = (ImageView)view.findViewById(R.id.star3);
		stars[3] = (ImageView)view.findViewById(R.id.star4);
		stars[4] = (ImageView)view.findViewById(R.id.star5);
		
		// Fonts are left out in the layout preview.
		if (!view.isInEditMode()){
			/** Fonts */
			Theme.lightFont(view, R.id.driver_name);
			Theme.lightFont(view, R.id.cab_id);
			Theme.boldFont(view, R.id.time);
			Theme.boldFont(view, R.id.unit_label2);
			Theme.lightFont(view, R.id.cancel_button);
		}
	}
	
	/**
	 * Restores the three views that updateUIForPickedUp hides. Both methods toggle the same set,
	 * so a view added to one belongs in the other.
	 */
	public void resetUI(){
		getCancelButton().setVisibility(View.VISIBLE);
		getTimerLayout().setVisibility(View.VISIBLE);
		getProximityImageView().setVisibility(View.VISIBLE);
	}
	
	public void updateUIForPickedUp(){
		getCancelButton().setVisibility(View.GONE);
		getTimerLayout().setVisibility(View.GONE);
		getProximityImageView().setVisibility(View.GONE);
	}

	@Override
	public void  setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Any state other than VISIBLE, whether INVISIBLE or GONE, returns to the pre-pickup
		// layout. A reused panel for a later booking therefore shows cancel and timer again.
		if (!(visibility ==  View.VISIBLE)){
			resetUI();
		}
	}
	
	/**
	 * Code-only constructor. The map is stored before the layout is inflated.
	 */
	public TaxiArrivalView(Context context, GoogleMap aMap) { 
		super(context);
		setMap(aMap);
		init(context);
	}

	public TaxiArrivalView(Context context, AttributeSet attrs) { 
		super(context, attrs);
		init(context);
	}

	public TaxiArrivalView(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setMap(GoogleMap aMap){
		this.map = aMap;
	}
	
	/**
	 * Lights the first `rating` stars and turns the others off. The value must be 0 to 5.
	 */
	public void updateRating(int rating){
		for (int i = 0; i < 5; i++){
			// With rating 3, indices 0 to 2 get the on image and 3 and 4 the off image. A value of
			// 0 or below leaves all five off.
			stars[i].setImageResource(i < rating ? R.drawable.cab_info_rating_on : R.drawable.cab_info_rating_off);
		}
	}

	public ImageButton getCallDriverButton() {
		return callDriverButton;
	}

	public Button getCancelButton() {
		return cancelButton;
	}

	public TextView getTimeLabel() {
		return timeLabel;
	}

	public ImageView getProximityImageView() {
		return proximityImageView;
	}

	public TextView getDriverNameLabel() {
		return driverNameLabel;
	}
	
	public TextView getCabIDLabel(){
		return cabIDLabel;
	}

	public TextView getUnitLabel() {
		return unitLabel;
	}
}
