/*
 * Shows either the general terms or the pay-per-use terms in a WebView, chosen by the boolean
 * extra "terms" and by device language. Only English and French have pages. Any other language
 * gets an error alert whose Okay button closes the activity, and the web view is never loaded. The
 * header title and Back button are set up in every case.
 */
package com.daldetia.theride.menu.support;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldetia.theride.R;
import com.daldetia.theride.base.BaseActivityWithHeader;
import com.daldetia.theride.global.GlobalUtilities;
import com.daldetia.theride.global.ViewStackManager;

public class LegalMenuActivity extends BaseActivityWithHeader {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final View v = View.inflate(this, R.layout.terms_view, null);
		setContentView(v);
		
		// Hide the close button, the header for the page will replace this
		v.findViewById(R.id.close_button).setVisibility(View.GONE);
		
		String errorMessage = "";
		String pageTitle = "";
		// Cleared only in the unsupported-language branch, and it gates all of the web view setup
		// below.
		boolean showPage = true;
		
		// A missing extra defaults to false, which selects the pay-per-use terms.
		boolean terms = getIntent().getBooleanExtra("terms", false);
		
		if (terms) {
			errorMessage = getResources().getString(R.string.no_language_t_c);
			pageTitle = getResources().getString(R.string.terms_and_conditions);
		} else {
			errorMessage = getResources().getString(R.string.no_language_payment);
			pageTitle = getResources().getString(R.string.pay_per_use_terms);
		}
		
		// Checking language
		String url = "";
		// The language code must equal "en" or "fr" exactly; any other value, regional or not,
		// falls to the error branch.
		if (GlobalUtilities.deviceLanguage().equals("en")) {
			if (terms) {
				url = "http://getcarpool.example/termsandconditions/";
			} else {
				url = "http://getcarpool.example/payment-terms/";
			}
		} else if (GlobalUtilities.deviceLanguage().equals("fr")) {
			if (terms) {
				url = "http://covoiturage.example/modalites/";
			} else {
				url = "http://covoiturage.example/modalites-de-paiement/";
			} 
		} else {
			// The language is not yet prepared
			showPage = false;
			ViewStackManager.showAlert(LegalMenuActivity.this, null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewStackManager.dismissAlert();
					finish();
				}
			}, getResources().getString(R.string.Error), errorMessage, null, getResources().getString(R.string.Okay)); 
		}

		getHeader().setTitleLabel(pageTitle);
		getHeader().setSubPage();
		
		getHeader().getCloseButton().setText(getResources().getString(R.string.Back));
    	
    	getHeader().getCloseButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
    	
		if (showPage) {			
			// The loader shown here stays up until onPageFinished dismisses it.
			ViewStackManager.showBasicLoader(LegalMenuActivity.this);
			WebView webview = (WebView) v.findViewById(R.id.webview);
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
				public void onPageFinished(WebView view, String url) {
					ViewStackManager.dismissBasicLoader();
				}
			});
			
			webview.loadUrl(url);
			
		}
	}
}
