/*
 * Shows the current user's four transport and notification preferences as switches and sends their
 * state to the server when the header's save button is tapped. The switches start from the user
 * held by DataManager. A save shows a loader, sends all four values in one call, and on an HTTP
 * 200 reply merges the server's JSON into that user and confirms with an alert. Failures go to the
 * base response handler, which dismisses the loader and reports the error.
 */
package com.daldetia.theride.menu.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.daldetia.theride.R;
import com.daldetia.theride.base.BaseActivityWithHeader;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.ViewStackManager;
import com.daldetia.theride.models.User;
import com.daldetia.theride.requests.APIManager;
import com.daldetia.theride.requests.TheRideJsonResponseHandler;

import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The user's four switches (notifications, Zipcar, bike share, car2go), saved to the server with
 * the header's save button.
 */
public class SettingsActivity extends BaseActivityWithHeader {

    private Switch notificationsSwitch;
    private Switch zipcarSwitch;
    private Switch bikesSwitch;
    private Switch car2goSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View aView = View.inflate(this, R.layout.settings_layout, null);
        setContentView(aView);

        getHeader().setTitleLabel(getResources().getString(R.string.Settings));
        getHeader().setSubPage();
        // Back only finishes the screen, so switch changes that were never saved are dropped.
        getHeader().getCloseButton().setText(getResources().getString(R.string.Back));
        getHeader().getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getHeader().getSaveButton().setVisibility(View.VISIBLE);
        getHeader().getSaveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });

        // The lookups use the inflated layout, so they must run after inflation and before the
        // switches are set from the user.
        notificationsSwitch = (Switch) aView.findViewById(R.id.notifications_switch);
        zipcarSwitch = (Switch) aView.findViewById(R.id.zipcar_switch);
        bikesSwitch = (Switch) aView.findViewById(R.id.bikes_switch);
        car2goSwitch = (Switch) aView.findViewById(R.id.car2go_switch);

        // getCurrentUser() is dereferenced right away, so a current user must exist before this
        // screen opens.
        User user = DataManager.getInstance().getCurrentUser();
        notificationsSwitch.setChecked(user.isSendPush());
        zipcarSwitch.setChecked(user.isZipCar());
        bikesSwitch.setChecked(user.isBikes());
        car2goSwitch.setChecked(user.isCars2Go());
    }

    private void saveSettings() {
        // The loader is dismissed in onSuccess below, or by the base handler's failure path.
        ViewStackManager.showBasicLoader(this);
        // The switch states are read at tap time and all four go in one request, so the server
        // always gets the full set, even if only one switch changed.
        APIManager.getInstance().updateSettingsRequest(notificationsSwitch.isChecked(), zipcarSwitch.isChecked(),
                bikesSwitch.isChecked(), car2goSwitch.isChecked(), new TheRideJsonResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The super call keeps the base handler's success behaviour before this screen
                // reacts.
                super.onSuccess(statusCode, headers, response);
                // The loader is dismissed for any success status, not only 200.
                ViewStackManager.dismissBasicLoader();
                // Another 2xx code, for example 204, updates nothing and shows no alert, even
                // though the loader is already gone.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    // Also stores the user.
                    DataManager.getInstance().getCurrentUser().updateUserWithJson(response);
                    // The alert uses the Settings title, the settings_saved text and a single Okay
                    // button.
                    ViewStackManager.showAlert(SettingsActivity.this, null, null,
                            getResources().getString(R.string.Settings),
                            getResources().getString(R.string.settings_saved),
                            null, getResources().getString(R.string.Okay));
                }
            }
        });
    }
}
