/*
 * A map-linked address picker for either a pickup or a destination point. Typing more than three
 * characters sends a Places Autocomplete query biased to the map camera, and the predictions fill
 * the first group of an expandable result list. Picking a result, or dismissing the search, moves
 * the camera, can place a start or end marker, and reverse-geocodes the point so that the field
 * and requestAddress show the resolved address. Several flags are shared across the listeners:
 * isValidAddress, wasInvalid, isDigitalDispatch and isUpdating. Pickup addresses are checked for a
 * leading street number. setGoogleMap and setDismissSearch have to be called before the view is
 * shown as pickup or touched, because those paths use map and dismissSearch without null checks.
 */
package com.daldetia.theride.custom;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.fragments.AddressAdapter;
import com.daldetia.theride.global.GlobalUtilities;
import com.daldetia.theride.global.TheRideLocationManager;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.menu.MainDrawerActivity;
import com.daldetia.theride.models.GoogleResult;
import com.daldetia.theride.models.taxi.RequestAddress;
import com.daldetia.theride.requests.GoogleAsyncRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationView extends LinearLayout implements TextWatcher {
	/**
	 * Key appended to every Geocoding, Place Details and Autocomplete URL; the logged URLs mask it
	 * with asterisks.
	 */
	private static final String GEOCODE_API_KEY = "YOUR_GOOGLE_API_KEY";

	private ImageButton closeButton, setLocationButton;
	private ImageView locationImage;
	private TextView locationViewTitle;
	private CustomEditText locationField;
	private LinearLayout searchViews;
    private Button dismissButton, dismissButton2;
    private Context context;
    /**
     * Gate checked by loadData; onTextChanged, initView and clear set it true, and the runnable
     * posted by locationSelected sets it true and then false around the reverse-geocode call.
     */
    private boolean isUpdating;
    private GoogleMap map;
    private AddressAdapter addressAdapter;
    private ExpandableListView searchResultsListView;
    /**
     * Two groups keyed "geocode_results" (list group 0) and "nearby_results" (group 1);
     * onChildClick maps group positions to these keys, and loadData refills only the first.
     */
    private HashMap<String, ArrayList<GoogleResult>> searchResults;
    private Marker locationMarker;
    private LatLng markedAddress;
    private boolean isPickUp;
    private DismissSearch dismissSearch;
    private Handler addressHandler;
    private RelativeLayout invalidAddressLayout;
    /**
     * False only while checkAddress has rejected a pickup address and the invalid-address banner
     * is showing.
     */
    private boolean isValidAddress;
	/**
	 * Remembers a rejection so that dismissAction and dismissAction2 close the panel instead of
	 * re-locating or waiting.
	 */
	private boolean wasInvalid;
	/**
	 * Enables the street-number check on pickup addresses; it starts true, clear sets it back to
	 * true, and checkAddress(null) turns it off.
	 */
	private boolean isDigitalDispatch;
	/**
	 * Latest reverse-geocoded address, or an empty one created in setALocation and filled from the
	 * field text.
	 */
	private RequestAddress requestAddress;
	/**
	 * Text put back into the field when it is dismissed empty or without a space; updateAddress
	 * refreshes it with each resolved address.
	 */
	private String previousAddress;

    /**
     * Callbacks to the host: onSearch fires whenever the field is touched, and onSearchDismiss
     * fires whenever the search panel closes.
     */
    public interface DismissSearch {
        void onSearch();
        void onSearchDismiss(LocationView v);
    }

    public void setDismissSearch(DismissSearch dismissSearch) {
        this.dismissSearch = dismissSearch;
    }

	public void setPickUp(boolean pickUp) {
		isPickUp = pickUp;
	}

	public boolean isPickUp() {
		return isPickUp;
	}

	public RequestAddress getRequestAddress() {
		return requestAddress;
	}

	public void setDigitalDispatch(boolean isDigitalDispatch){
		this.isDigitalDispatch = isDigitalDispatch;
	}

	/**
	 * When the view is shown as a pickup, the current camera centre is reverse-geocoded into the
	 * field without a marker or a dismiss callback.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			if (isPickUp()) {
				locationSelected(map.getCameraPosition().target, false, false);
			}
		}
	}

	/**
	 * Only the taxi theme applies the street-number check (see checkAddress), so the two transit
	 * themes also hide a visible invalid banner and mark the address valid. Any other theme type
	 * changes no colours, but the adapter is still refreshed.
	 */
	public void changeTheme(){
		if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTaxi)) {
			locationViewTitle.setTextColor(Theme.lightYellow());
			searchResultsListView.setBackgroundColor(Theme.ultraLightYellow());
			dismissButton.setBackgroundColor(Theme.darkYellow());
		} else if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransit)) {
			locationViewTitle.setTextColor(Theme.darkGreenColor());
			searchResultsListView.setBackgroundColor(Theme.lightGreenColor());
			dismissButton.setBackgroundColor(Theme.darkGreenColor());
			if (invalidAddressLayout.getVisibility() == View.VISIBLE) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getLocationField().getWindowToken(), 0);
				locationField.clearFocus();
				wasInvalid = false;
				invalidAddressLayout.setVisibility(View.GONE);
				isValidAddress =true;
			}
		} else if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransitPlus)) {
			locationViewTitle.setTextColor(Theme.darkBlueColor());
			searchResultsListView.setBackgroundColor(Theme.lightBlueColor());
			dismissButton.setBackgroundColor(Theme.darkBlueColor());
			if (invalidAddressLayout.getVisibility() == View.VISIBLE) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getLocationField().getWindowToken(), 0);
				locationField.clearFocus();
				wasInvalid = false;
				invalidAddressLayout.setVisibility(View.GONE);
				isValidAddress =true;
			}
		}
		addressAdapter.notifyDataSetChanged();
	}

	/**
	 * Shared by all three constructors; it sets the flag defaults, wires every listener and builds
	 * the adapter.
	 */
	private void initView(final Context context){
		addressHandler = new Handler();
		isValidAddress = true;
		wasInvalid = false;
		isDigitalDispatch = true;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.location_view, this);
		// Inflated without a parent, so it needs the AbsListView layout params set below before it
		// can be a list footer.
		View dismissView = View.inflate(context, R.layout.dismiss_button, null);
		this.isPickUp = false;
		searchResults = new HashMap<>();
		// Both keys are present from the start, so the adapter sees two groups and a child click
		// never looks up a missing key.
		searchResults.put("geocode_results", new ArrayList<GoogleResult>());
		searchResults.put("nearby_results", new ArrayList<GoogleResult>());
		invalidAddressLayout = (RelativeLayout)itemView.findViewById(R.id.invalid_address_layout);
		invalidAddressLayout.setVisibility(GONE);
		searchViews = (LinearLayout)itemView.findViewById(R.id.search_views);
		searchResultsListView = (ExpandableListView)itemView.findViewById(R.id.search_results);

		AbsListView.LayoutParams lParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dismissView.setLayoutParams(lParam);

		searchResultsListView.addFooterView(dismissView);
        this.context = context;
		isUpdating = true;
		locationImage = (ImageView)itemView.findViewById(R.id.location_image);
		locationViewTitle = (TextView)itemView.findViewById(R.id.location_view_title);
		locationField   = (CustomEditText)itemView.findViewById(R.id.location_field);
		closeButton = (ImageButton)itemView.findViewById(R.id.close_button);
		setLocationButton = (ImageButton)itemView.findViewById(R.id.general_a_b_button);
        dismissButton2 = (Button)itemView.findViewById(R.id.dismiss_button2);

        locationField.setOnEditTextImeBackListener(new EditTextImeBackListener() {
            @Override
            public void onImeBack(CustomEditText editText, String text) {
                dismissAction();
            }
        });

        dismissButton = (Button)itemView.findViewById(R.id.dismiss_button);
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAction();
            }
        });

        dismissButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAction2();
            }
        });

        searchViews.setVisibility(GONE);
		dismissButton2.setVisibility(GONE);
		addressAdapter = new AddressAdapter(context, searchResults);
		searchResultsListView.setAdapter(addressAdapter);
		// Expands every group so results show without tapping the group headers.
		int count = addressAdapter.getGroupCount();
		for (int position = 0; position < count; position++) {
			searchResultsListView.expandGroup(position);
		}

		// Shows the results panel, or, for a pickup whose address is currently invalid, only
		// dismissButton2. Returning false lets the EditText still handle the touch for focus and
		// the cursor.
		getLocationField().setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
                dismissSearch.onSearch();
				if (isPickUp()) {
					if (!isValidAddress()) {
						searchViews.setVisibility(GONE);
						dismissButton2.setVisibility(VISIBLE);
					} else {
						searchViews.setVisibility(VISIBLE);
						dismissButton2.setVisibility(GONE);
					}
				} else{
					searchViews.setVisibility(VISIBLE);
					dismissButton2.setVisibility(GONE);
				}
				getCloseButton().setVisibility(View.VISIBLE);
				setLocationButton.setVisibility(INVISIBLE);
				return false;
			}
		});

		searchResultsListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				GoogleResult googleResult;
				String groupKey = "";
				if (groupPosition == 0){
					groupKey = "geocode_results";
				} else if (groupPosition == 1){
					groupKey = "nearby_results";
				}
				googleResult = searchResults.get(groupKey).get(childPosition);
				// Place-search results go through getPlaceData, which fetches their details before
				// selecting them; other results are selected at once, with a marker and a
				// callback.
				if (googleResult.isPlaceSearch()) {
					getPlaceData(googleResult);
				} else {
					locationSelected(googleResult.getCurrentLocation(), true, true);
				}
				closeButton.setVisibility(INVISIBLE);
				return false;
			}
		});

		// The keyboard action is set to DONE, so the DONE branch (dismissAction2) is the usual
		// path; the SEARCH branch runs only if the keyboard sends that action.
		locationField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		locationField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					loadData(locationField.getText().toString());
					handled = true;
				}
				else if (actionId == EditorInfo.IME_ACTION_DONE){
					dismissAction2();
					handled = true;
				}
				return handled;
			}
		});

		closeButton.setVisibility(INVISIBLE);
		setLocationButton.setVisibility(INVISIBLE);
		// Registers this view's onTextChanged, which starts autocomplete searches.
		locationField.addTextChangedListener(this);
		// Resets the validity flags and reopens the result list. Setting empty text fires
		// onTextChanged with length 0, so no search is started.
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isValidAddress = true;
				wasInvalid = false;
				locationMarker = null;
				if (searchViews.getVisibility() != VISIBLE) {
					searchViews.setVisibility(VISIBLE);
				}
				if (dismissButton2.getVisibility() == VISIBLE) {
					dismissButton2.setVisibility(GONE);
				}
				if (invalidAddressLayout.getVisibility() == VISIBLE) {
					invalidAddressLayout.setVisibility(GONE);
				}
				locationField.setText("");
			}
		});

		// Skipped in the layout editor preview, where isInEditMode is true.
		if (!isInEditMode()) {
			Theme.regularFont(itemView, R.id.location_view_title);
			Theme.regularFont(itemView, R.id.invalid_address_label);
			Theme.lightFont(itemView, R.id.search_view);
			Theme.regularFont(itemView, R.id.dismiss_button);
		}
		previousAddress = locationField.getText().toString();
	}

    /**
     * Runs on DONE and on dismissButton2. Empty text, or text without a space (indexOf gives -1,
     * so substring throws), restores previousAddress and closes. Otherwise, a pickup under digital
     * dispatch needs a first token without "-" and a leading digit: "12 Main St" passes, but
     * "12-14 Main St" and "Main St" fail. The panel closes only for empty text or a valid address
     * after a rejection; any other case leaves it open.
     */
    private void dismissAction2() {
        boolean valid = true;
        boolean isEmpty = false;

		if (locationField.getText().toString().length() == 0) {
			isEmpty = true;
			locationField.setText(previousAddress);
		} else {
			try {
				String rangeText = locationField.getText().toString().substring(0, locationField.getText().toString().indexOf(" "));
				if (isPickUp() && isDigitalDispatch) {
					if (!rangeText.contains("-") && GlobalUtilities.isInteger(locationField.getText().toString().substring(0, 1))) {
						valid = true;
					} else {
						valid = false;
					}
				} else {
					valid = true;
				}
			} catch (StringIndexOutOfBoundsException e){
				locationField.setText(previousAddress);
				isEmpty = true;
			}
		}

		if ((wasInvalid && valid) || isEmpty) {
			getCloseButton().setVisibility(View.GONE);
			dismissButton2.setVisibility(GONE);
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getLocationField().getWindowToken(), 0);
			locationField.clearFocus();
			wasInvalid = false;
			invalidAddressLayout.setVisibility(View.GONE);
			isValidAddress =true;
			searchViews.setVisibility(GONE);
			dismissSearch.onSearchDismiss(LocationView.this);
		}
    }

    /**
     * Runs on the keyboard back key and on dismissButton. After a rejection it simply closes.
     * Otherwise a pickup snaps back to the GPS position without a marker and reverse-geocodes it,
     * while a destination just hides the panel and the keyboard.
     */
    private void dismissAction() {
		getCloseButton().setVisibility(View.GONE);
		if (wasInvalid) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getLocationField().getWindowToken(), 0);
			locationField.clearFocus();
			wasInvalid = false;
			invalidAddressLayout.setVisibility(View.GONE);
			isValidAddress =true;
			searchViews.setVisibility(GONE);
			dismissSearch.onSearchDismiss(LocationView.this);
			dismissButton2.setVisibility(GONE);
		} else {
			if (isPickUp()) {
				LatLng userLoc = new LatLng(
						TheRideLocationManager.getInstance().getGpsTracker().getLatitude(),
						TheRideLocationManager.getInstance().getGpsTracker().getLongitude());
				locationSelected(userLoc, true, false);
			} else {
				searchViews.setVisibility(GONE);
				dismissSearch.onSearchDismiss(LocationView.this);
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getLocationField().getWindowToken(), 0);
				locationField.clearFocus();
			}
		}
    }


	/**
	 * Reverse-geocodes a point. The request's handler reads a Serializable under "data" and
	 * ignores anything that is not a RequestAddress. Setting the field text fires onTextChanged,
	 * so a resolved address longer than three characters also starts an autocomplete search.
	 */
	public void updateAddress(LatLng latLng) {
		String url = String.format("https://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&key=%s",
				latLng.latitude, latLng.longitude, GEOCODE_API_KEY);
		Log.e("URL", "URL " + url.replace(GEOCODE_API_KEY, "***"));
		GoogleAsyncRequest request = new GoogleAsyncRequest(url, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				Serializable obj = bundle.getSerializable("data");
				if (obj instanceof RequestAddress) {
					RequestAddress startAddress = (RequestAddress) bundle.getSerializable("data");
					requestAddress = startAddress;
					locationField.setText(startAddress.getFormattedAddress());
					previousAddress = startAddress.getFormattedAddress();
				}
			}
		});
		request.execute();
	}

	/**
	 * A null address focuses the field and turns off digital dispatch, so later checks pass.
	 * Otherwise the same street-number rule is applied, only for a pickup under digital dispatch
	 * in the taxi theme. A non-null address needs a space in its formatted text for the
	 * first-token split.
	 */
	public void checkAddress(RequestAddress startAddress) {

		if (startAddress == null) {
			locationField.requestFocus();
			locationField.setSelectAllOnFocus(false);
			locationField.setSelection(0, 0);
			isDigitalDispatch = false;
			invalidAddressLayout.setVisibility(View.GONE);
			isValidAddress = true;
		} else {
			String rangeText = startAddress.getFormattedAddress().substring(0, startAddress.getFormattedAddress().indexOf(" "));
			if (isPickUp() && isDigitalDispatch && Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTaxi)) {
				if (!rangeText.contains("-") && GlobalUtilities.isInteger(startAddress.getFormattedAddress().substring(0, 1))) {
					//These are for valid addresses
					invalidAddressLayout.setVisibility(View.GONE);
					isValidAddress = true;
				} else {
					//These are for invalid addresses
					if (isPickUp()) {
						// Fixed banner colour used for the pickup rejection.
						invalidAddressLayout.setBackgroundColor(Color.parseColor("#32C3E4"));
					}
					invalidAddressLayout.setVisibility(View.VISIBLE);
					locationField.requestFocus();
					locationField.setSelectAllOnFocus(true);
					// Selects the first token so typing replaces it; for "Main St City", "Main" is
					// selected.
					locationField.setSelection(0, rangeText.length());
					isValidAddress = false;
					wasInvalid = true;
				}
			} else {
				invalidAddressLayout.setVisibility(View.GONE);
				isValidAddress = true;
			}
		}
	}

	/**
	 * Runs its closing steps even when the location is null: it hides the header close button, the
	 * panel and the keyboard, and calls onSearchDismiss when sendCallback is true. The context
	 * must be a MainDrawerActivity for the header cast.
	 */
	public void setALocation(LatLng location, boolean sendCallback, boolean setMarker){
		if (location != null) {
			if (setMarker){
				// Reuses one marker per view, moving it on later calls; the icon depends on pickup
				// or destination.
				if (locationMarker == null) {
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.position(location);
					if (isPickUp) {
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.nav_location_start));
					} else {
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.nav_location_end));
					}
					locationMarker = map.addMarker(markerOptions);
				} else {
					locationMarker.setPosition(location);
				}
				setMarkedAddress(location);
			}
			
			if (requestAddress == null) {
				requestAddress = new RequestAddress();
			}

			// Copies the field text as it stands now, which is before the posted reverse geocoding
			// replaces it. A leading digit plus a space yields the street number: "221 Baker St"
			// gives "221".
			if ((locationField.getText().toString().length() > 0) && (requestAddress != null)) {
				requestAddress.setFormattedAddress(locationField.getText().toString());
				if (GlobalUtilities.isInteger(locationField.getText().toString().substring(0, 1)) && locationField.getText().toString().contains(" ")) {
					int index = locationField.getText().toString().indexOf(" ");
					String streetNumber = locationField.getText().toString().substring(0, index);
					if (streetNumber != null) {
						requestAddress.setStreetNumber(streetNumber);
					}
				}
			}
		}
		
		((MainDrawerActivity) context).getHeader().getCloseButton().setVisibility(View.INVISIBLE);
		searchViews.setVisibility(GONE);
        if (sendCallback) {
            dismissSearch.onSearchDismiss(LocationView.this);
        }
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getLocationField().getWindowToken(), 0);
		locationField.clearFocus();
	}

	/**
	 * Animates the camera to zoom level 16 and then calls setALocation synchronously.
	 * updateAddress is posted to addressHandler, so it runs after this method returns and later
	 * replaces requestAddress with the geocoded result.
	 */
	public void locationSelected(final LatLng location, final boolean sendCallback, final boolean setMarker){
		if (location != null) {
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 16);
			map.animateCamera(cameraUpdate);
			addressHandler.post(new Runnable() {
				@Override
				public void run() {
					isUpdating = true;
					updateAddress(location);
					isUpdating = false;
				}
			});
		}
		setALocation(location, sendCallback, setMarker);
	}

	public LocationView(Context context) {
        super(context);
        initView(context);
    }

    public LocationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

	/**
	 * Looks up Place Details by the result's reference. The handler expects a JSON string under
	 * "data" and builds a GoogleResult from its "result" object. A pickup is then selected without
	 * a marker and a destination with one; JSON errors are printed and otherwise ignored.
	 */
	private void getPlaceData(GoogleResult result){
		String params = String.format("reference=%s", result.getPlaceReference());
		String url = String.format("https://maps.googleapis.com/maps/api/place/details/json?%s&key=%s", params, GEOCODE_API_KEY);
		GoogleAsyncRequest request = new GoogleAsyncRequest(url, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				try {
					String jsonStr = data.getString("data");
					JSONObject jsonObject = new JSONObject(jsonStr);
					GoogleResult googleResult = new GoogleResult(jsonObject.getJSONObject("result"), true);
					if (isPickUp){
						locationSelected(googleResult.getCurrentLocation(), true, false);
					} else {
						locationSelected(googleResult.getCurrentLocation(), true, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		request.execute();
	}

	public ImageButton getSetLocationButton() {
		return setLocationButton;
	}

	public void setSetLocationButton(ImageButton setLocationButton) {
		this.setLocationButton = setLocationButton;
	}

	public ImageView getLocationImage() {
		return locationImage;
	}

	public void setLocationImage(int locationImage) {
		this.locationImage.setImageResource(locationImage);
	}

	public TextView getLocationViewTitle() {
		return locationViewTitle;
	}

	public void setLocationViewTitle(String locationViewTitle) {
		this.locationViewTitle.setText(locationViewTitle);
	}

	public EditText getLocationField() {
		return locationField;
	}

	public ImageButton getCloseButton() {
		return closeButton;
	}

	public void setCloseButton(ImageButton closeButton) {
		this.closeButton = closeButton;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	/**
	 * Searches on every change once the text exceeds three characters; "1 Ma" (four characters)
	 * triggers a search, and "1 M" does not. It forces isUpdating to true first, so only a missing
	 * map stops loadData.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before,
							  int count) {
        String text = String.valueOf(s);
        if (text.length() > 3) {
            isUpdating = true;
            loadData(String.valueOf(s));
        }

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	public void setAddressAdapter(AddressAdapter addressAdapter) {
		this.addressAdapter = addressAdapter;
	}

	public void setGoogleMap(GoogleMap googleMap) {
		this.map = googleMap;
	}

	public void setIsUpdating(boolean isUpdating) {
		this.isUpdating = isUpdating;
	}

	public LatLng getMarkedAddress() {
		return markedAddress;
	}

	public void setMarkedAddress(LatLng markedAddress) {
		this.markedAddress = markedAddress;
	}

	/**
	 * Runs only when a map is set and isUpdating is true; the reply is handled on the handler's
	 * thread.
	 */
	public void loadData(String searchText){
		Log.e("Loading Data", "Loading Data " + map + " is Updating " + isUpdating + " isPickUP " + isPickUp());
		if (map != null && isUpdating) {
			Log.e("Loading Data", "Loading Data " + map + " " + isUpdating);
			try {
				// Predictions are biased to a 4000 m radius around the current camera centre. The
				// input is URL-encoded so spaces and symbols survive the query string, and the
				// coordinates take a decimal point in every language.
				String params = String.format(Locale.US, "input=%s&location=%f,%f&radius=4000",
						URLEncoder.encode(searchText, "utf-8"),
						map.getCameraPosition().target.latitude,
						map.getCameraPosition().target.longitude);

				// The key is appended after the encoded parameters.
				String url = String.format("https://maps.googleapis.com/maps/api/place/autocomplete/json?%s&key=%s", params, GEOCODE_API_KEY);
				Log.e("Regular Search", "Regular Search " + url.replace(GEOCODE_API_KEY, "***"));
				GoogleAsyncRequest request = new GoogleAsyncRequest(url, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						ArrayList<GoogleResult> returnResults = new ArrayList<>();
						Bundle msgData = msg.getData();
						String jsonStr = msgData.getString("data");
						try{
							JSONObject jsonObject = new JSONObject(jsonStr);
							// A reply without "predictions" leaves the current list unchanged.
							if (!jsonObject.isNull("predictions")) {
								JSONArray results = jsonObject.getJSONArray("predictions");
								for (int i = 0; i < results.length(); i++) {
									GoogleResult result = new GoogleResult(results.getJSONObject(i));
									returnResults.add(result);
								}
								// Replaces only the first group; "nearby_results" keeps whatever
								// it already holds.
								searchResults.put("geocode_results", returnResults);
								addressAdapter.setDetails(searchResults);
								addressAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
				request.execute();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public Marker getLocationMarker() {
		return locationMarker;
	}

	public void setLocationMarker(Marker locationMarker) {
		this.locationMarker = locationMarker;
	}

	/**
	 * Removes the marker from the map and resets the flags to their initialisation values. clear
	 * empties the text and restores the hint, and that empty text starts no search. show goes
	 * through the overridden setVisibility, so showing a pickup reverse-geocodes the camera
	 * centre.
	 */
	public void clear(boolean show, boolean clear) {
		if (locationMarker != null) {
			locationMarker.remove();
			locationMarker = null;
		}
		markedAddress = null;
		isUpdating = true;
		isDigitalDispatch = true;
		isValidAddress = true;
		wasInvalid = false;

		if (invalidAddressLayout.getVisibility() == View.VISIBLE) {
			invalidAddressLayout.setVisibility(View.GONE);
		}

		if (clear) {
			locationField.setText("");
			locationField.setHint(context.getResources().getString(R.string.street_city));
		}

		if (show) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}

		if (setLocationButton.getVisibility() == View.VISIBLE) {
			setLocationButton.setVisibility(View.GONE);
		}
	}

	/**
	 * False only between a rejection in checkAddress and the next close, dismiss, clear or
	 * transit-theme change.
	 */
	public boolean isValidAddress(){
		return isValidAddress;
	}
}
