/*
 * Lets the user edit the phone number of the current user held by DataManager. The field starts
 * with the stored number. Done writes the field text back and closes the screen, while Cancel and
 * the close button both close it without changing anything.
 */
package com.daldetia.theride.registration;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.daldetia.theride.R;
import com.daldetia.theride.base.BaseActivity;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.Theme;

public class ModifyMobileNumberActivity extends BaseActivity {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = View.inflate(this, R.layout.mobile_number_view, null);
		setContentView(rootView);
		
		Theme.lightFont(rootView, R.id.mobile_title);
		Theme.lightFont(rootView, R.id.mobile_number);
		
		ImageButton closeButton = (ImageButton)rootView.findViewById(R.id.close_button);
		
		Button cancelButton = (Button)rootView.findViewById(R.id.cancel_button);
		Button doneButton = (Button)rootView.findViewById(R.id.done_button);
		
		final EditText mobileNumberField = (EditText)rootView.findViewById(R.id.mobile_number);

		Theme.mediumFont(rootView, R.id.cancel_button);
		Theme.mediumFont(rootView, R.id.done_button);
		
		// Prefilling means that pressing Done without edits writes back the same number.
		mobileNumberField.setText(	DataManager.getInstance().getCurrentUser().getPhoneNumber());
		
		closeButton.setOnClickListener	(new View.OnClickListener() {
			public void onClick (View v) {
				finish();
			}  
		});
		
		// Cancel and the close button behave the same way, since neither touches the user object.
		cancelButton.setOnClickListener	(new View.OnClickListener() {
			public void onClick (View v) {
				finish();
			} 
			});
		
		doneButton.setOnClickListener	(new View.OnClickListener() {
			public void onClick (View v) {
				// The text is passed exactly as typed, with no format check here, so an emptied
				// field sends an empty string.
				DataManager.getInstance().getCurrentUser().setPhoneNumber(mobileNumberField.getText().toString());
				finish();
			}  
		});

	}
}
