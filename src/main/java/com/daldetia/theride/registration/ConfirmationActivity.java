package com.daldetia.theride.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.base.BaseActivity;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.TheRideLocationManager;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.menu.MainDrawerActivity;
import com.daldetia.theride.requests.APIManager;
import com.daldetia.theride.requests.TheRideJsonResponseHandler;
import com.google.android.gms.maps.model.LatLng;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * An Activity to display to a customer that their account has not been confirmed
 */
public class ConfirmationActivity extends BaseActivity {
    /**
     * This is the textView that displays the mobile number
     */
    private TextView mobileNumberLabel;

    @Override
    public void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inflating the layout
        final View viewLayout = View.inflate(this, R.layout.confirmation_layout,  null);

        setContentView(viewLayout);

        Theme.boldFont(viewLayout, R.id.mobile_number);
        Theme.lightFont(viewLayout, R.id.confirmation);
        Theme.lightFont(viewLayout, R.id.blurb1);
        Theme.lightFont(viewLayout, R.id.blurb2);
        Theme.lightFont(viewLayout, R.id.blurb3);
        Theme.regularFont(viewLayout, R.id.change_mobile_number);
        Theme.regularFont(viewLayout, R.id.resend_sms);

       // grabbing views from the layout
        final Button changePhoneButton = (Button)viewLayout.findViewById(R.id.change_mobile_number);
        final Button resendSMSButton = (Button)viewLayout.findViewById(R.id.resend_sms);

        // Kept as a field so onResume can refresh it after the number is changed.
        mobileNumberLabel = (TextView) viewLayout.findViewById(R.id.mobile_number);

        // setting the mobile number text view
        mobileNumberLabel.setText(DataManager.getInstance().getCurrentUser().getPhoneNumber());

        changePhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // creating an intent to start the modify mobile number activity
                Intent modifyMobileNumberIntent = new Intent(view.getContext(), ModifyMobileNumberActivity.class);

                startActivity(modifyMobileNumberIntent);
            }
        });

        // The number is read at click time, so a number changed in the modify screen is the one
        // resent.
        resendSMSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // resending the sms verification request
                APIManager.getInstance().resendSMSRequest(DataManager.getInstance().getCurrentUser().getPhoneNumber(), new TheRideJsonResponseHandler(ConfirmationActivity.this));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // updating the phone number when coming back from modify mobile number
       mobileNumberLabel.setText(DataManager.getInstance().getCurrentUser().getPhoneNumber());

        // checking if the user has been verified
        if(!DataManager.getInstance().getCurrentUser().isVerified()) {
            // This re-login runs on every resume while the stored user is unverified, so returning
            // from the SMS app or the number screen rechecks the status.
            checkUserStatus();
        }
    }

    /**
     * Check if the user has been confirmed by logging in again. If so, open the main screen
     */
    private void checkUserStatus() {
        // grabbing the location
       final LatLng currentLocation = new LatLng(TheRideLocationManager.getInstance().getGpsTracker().getLatitude(),
               TheRideLocationManager.getInstance().getGpsTracker().getLongitude());

        // Uses the stored email, password, language and push token with the current GPS fix. A
        // successful login is the only signal here that the account is confirmed.
        APIManager.getInstance().loginRequest(DataManager.getInstance().getCurrentUser().getEmailAddress(),
                DataManager.getInstance().getCurrentUser().getPassword(),
                currentLocation,
                DataManager.getInstance().getCurrentUser().getLanguage(),
                DataManager.getInstance().getCurrentUser().getPushToken(),
                new TheRideJsonResponseHandler(this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // The base handler still processes the response before this screen moves
                        // on; the response body is not inspected here.
                        super.onSuccess(statusCode, headers, response);

                        // creating an intent to go to the main activity
                        Intent mainDrawerIntent = new Intent(ConfirmationActivity.this, MainDrawerActivity.class);
                        startActivity(mainDrawerIntent);
                        // Finishing removes this screen from the back stack, so Back from the main
                        // screen cannot return to it.
                        finish();

                    }

                    // Super is not called, so the base failure handling is skipped and the screen
                    // stays as it is until the next resume.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // not verified yet; stay on this screen silently
                    }
                });
    }
}
