/*
 * Lets the user request a password reset for an email address. onCreate inflates and styles the
 * layout and keeps the email field for later. The close and cancel buttons both just finish the
 * activity. The reset button sends the trimmed address through APIManager, and on success it shows
 * a confirmation popup whose button closes this screen.
 */
package com.daldetia.theride.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.daldetia.theride.R;
import com.daldetia.theride.base.BaseActivity;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.global.ViewStackManager;
import com.daldetia.theride.requests.APIManager;
import com.daldetia.theride.requests.TheRideJsonResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity {
	/**
	 * Assigned in onCreate and read only when the reset button is pressed, so resetPassword
	 * depends on onCreate having run first.
	 */
	private EditText emailAddressField;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = View.inflate(this, R.layout.forgot_password_layout, null);
		setContentView(view);
		
		Theme.lightFont(view, R.id.forgot_password);
		Theme.lightFont(view, R.id.email_address);
		
		ImageButton closeButton = (ImageButton)view.findViewById(R.id.close_button);
		Button cancelButton     = (Button)view.findViewById(R.id.cancel_button);
		Button resetButton      = (Button)view.findViewById(R.id.reset_password);
		emailAddressField       = (EditText)view.findViewById(R.id.email_address);
			
		Theme.mediumFont(view, R.id.cancel_button);
		Theme.mediumFont(view, R.id.reset_password);
			
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
		
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				resetPassword();
			}
		});	
	}
	
	private void resetPassword() {
		ViewStackManager.getInstance().showBasicLoader(this);
		APIManager.getInstance().resetPassword(emailAddressField.getText().toString().trim(), new TheRideJsonResponseHandler(this){
			@Override public void onSuccess(int statusCode, Header headers[], JSONObject response) {
				// statusCode is not checked here, so every response delivered to onSuccess is
				// treated as a sent reset.
				super.onSuccess(statusCode, headers, response);
				
				ViewStackManager.getInstance().dismissBasicLoader();
				
				// The popup's button handler dismisses the popup and then finishes this activity,
				// so the user returns to the previous screen in the back stack.
				ViewStackManager.getInstance().showSuccess(ForgotPasswordActivity.this, null, new View.OnClickListener() {
					@Override public void onClick(View v) {
						ViewStackManager.getInstance().dismissSuccess();
						ForgotPasswordActivity.this.finish();
					}
				}, ForgotPasswordActivity.this.getResources().getString(R.string.password_reset_sent), ForgotPasswordActivity.this.getResources().getString(R.string.password_reset_sent_text), 
				null, ForgotPasswordActivity.this.getResources().getString(R.string.Okay), R.drawable.popup_sent_message);					
			}
		});
	}
}
