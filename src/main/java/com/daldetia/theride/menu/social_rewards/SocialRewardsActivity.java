/*
 * Lets the user share an invitation through Facebook, Twitter, email or SMS, then asks the server
 * for a social reward once a share counts as done. onCreate must run first: it loads the subject
 * and message text, creates the Facebook callback manager and share dialog, and wires the four
 * buttons to onClick, which logs an analytics event and starts the matching share. Completion
 * arrives by three routes: the Facebook share callback, onActivityResult for the tweet and email
 * screens, and the SMS observer's listener. Every route ends in processSocialMedia, which posts
 * the share type and, once the user confirms the alert, adds the returned credits to the stored
 * user.
 */
package com.daldetia.theride.menu.social_rewards;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.daldetia.theride.R;
import com.daldetia.theride.base.BaseActivityWithHeader;
import com.daldetia.theride.global.AnalyticsManager;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.ViewStackManager;
import com.daldetia.theride.requests.APIManager;
import com.daldetia.theride.requests.TheRideJsonResponseHandler;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialRewardsActivity extends BaseActivityWithHeader implements View.OnClickListener,  SmsSendObserver.SmsSendListener {
	
    /**
     * Receives every activity result that is not the tweet or email request code, including SMS
     * code 3, and forwards it to the Facebook share callback registered in onCreate.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Set once in onCreate and reused by every share method: the subject is the app name and the
     * content is the invitation text.
     */
    private String subject;
    private String content;
    private Button facebookButton;
    private Button twitterButton;
    private Button emailButton;
    private Button smsButton;

    @Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Request code 2 is the tweet composer, 4 the email chooser, and 3 the SMS app.
        Log.e("Results","Result Code "+requestCode+" "+resultCode+" "+data);
	    	switch (requestCode) {
		        
		        case 2:
		        	// Only a tweet screen that returns RESULT_OK earns a reward, so a cancelled
		        	// tweet does nothing.
		        	if (resultCode == RESULT_OK) {
			        	processSocialMedia("twitter");
			        }
					
		            break;
		        // The email reward is requested whatever result the chooser comes back with.
		        case 4:
		        	processSocialMedia("email");
		        	
		        	break;
		        // The SMS code lands here too, so the SMS reward never comes from this method; it
		        // comes from onSmsSendEvent.
		        default:
		            callbackManager.onActivityResult(requestCode, resultCode, data);
		            break;
		    }
       
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	View view = View.inflate(this, R.layout.social_rewards_layout, null);
    	setContentView(view);
    	
    	
    	subject = getResources().getString(R.string.app_name);
    	content = getResources().getString(R.string.hey_i_found_a_great_app_to_get_around_town_its_called_the_ride_therideapp_ca_after_you_register_ente);
    	
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);
        // Only onSuccess requests a reward; a cancel or an error is ignored without any message.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
            	processSocialMedia("facebook");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
        
        facebookButton = (Button) view.findViewById(R.id.facebook_button);
        twitterButton = (Button) view.findViewById(R.id.twitter_button);
        emailButton = (Button) view.findViewById(R.id.email_button);
        smsButton = (Button) view.findViewById(R.id.sms_button);

    	getHeader().setTitleLabel(getResources().getString(R.string.social_rewards));
    	getHeader().setSubPage();
    	getHeader().getCloseButton().setText(getResources().getString(R.string.Back));
    	
    	getHeader().getCloseButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
    	
    	facebookButton.setOnClickListener(this);
    	twitterButton.setOnClickListener(this);
    	emailButton.setOnClickListener(this);
    	smsButton.setOnClickListener(this);

    }
    
    @Override
    public void onClick(View v) {
    	// Views are matched by identity against the buttons stored in onCreate, and any other view
    	// does nothing.
    	if (v.equals(facebookButton)) {
    		AnalyticsManager.getInstance().trackEvent("Social Reward Facebook");
    		facebookShare();
    	} else if (v.equals(twitterButton)) {
    		AnalyticsManager.getInstance().trackEvent("Social Reward Twitter");
    		twitterShare();
    	} else if (v.equals(emailButton)) {
    		AnalyticsManager.getInstance().trackEvent("Social Reward Email");
    		emailShare();
    	} else if (v.equals(smsButton)) {
    		AnalyticsManager.getInstance().trackEvent("Social Reward SMS");
    		smsShare();
    	}
    }
    
    private void facebookShare() {
    	
    	// If the dialog cannot show link content, the tap does nothing and no reward is requested.
    	if (ShareDialog.canShow(ShareLinkContent.class)) {
	        ShareLinkContent linkContent = new ShareLinkContent.Builder()
	                .setContentTitle(subject)
	                .setContentDescription(content)
	                .setContentUrl(Uri.parse("http://www.carpool.example"))
	                .build();
	
	        shareDialog.show(linkContent);
    	}
    }
    
    private void twitterShare() {

        Intent tweetIntent = new TweetComposer.Builder(SocialRewardsActivity.this)
                .text(content)
                .createIntent();

        // Code 2 routes the result back to the tweet branch of onActivityResult.
        startActivityForResult(tweetIntent, 2);
    }
    
    private void emailShare() {
    	
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@carpool.example"});
        // Code 4 routes the chooser's result to the email branch of onActivityResult.
        startActivityForResult(Intent.createChooser(emailIntent, "Send Email"), 4);
    	
    	
    }
    private void smsShare() {
    	
    	 // The observer is created and started before the messaging app opens. It is given this
    	 // activity, which implements SmsSendListener, and a second argument of 15 * 1000L =
    	 // 15000.
    	 SmsSendObserver smsSendObserver = new SmsSendObserver(SocialRewardsActivity.this, 15 * 1000L);
         smsSendObserver.start();
        
        Intent msgAppIntent = new Intent(Intent.ACTION_SEND);
        msgAppIntent.setType("text/plain");
        msgAppIntent.putExtra("sms_body", content);
        msgAppIntent.putExtra("exit_on_sent", true);
        startActivityForResult(msgAppIntent, 3);
    	
    }
    @Override
    public void onSmsSendEvent(boolean didSendSuccess) {
        // Only a send the observer reports as successful asks for the sms reward.
        if (didSendSuccess) {
        	processSocialMedia("sms");
        }
     }
    /**
     * Posts the share type ("facebook", "twitter", "email" or "sms") to the redeem call. The
     * handler's own onSuccess runs before the response is read here.
     */
    private void processSocialMedia(String type) {

    	APIManager.getInstance().redeemSocialRewards(type, new TheRideJsonResponseHandler(SocialRewardsActivity.this, true) {
									
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("SUccess", "Success");

				try {
					// A missing or null credit field leaves credits at 0, which keeps the generic
					// redeemed message. A value of 1 picks the singular text, and above 1 the
					// count is formatted in, so 3 gives the plural text with 3.
					int credits = 0;
					
					if (!response.isNull("credit")) {
						credits = response.getInt("credit");
					}
					
					String message = getResources().getString(R.string.your_promotion_was_redeemed);
					
					if (credits == 1) {
						message = getResources().getString(R.string._1_credit_was_added_to_your_account);
					} else if (credits > 1) {
						message = String.format(getResources().getString(R.string.i_credits_were_added_to_your_account), credits);
					}
					// An effectively final copy is needed so the anonymous click listener can
					// capture the count.
					final int finalCredits = credits;
					// Credits reach the stored user only when the user taps Okay, not when the
					// response arrives.
					ViewStackManager.showAlert(SocialRewardsActivity.this, null,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Adds the credits to the balance, which counts from 0 while it has none (-1)
									DataManager.getInstance().getCurrentUser().setCredits(Math.max(DataManager.getInstance().getCurrentUser().getCredits(), 0) + finalCredits);
									// Saves the updated user so the new balance is kept beyond
									// memory.
									DataManager.getInstance().storeCurrentUser();
									ViewStackManager.dismissAlert();
								}
							},
							getResources().getString(R.string.thank_you),
							message, null, getResources().getString(R.string.Okay));
				} catch (JSONException e) {
					// getInt throws when credit is not a number; then no alert is shown and no
					// credit is added.
					e.printStackTrace();
				}
				
		    } 	
    	});
    }
}
