/*
 * Signs a user in and then routes them on through a chain of three requests. A login tap stores
 * the typed credentials on DataManager's current user and sends them with the GPS position,
 * language and push token. A 200 reply replaces the current user with one built from the response
 * and calls getUserData, which merges in the full profile. That step calls
 * processNotificationListRequest, which opens MainWebView when the notification list is non-empty
 * and MainDrawerActivity otherwise, finishing this activity either way.
 */
package com.daldetia.theride.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daldetia.theride.MainWebView;
import com.daldetia.theride.R;
import com.daldetia.theride.base.BaseActivity;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.TheRideLocationManager;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.global.ViewStackManager;
import com.daldetia.theride.menu.MainDrawerActivity;
import com.daldetia.theride.models.User;
import com.daldetia.theride.requests.APIManager;
import com.daldetia.theride.requests.TheRideJsonResponseHandler;
import com.google.android.gms.maps.model.LatLng;

import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private Button          forgotPasswordButton;
	private EditText        emailField;
	private EditText        passwordField;
	private Button          loginButton;
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = View.inflate(this, R.layout.login_activity_v2, null);
		setContentView(view);
		
		emailField          = (EditText)view.findViewById(R.id.emailAddress);
		passwordField       = (EditText)view.findViewById(R.id.password);
		forgotPasswordButton = (Button)view.findViewById(R.id.forgot_password);
		loginButton         = (Button)view.findViewById(R.id.login_button);
		
		// A caller can prefill the email through the "emailAddress" extra. A null or empty value
		// leaves the field as the layout defines it.
		String emailAddress = getIntent().getStringExtra("emailAddress");
		if(emailAddress != null && emailAddress.length() > 0) {
			emailField.setText(emailAddress);
		}
				
		Theme.mediumFont(view, R.id.forgot_password);
		Theme.mediumFont(view, R.id.login_button);
				
		Theme.lightFont(view, R.id.emailAddress);
		Theme.lightFont(view, R.id.password);
		Theme.lightFont(view, R.id.loginTitle);
		
		forgotPasswordButton.setOnClickListener(new View.OnClickListener() {		
			@Override public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), ForgotPasswordActivity.class);
				startActivity(intent);
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {		
			@Override public void onClick(View v) {				
				// Credentials are stored on the current user before the request. On success that
				// object is replaced at setCurrentUser, which is why getUserData writes them
				// again.
				DataManager.getInstance().getCurrentUser().setEmailAddress(emailField.getText().toString());
				DataManager.getInstance().getCurrentUser().setPassword(passwordField.getText().toString());
				
				ViewStackManager.getInstance().showBasicLoader(LoginActivity.this);				
				
				LatLng currentLocation = new LatLng(TheRideLocationManager.getInstance().getGpsTracker().getLatitude(),
						TheRideLocationManager.getInstance().getGpsTracker().getLongitude());
					
				APIManager.getInstance().loginRequest(emailField.getText().toString(),  passwordField.getText().toString(), currentLocation, 
						DataManager.getInstance().getCurrentUser().getLanguage(), DataManager.getInstance().getCurrentUser().getPushToken(),
						new TheRideJsonResponseHandler(LoginActivity.this){
					@Override public void onSuccess(int statusCode, Header headers[], JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						// The loader is dismissed here, before the follow-up getUserData request,
						// and that request's handler dismisses it again when its reply arrives.
						ViewStackManager.getInstance().dismissBasicLoader();
						
						// Only HTTP 200 continues the chain. Any other status delivered to this
						// handler shows a fixed "Error" dialog and leaves the user on this screen.
						if(statusCode == HttpURLConnection.HTTP_OK) {
							User user = new User(response);

							DataManager.getInstance().setCurrentUser(user);
							LoginActivity.this.getUserData();
							
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
							builder.setMessage("Error")
							       .setCancelable(false)
							       .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
							           @Override public void onClick(DialogInterface dialog, int id) {
							                dialog.dismiss();
							           }
							       });
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				});
			}
		});
	}
	
	/**
	 * Second step of the chain, run only after a 200 login reply. A non-200 reply has no else
	 * branch here, so the chain stops with the loader already dismissed.
	 */
	private void getUserData() {
		APIManager.getInstance().getUserRequest(new TheRideJsonResponseHandler(this){
			@Override public void onSuccess(int statusCode, Header headers[], JSONObject response) {
				super.onSuccess(statusCode, headers, response);
			
				ViewStackManager.getInstance().dismissBasicLoader();
				
				if(statusCode == HttpURLConnection.HTTP_OK) {
					// Re-applies the typed credentials because setCurrentUser installed a new User
					// built from the login response, so the values set before the request sit on
					// the old object. updateUserWithJson then merges the profile into the new one.
					DataManager.getInstance().getCurrentUser().setEmailAddress(emailField.getText().toString());
					DataManager.getInstance().getCurrentUser().setPassword(passwordField.getText().toString());
					
					DataManager.getInstance().getCurrentUser().updateUserWithJson(response);
					
					LoginActivity.this.processNotificationListRequest();	
				}
			}
		});
	}
	
	/**
	 * Final step, which picks the landing screen from the notification list requested for the
	 * "login" context.
	 */
	private void processNotificationListRequest() {
		try
		{			
		  // If any call here throws NullPointerException while building the position or sending
		  // the request, the catch below skips the list and opens MainDrawerActivity directly.
		  LatLng currentPosition = new LatLng(TheRideLocationManager.getInstance().getGpsTracker().getLocation().getLatitude(), 
				  	TheRideLocationManager.getInstance().getGpsTracker().getLocation().getLongitude());
		
		  APIManager.getInstance().notificationsListRequest(currentPosition, "login", new TheRideJsonResponseHandler(this, false){
					@Override public void onSuccess(int statusCode, Header headers[], JSONArray response) {
						super.onSuccess(statusCode, headers, response);
					
						if(statusCode == HttpURLConnection.HTTP_OK) {
							// A non-empty array, for example two notices, opens MainWebView with
							// type "login", and an empty array goes straight to the drawer. A
							// non-200 status starts no screen, so the user stays here.
							if(response.length() > 0) {
								Intent notificationsIntent = new Intent(LoginActivity.this, MainWebView.class);
								notificationsIntent.putExtra("type", "login");
								LoginActivity.this.startActivity(notificationsIntent);
								LoginActivity.this.finish();
							} else {
								Intent mainDrawerIntent = new Intent(LoginActivity.this, MainDrawerActivity.class);
								LoginActivity.this.startActivity(mainDrawerIntent);
								LoginActivity.this.finish();
							}
						} 
					}
		  });
		}
		catch(NullPointerException exception)
		{
			Intent intent = new Intent(this, MainDrawerActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
