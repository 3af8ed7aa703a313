/*
 * Shows cost, distance and time for a trip. updateUI requests estimates between two points and, on
 * an HTTP 200 reply, stores the "cab" and "transit" estimates in DataManager before calling
 * updateUIData. updateUIData reads the stored estimates rather than the response: it shows the cab
 * estimate when the taxi theme is active and one exists, otherwise the transit estimate.
 * changeTheme recolours the three title labels for the current theme and then redraws the stored
 * values, so a theme switch updates the figures without a new request.
 */
package com.daldetia.theride.menu.main_map.taxi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.models.taxi.Estimate;
import com.daldetia.theride.requests.APIManager;
import com.daldetia.theride.requests.TheRideJsonResponseHandler;
import com.google.android.gms.maps.model.LatLng;

import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EstimateView extends LinearLayout {
	private TextView taxiCostLabel;
	private TextView taxiDistanceLabel;
	private TextView taxiTimeLabel;
	
	private TextView estimateTitleLabel;
	private TextView distanceTitleLabel;
	private TextView timeTitleLabel;
	private Button compareButton;
	
	private Context currentContext;
	
	public void changeTheme() {
		// Only the three listed theme types change the title colours; any other type keeps the
		// current colours but still redraws the values.
		if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTaxi)) {
			estimateTitleLabel.setTextColor(Theme.lightYellow());
			distanceTitleLabel.setTextColor(Theme.lightYellow());
			timeTitleLabel.setTextColor(Theme.lightYellow());
		}
		else if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransit)) {
			estimateTitleLabel.setTextColor(Theme.darkGreenColor());
			distanceTitleLabel.setTextColor(Theme.darkGreenColor());
			timeTitleLabel.setTextColor(Theme.darkGreenColor());
		}
		else if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransitPlus)) {
			estimateTitleLabel.setTextColor(Theme.darkBlueColor());
			distanceTitleLabel.setTextColor(Theme.darkBlueColor());
			timeTitleLabel.setTextColor(Theme.darkBlueColor());
		}
		
		updateUIData();
	}
	
	public void init(Context context) {
		currentContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.estimate_layout, this);
		
		// Parallel id arrays: title labels get the medium font and value labels the bold font.
		int titleLabels[] = new int[] {R.id.estimate_title, R.id.distance_title, R.id.time_title};
		int valueLabels[] = new int[] {R.id.estimate, R.id.distance, R.id.time};
		
		// In the layout preview the custom fonts are skipped, but the label lookups below still
		// run.
		if (!view.isInEditMode()) {
			for (int i = 0; i < titleLabels.length; i++) {
				Theme.mediumFont(view, titleLabels[i]);
			}
		
			for (int i = 0; i < valueLabels.length; i++) {
				Theme.boldFont(view, valueLabels[i]);
			}
			
			Theme.lightFont(view, R.id.compare_button);
		}
				
		taxiCostLabel = (TextView) view.findViewById(R.id.estimate);
		taxiDistanceLabel = (TextView) view.findViewById(R.id.distance);
		taxiTimeLabel = (TextView) view.findViewById(R.id.time);
		
		distanceTitleLabel = (TextView) view.findViewById(R.id.distance_title);
		estimateTitleLabel = (TextView) view.findViewById(R.id.estimate_title);
		timeTitleLabel = (TextView) view.findViewById(R.id.time_title);
		
		compareButton = (Button) view.findViewById(R.id.compare_button);
	}
	
	public void updateUI(LatLng startLocation, LatLng endLocation) {
		APIManager.getInstance().getEstimate(startLocation, endLocation, new TheRideJsonResponseHandler(currentContext, false) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Only a status of exactly 200 is parsed; any other success code leaves the stored
				// estimates and labels unchanged.
				if (statusCode == HttpURLConnection.HTTP_OK) {
					try {
						// getJSONObject throws if the key is missing, so a reply with "cab" but no
						// "transit" stores the cab estimate and then skips the refresh through the
						// catch.
						JSONObject cabEstObj = response.getJSONObject("cab");
						Estimate cabEst = new Estimate(cabEstObj);
						DataManager.getInstance().setCabEstimate(cabEst);
						
						JSONObject transitEstObj = response.getJSONObject("transit");
						Estimate transitEst = new Estimate(transitEstObj);
						DataManager.getInstance().setTransitEstimate(transitEst);
						
						updateUIData();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void updateUIData() {
		// If the taxi theme is active but no cab estimate is stored yet, control falls to the
		// transit branch.
		if (Theme.getInstance().isTaxiTheme() && DataManager.getInstance().getCabEstimate() != null) {
			Estimate cabEst = DataManager.getInstance().getCabEstimate();
			String distanceString = String.format(currentContext.getResources().getString(R.string._2fkm), cabEst.getDistance());
			String timeString = String.format(currentContext.getResources().getString(R.string.imin), cabEst.getDuration());
			// The cost gets a literal dollar sign in front of the value's default string form.
			taxiCostLabel.setText("$" + cabEst.getCost());
			taxiDistanceLabel.setText(distanceString);
			taxiTimeLabel.setText(timeString);
		}
		else if (DataManager.getInstance().getTransitEstimate() != null) {
			Estimate transitEst = DataManager.getInstance().getTransitEstimate();
			String distanceString = String.format(currentContext.getResources().getString(R.string._2fkm), transitEst.getDistance());
			String timeString = String.format(currentContext.getResources().getString(R.string.imin), transitEst.getDuration());
			taxiDistanceLabel.setText(distanceString);
			taxiTimeLabel.setText(timeString);
			taxiCostLabel.setText("$" + transitEst.getCost());
		}
	}
	
	/**
	 * Each constructor runs init, so the labels are found and styled before updateUI or
	 * changeTheme can be called.
	 */
	public EstimateView(Context context) {
		super(context);
		init(context);
	}

	public EstimateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EstimateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public Button getCompareButton() {
		return compareButton;
	}
	
	public TextView getTaxiCostLabel() {
		return taxiCostLabel;
	}

	public TextView getTaxiDistanceLabel() {
		return taxiDistanceLabel;
	}

	public TextView getTaxiTimeLabel() {
		return taxiTimeLabel;
	}
}
