/*
 * Shows a side-by-side taxi and transit comparison of cost, distance and time, inflated into
 * itself from a layout. init runs from every constructor: it binds the labels and buttons, sets
 * fonts and fills the labels from the shared DataManager estimates. setVisibility refills the
 * labels and logs an analytics event each time the view is shown. Callers set a
 * CustomTouchListener before the first touch on the outer container, because that touch hides the
 * view and calls the listener. They may also set a VisibilityInterface, which hears every
 * visibility change.
 */
package com.daldetia.theride.menu.compare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.custom.VisibilityInterface;
import com.daldetia.theride.global.AnalyticsManager;
import com.daldetia.theride.global.CustomTouchListener;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.Theme;

public class CompareView extends RelativeLayout {
	/**
	 * Inner panel; the touch handler compares the touched view against this panel to decide
	 * whether to dismiss.
	 */
	private RelativeLayout compareLayout;
	private CustomTouchListener customTouchListener;
	private VisibilityInterface visibilityInterface;

	private TextView taxiCostLabel;
	private TextView taxiDistanceLabel;
	private TextView taxiTimeLabel;

	private TextView transitCostLabel;
	private TextView transitDistanceLabel;
	private TextView transitTimeLabel;
	private Button mapRouteButton;
	private Button bookNowButton;

	private Context currentContext;

	public CompareView(Context context) {
		super(context);
		init(context);
	}

	public CompareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CompareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public Button getMapRouteButton() {
		return mapRouteButton;
	}

	public Button getBookNowButton() {
		return bookNowButton;
	}

	public void setCustomTouchListener(CustomTouchListener customTouchListener) {
		this.customTouchListener = customTouchListener;
	}

	public void setVisibilityInterface(VisibilityInterface visibilityInterface) {
		this.visibilityInterface = visibilityInterface;
	}

	/**
	 * Inflating with this as the root attaches the layout's views directly to this CompareView, so
	 * findViewById on the returned view reaches them.
	 */
	public void init(Context context) {

		this.currentContext = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.comparison_layout, this);

		this.compareLayout = (RelativeLayout) view.findViewById(R.id.compare_layout);
		View fullContainer = view.findViewById(R.id.full_compare_layout);
		// Touches on the outer container close the comparison unless the touched view is the inner
		// panel.
		fullContainer.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (view.equals(compareLayout) == false) {
					// customTouchListener must be set by now, since it is called without a null
					// check.
					customTouchListener.onCustomTouch();
					(CompareView.this).setVisibility(View.GONE);
				}
				// Returning false leaves the touch unconsumed, so other handlers still receive it.
				return false;
			}

		});

		// These id groups sort the text views by font weight; the two titles get the regular font
		// like the row headers.
		int boldIds[] = { R.id.taxi_cost_label, R.id.transit_cost_label, R.id.taxi_distance_label,
				R.id.transit_distance_label, R.id.taxi_time_label, R.id.transit_time_label };

		int regularIds[] = { R.id.time_label, R.id.cost_label, R.id.distance_label };

		int titleIds[] = { R.id.taxi_title, R.id.transit_title };

		this.taxiCostLabel = (TextView) view.findViewById(R.id.taxi_cost_label);
		this.taxiDistanceLabel = (TextView) view.findViewById(R.id.taxi_distance_label);
		this.taxiTimeLabel = (TextView) view.findViewById(R.id.taxi_time_label);

		this.transitCostLabel = (TextView) view.findViewById(R.id.transit_cost_label);
		this.transitDistanceLabel = (TextView) view.findViewById(R.id.transit_distance_label);
		this.transitTimeLabel = (TextView) view.findViewById(R.id.transit_time_label);

		mapRouteButton = (Button) view.findViewById(R.id.map_route);
		bookNowButton = (Button) view.findViewById(R.id.book_now);

		// Edit mode is the layout editor preview, where fonts and DataManager estimates are
		// skipped and only the raw layout is drawn.
		if (view.isInEditMode() == false) {

			for (int i = 0; i < boldIds.length; i++) {
				Theme.boldFont(view, boldIds[i]);
			}

			for (int i = 0; i < regularIds.length; i++) {
				Theme.regularFont(view, regularIds[i]);
			}

			for (int i = 0; i < titleIds.length; i++) {
				Theme.regularFont(view, titleIds[i]);
			}

			Theme.lightFont(view, R.id.book_now);
			Theme.lightFont(view, R.id.map_route);

			updateUI();

		}

	}

	/**
	 * Overrides View.setVisibility so that every show reloads the estimates, which may have
	 * changed since init.
	 */
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			AnalyticsManager.getInstance().trackEvent("Price Compare");
			updateUI();
		}

		// The listener is called on every visibility change, not only on VISIBLE.
		if (this.visibilityInterface != null) {
			this.visibilityInterface.onVisible();
		}

	}

	/**
	 * Each side is filled only when DataManager holds its estimate; otherwise its labels keep
	 * their earlier text. Units are appended as plain suffixes: a cost of 12.5, a distance of 8
	 * and a duration of 15 show as "$12.5", "8km" and "15m".
	 */
	public void updateUI() {
		if (DataManager.getInstance().getCabEstimate() != null) {
			this.taxiCostLabel.setText("$" + DataManager.getInstance().getCabEstimate().getCost());
			this.taxiDistanceLabel.setText(DataManager.getInstance().getCabEstimate().getDistance() + "km");
			this.taxiTimeLabel.setText(DataManager.getInstance().getCabEstimate().getDuration() + "m");
		}
		if (DataManager.getInstance().getTransitEstimate() != null) {
			this.transitCostLabel.setText("$" + DataManager.getInstance().getTransitEstimate().getCost());
			this.transitDistanceLabel.setText(DataManager.getInstance().getTransitEstimate().getDistance() + "km");
			this.transitTimeLabel.setText(DataManager.getInstance().getTransitEstimate().getDuration() + "m");
		}

	}

}
