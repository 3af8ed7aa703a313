/*
 * Screen section that holds the pickup and destination location views, a swap button, a hidden
 * estimate view and a hidden fleet-count line. onCreateView binds every view field, so
 * changeTheme, updateEstimateView and setFleetData need the view to exist first. A map passed
 * through setMap is only stored; onResume hands it to both location views. The other screens work
 * on these views through the getters.
 */
package com.daldetia.theride.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.custom.LocationView;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.menu.main_map.taxi.EstimateView;
import com.google.android.gms.maps.GoogleMap;

public class LocationsFragment extends Fragment {

    private EstimateView estimateView;
    private LocationView pickUpView;
    private LocationView destinationView;
    private ImageButton swapButton;
    private GoogleMap map;
    private FrameLayout infoBar;
    private TextView fleetData;

    public LocationsFragment() {
        // Required empty public constructor
    }

    /**
     * All three views are assigned in onCreateView, so calling this before the view exists
     * dereferences null fields.
     */
    public void changeTheme() {
        pickUpView.changeTheme();
        destinationView.changeTheme();
        estimateView.changeTheme();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.set_location_layout, container, false);

        // The estimate view and the fleet text start hidden; nothing in this class makes them
        // visible again.
        estimateView = (EstimateView) view.findViewById(R.id.estimate_view);
        estimateView.setVisibility(View.GONE);
        infoBar = (FrameLayout) view.findViewById(R.id.third_row);

        pickUpView = (LocationView) view.findViewById(R.id.pick_up_location);
        destinationView = (LocationView) view.findViewById(R.id.destination_location);
        fleetData = (TextView) view.findViewById(R.id.fleet_data);
        fleetData.setVisibility(View.GONE);
        swapButton = (ImageButton) view.findViewById(R.id.swap_button);

        // The pickup view gets its title and start icon, while the destination view below gets its
        // title, end icon and a placeholder prompt in its text field.
        pickUpView.setLocationViewTitle(getResources().getString(R.string.pickup_location));

        pickUpView.getLocationImage().setImageResource(R.drawable.nav_start_location);
        Theme.lightFont(view,R.id.fleet_data);

        destinationView.setLocationViewTitle(getResources().getString(R.string.DESTINATION));
        destinationView.getLocationImage().setImageResource(R.drawable.nav_end_location);
        destinationView.getLocationField().setText(getResources().getString(R.string.set_destination));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map reaches the location views only here. A map set after the fragment has resumed
        // is applied at the next resume.
        if (map != null) {
            pickUpView.setGoogleMap(map);
            destinationView.setGoogleMap(map);
        }
    }

    public LocationView getPickUpView() {
        return pickUpView;
    }

    public LocationView getDestinationView() {
        return destinationView;
    }

    public ImageButton getSwapButton() {
        return swapButton;
    }

    /**
     * Stores the map without touching the views; see onResume.
     */
    public void setMap(GoogleMap map) {
        this.map = map;
    }

    /**
     * Recomputes the estimate display from the addresses currently marked in the pickup and
     * destination views.
     */
    public void updateEstimateView() {
        getEstimateView().updateUI(getPickUpView().getMarkedAddress(),getDestinationView().getMarkedAddress());
    }

    public EstimateView getEstimateView() {
        return estimateView;
    }

    public TextView getFleetData() {
        return fleetData;
    }

    public void setFleetData(String fleets, String cabs) {
        // The string resource holds two literal tokens. For example, fleets "3" and cabs "12"
        // replace REPLACE_WITH_FLEETS and REPLACE_WITH_CABS, and Html.fromHtml then renders any
        // markup left in the text.
        String message = getResources().getString(R.string.there_are_i_fleets_with_i_taxis_around_you);
        message = message.replace("REPLACE_WITH_FLEETS",fleets);
        message = message.replace("REPLACE_WITH_CABS",cabs);
        fleetData.setText(Html.fromHtml(message));
    }
}
