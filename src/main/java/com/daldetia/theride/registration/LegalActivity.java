/*
 * Shows either the general terms or the payment terms in a WebView, with the page chosen by the
 * boolean "terms" extra and by the device language. Only English and French have pages. Any other
 * language gets an error alert whose OK button closes the activity, and nothing is loaded. While a
 * page loads, the shared loader from ViewStackManager stays up until onPageFinished dismisses it.
 */
package com.daldetia.theride.registration;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.daldetia.theride.R;
import com.daldetia.theride.base.BaseActivity;
import com.daldetia.theride.global.GlobalUtilities;
import com.daldetia.theride.global.ViewStackManager;

public class LegalActivity extends BaseActivity{
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = View.inflate(this, R.layout.terms_view, null);
		setContentView(rootView);
		final boolean proceed;
		final String error;
		final String url;
		final ImageButton closeButton = (ImageButton)rootView.findViewById(R.id.close_button);

		// A missing extra reads as false, so the payment terms are shown unless the caller passes
		// terms=true.
		final boolean isTerms = getIntent().getBooleanExtra("terms", false);
		
		if (isTerms)
		{
			error = getResources().getString(R.string.no_language_t_c);
		}
		else
		{
			error = getResources().getString(R.string.no_language_payment);
		}
		
		// The match is exact, so a device reporting "de" falls through to the error branch below.
		if(GlobalUtilities.deviceLanguage().equals("en"))
		{
			if (isTerms)
			{
				url = "http://transitapp.example/termsandconditions/";
			}
			else
			{
				url = "http://transitapp.example/payment-terms/";
			}
			proceed = true;
		}
		else if(GlobalUtilities.deviceLanguage().equals("fr"))
		{
			
			if (isTerms)
			{
				url = "http://transit-fr.example/modalites/";
			}
			else
			{
				url = "http://transit-fr.example/modalites-de-paiement/";
			}
			proceed = true;
		}
		else
		{
			// The final url must be assigned on every path, but this empty value is never loaded
			// because proceed is false.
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
			ViewStackManager.showBasicLoader(this);
			final WebView webview=(WebView)rootView.findViewById(R.id.webview);
			webview.getSettings().setJavaScriptEnabled(false);
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setUseWideViewPort(true);
			
			// Links tapped inside the page load in this same WebView instead of being handed to
			// another app.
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
		
		
		// This is wired on every path, so the user can leave whether or not a page loaded.
		closeButton.setOnClickListener	(new View.OnClickListener() {
			public void onClick (View v) {
				finish();
			}  
		});
	}
}
