/*
 * A rating panel for a finished taxi booking: five tappable stars, a word label for the chosen
 * score, a comment field and a submit button whose handling belongs to whoever gets it through
 * getSubmitButton. Each constructor calls init, which inflates the layout, wires the star and
 * comment listeners and fills the driver and fleet names from the current booking in DataManager.
 * A star tap stores a score of 1 to 5 in rating and redraws the stars through updateRating.
 * Callers read the score and the comment text through the getters. The panel lifts while the
 * comment is typed and drops back when editing ends.
 */
package com.daldetia.theride.menu.main_map.taxi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.custom.CustomEditText;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.Theme;

public class RatingView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Kept so slideDown can look up the input method service.
	 */
	private Context currentContext;
	private TextView companyNameLabel, nameLabel, ratingLabel;
	private CustomEditText commentField;
	private ImageView[] stars;
	private Button submitButton;
	/**
	 * Score from 0 (no star picked) to 5. Only star taps set it, and init and hiding the panel
	 * reset it to 0.
	 */
	private int rating;
	
	public void init(Context context){ 
		rating = 0;
		currentContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's views directly under this
		// RelativeLayout and returns this view itself.
		final View view = inflater.inflate(R.layout.rating_layout, this);
		
		/** Company Name, Driver Name and Comment field */
		companyNameLabel = (TextView) view.findViewById(R.id.company_name);
		nameLabel = (TextView) view.findViewById(R.id.drivers_real_name);
		commentField = (CustomEditText)view.findViewById(R.id.comment);
		ratingLabel = (TextView)view.findViewById(R.id.rating_label);
		commentField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		/** Submit Button */
		submitButton = (Button)view.findViewById(R.id.submit_button);
		
		commentField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Lifts the whole panel by a third of its height over half a second, so a 600 px
				// panel moves up 200 px to keep the field above the keyboard. Returning false lets
				// the touch still reach the field so it takes focus.
				RatingView.this.animate().translationY(-(getHeight()/3)).setDuration(500);
				return false;
			}
		});

		commentField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Either an Enter key event or the keyboard's Done action ends editing. Returning
		        // false keeps the default editor handling as well.
		        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
		        	slideDown();
		        }
		        return false;
		    }
		});
		
		/** Stars */
		stars = new ImageView[5];
		stars[0] = (ImageView)view.findViewById(R.id.star1);
		stars[1] = (ImageView)view.findViewById(R.id.star2);
		stars[2] = (ImageView)view.findViewById(R.id.star3);
		stars[3] = (ImageView)view.findViewById(R.id.star4);
		stars[4] = (ImageView)view.findViewById(R.id.star5);
		stars[0].setOnClickListener(this);
		stars[1].setOnClickListener(this);
		stars[2].setOnClickListener(this);
		stars[3].setOnClickListener(this);
		stars[4].setOnClickListener(this);
		
		// The layout preview skips fonts and updateUI, because updateUI needs a current booking
		// from DataManager.
		if (!view.isInEditMode()){
			/** Fonts */
			Theme.mediumFont(view, R.id.company_name_label);
			Theme.mediumFont(view, R.id.driver_name_label);
			Theme.mediumFont(view, R.id.rating_label);
			
			Theme.boldFont(view, R.id.company_name);
			Theme.boldFont(view, R.id.drivers_real_name);
	        
			Theme.lightFont(view, R.id.submit_button);
			updateUI();
		}
	}
	
	/**
	 * Hides the soft keyboard for this window and returns the panel to its resting position,
	 * undoing the lift from the touch listener.
	 */
	public void slideDown(){
		InputMethodManager imm = (InputMethodManager) currentContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
		RatingView.this.animate().translationY(0).setDuration(500);
	}
	
	/**
	 * A name is copied only when it is non-empty, so an empty name leaves whatever the label
	 * already shows.
	 */
	public void updateUI(){
		if (DataManager.getInstance().getCurrentBooking().getDriverName().length() > 0){
			nameLabel.setText(DataManager.getInstance().getCurrentBooking().getDriverName());
		}
		
		if (DataManager.getInstance().getCurrentBooking().getFleetName().length() > 0){
			companyNameLabel.setText(DataManager.getInstance().getCurrentBooking().getFleetName());
		}
	}

	
	@Override
	public void  setVisibility(int visibility) {
		// Showing the panel refreshes the names from the booking. Any other state (INVISIBLE or
		// GONE) clears the comment, the rating and its label, and redraws all stars off.
		super.setVisibility(visibility);
		if (visibility ==  View.VISIBLE){
			updateUI();
		}
		else{
			commentField.setText("");
			rating = 0;
			ratingLabel.setText("");
			updateRating(0);
		}
	}
	
	public RatingView(Context context) { 
		super(context);
		init(context);
	}

	public RatingView(Context context, AttributeSet attrs) { 
		super(context, attrs);
		init(context);
	}

	public RatingView(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * The parameter hides the field. All five stars go off first, then the first rating stars go
	 * on, so 3 lights star1 to star3. Expects 0 to 5.
	 */
	public void updateRating(int rating){
		for (int i = 0; i < 5; i++){
			stars[i].setImageResource(R.drawable.cab_rating_off);
		}
		
		for (int i = 0; i < rating; i++){
			stars[i].setImageResource(R.drawable.cab_rating_on);
		
		}
	}

	@Override
	public void onClick(View v) {
		// The clicked view is matched against the stars in order. The tapped star's position plus
		// one becomes the score and picks its label string.
		if (v.equals(stars[0])){
			rating = 1;
			ratingLabel.setText(getResources().getString(R.string.POOR));
		}
		
		else if (v.equals(stars[1])){
			rating = 2;
			ratingLabel.setText(getResources().getString(R.string.below_average));
		}
		
		else if (v.equals(stars[2])){
			rating = 3;
			ratingLabel.setText(getResources().getString(R.string.AVERAGE));
		}
		
		else if (v.equals(stars[3])){
			rating = 4;
			ratingLabel.setText(getResources().getString(R.string.GREAT));
		}
		
		else if (v.equals(stars[4])){
			rating = 5;
			ratingLabel.setText(getResources().getString(R.string.excellent));
		}
		updateRating(rating);
	}

	public Button getSubmitButton() {
		return submitButton;
	}

	public EditText getCommentField() {
		return commentField;
	}
	
	/**
	 * Returns 0 when no star has been tapped since the panel was last hidden.
	 */
	public int getRating(){
		return rating;
	}
}
