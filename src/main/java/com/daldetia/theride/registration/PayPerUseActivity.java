/*
 * Shows the payment terms page for the device language and records whether the user agrees. Either
 * choice logs a "Pricing Terms" analytics event and saves the flag on the current user through
 * DataManager. agreeToTermsRequest then moves on directly during onboarding, or first sends the
 * choice to the server and moves on only on HTTP 200. Disagreeing first asks for confirmation in
 * an alert. goToConfirmation either finishes the activity when reviewing or opens
 * ConfirmationActivity.
 */
package com.daldetia.theride.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

import com.daldetia.theride.R;
import com.daldetia.theride.base.BaseActivity;
import com.daldetia.theride.global.AnalyticsManager;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.GlobalUtilities;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.global.ViewStackManager;
import com.daldetia.theride.requests.APIManager;
import com.daldetia.theride.requests.TheRideJsonResponseHandler;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class PayPerUseActivity extends BaseActivity {
	
	/**
	 * Set from the "review" extra; when true, goToConfirmation finishes this screen instead of
	 * opening ConfirmationActivity.
	 */
	private boolean review = false;
	/**
	 * Set from the "fromOnboarding" extra; when true, the server update in agreeToTermsRequest is
	 * skipped.
	 */
	private boolean fromOnBoarding = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = View.inflate(this, R.layout.pay_per_use, null);
		setContentView(rootView);
		
		Theme.regularFont(rootView, R.id.agree);
		Theme.regularFont(rootView, R.id.disagree);
		
		Button agreeButton = (Button)rootView.findViewById(R.id.agree);
		Button disagreeButton = (Button)rootView.findViewById(R.id.disagree);
		ImageButton closeButton = (ImageButton)rootView.findViewById(R.id.close_button);
		
		review = getIntent().getBooleanExtra("review", false);
		fromOnBoarding = getIntent().getBooleanExtra("fromOnboarding", false);
		
		final boolean proceed;
		final String error = getResources().getString(R.string.no_language_payment);
		final String url;
		// The language rule matches LegalActivity, but only the payment page is offered; any
		// language other than "en" or "fr" gets the error alert, whose OK finishes the activity.
		if(GlobalUtilities.deviceLanguage().equals("en"))
		{
			url = "http://transitapp.example/payment-terms/";
			proceed = true;
		}
		else if(GlobalUtilities.deviceLanguage().equals("fr"))
		{
			url = "http://transit-fr.example/modalites-de-paiement/";
			proceed = true;
		}
		else
		{
			url = "";
			proceed = false;
			 final View.OnClickListener onOkay = new View.OnClickListener() {
		         @Override
		         public void onClick(View v) {
		        	 ViewStackManager.dismissAlert();
		        	finish();
		         }
		     };
			ViewStackManager.showAlert(this, null, onOkay, getResources().getString(R.string.Error), error, null, getResources().getString(R.string.Okay));
		}
		if (proceed)
		{
			// The loader is dismissed in onPageFinished below.
			ViewStackManager.showBasicLoader(this);
			final WebView webview=(WebView)rootView.findViewById(R.id.webview);
			webview.getSettings().setJavaScriptEnabled(false);
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setUseWideViewPort(true);
			
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
					view.loadUrl(url);
					return true;              
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					ViewStackManager.dismissBasicLoader();
				}
			});


			webview.loadUrl(url);
		}
		
		agreeButton.setOnClickListener	(new View.OnClickListener() {
			public void onClick (View v) {
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("Agreed", "YES");
				AnalyticsManager.getInstance();
				AnalyticsManager.trackEvent("Pricing Terms", map);
				// The flag is set and stored locally before the request is sent, so it stays saved
				// even if the server call does not return 200.
				DataManager.getInstance().getCurrentUser().setAgreedToTerms(true);
				DataManager.getInstance().storeCurrentUser();
				agreeToTermsRequest(true);
				}  
			});
		
		disagreeButton.setOnClickListener	(new View.OnClickListener() {
			public void onClick (View v) {
				
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("Agreed", "NO");
				AnalyticsManager.trackEvent("Pricing Terms", map);
				
				// Back only closes the alert, leaving the user on the terms page with nothing
				// stored.
				final View.OnClickListener onCancel = new View.OnClickListener() {
			         @Override
			         public void onClick(View v) {
			        	 ViewStackManager.dismissAlert();
			         }
			     };
			     
				// Only after the user confirms is the false flag stored and sent, so the analytics
				// event above is logged even if the user then backs out.
				final View.OnClickListener onContinue = new View.OnClickListener() {
			         @Override
			         public void onClick(View v) {
			        	 ViewStackManager.dismissAlert();
			        	 DataManager.getInstance().getCurrentUser().setAgreedToTerms(false);
			        	 DataManager.getInstance().storeCurrentUser();
			        	 agreeToTermsRequest(false);
			         }
			     };
					// The listeners pair with the labels by position: onContinue with Continue and
					// onCancel with Back.
					ViewStackManager.showAlert(PayPerUseActivity.this, onContinue, onCancel, getResources().getString(R.string.app_usage_notice), getResources().getString(R.string.please_note_that_you_will_still_be_able_to_use_the_app_for_transit_information_and_review_taxi_optio), 
					getResources().getString(R.string.Continue), 
					getResources().getString(R.string.Back));
				}  
			});
		
		closeButton.setOnClickListener	(new View.OnClickListener() {
			public void onClick (View v) {
				finish();
			}  
		});
	}
	

	/**
	 * Both buttons lead here after storing the flag locally. During onboarding the server call is
	 * skipped and the flow moves on at once; otherwise the loader is shown and the choice is sent
	 * through APIManager.
	 */
	private void agreeToTermsRequest(boolean agreeToTerms)
	{
		if (fromOnBoarding)
		{
			goToConfirmation();
		}
		else
		{
			ViewStackManager.showBasicLoader(this);
	
			APIManager.getInstance().updatePaymentTerms(agreeToTerms, new TheRideJsonResponseHandler(this)
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)	
				{
					// The base handler's onSuccess runs before the loader is dismissed and the
					// status is checked.
					super.onSuccess(statusCode, headers, response);
					ViewStackManager.dismissBasicLoader();
					// Any other success code leaves the user on this screen with the loader gone.
					if(statusCode == HttpURLConnection.HTTP_OK)
					{
						goToConfirmation();
					}
				}
			});
		}
	}
		
	/**
	 * Opening ConfirmationActivity does not finish this activity, so going back returns to the
	 * terms; the review path saves the user again and closes.
	 */
	private void goToConfirmation()
	{
		//	we decide what activity we will go to next
		if (review == true)
		{
			DataManager.getInstance().storeCurrentUser();
			finish();
		}
		else
		{
			Intent i = new Intent(this, ConfirmationActivity.class);
			startActivity(i);
		}
		
	}
}
