/*
 * Runs the main map screen: the rider pans the map to fill a pick-up bar and then a destination
 * bar, sees nearby taxis, cab stands or transit stops, compares options, books a taxi, follows it
 * and rates the ride. A 5-second runnable started by createPoll pings the server with the GPS
 * position and refreshes vehicles around the camera target. Once a booking exists, the same
 * runnable fetches booking updates, and updateUIOnState maps each status string onto the arrival
 * panel, header and camera. Camera moves feed the active address bar and showVehicles, whose cab
 * and transit replies the validateMap methods merge into keyed marker maps. Boolean fields such as
 * isBooking, isPolling, isProcessing and stopUpdatingAddress decide which of these paths run,
 * clearAction returns the screen to its empty pick-up state, and map-dependent work waits for
 * onMapReady, which stores the GoogleMap and starts the poll.
 */
package com.daldetia.theride.menu.main_map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.daldetia.theride.MainWebView;
import com.daldetia.theride.R;
import com.daldetia.theride.base.BaseFragment;
import com.daldetia.theride.custom.CustomMarker;
import com.daldetia.theride.custom.LocationView;
import com.daldetia.theride.custom.MapPinView;
import com.daldetia.theride.custom.TabView;
import com.daldetia.theride.custom.TaxiButtonLayout;
import com.daldetia.theride.custom.TransitButtonLayout;
import com.daldetia.theride.custom.VisibilityInterface;
import com.daldetia.theride.global.AnalyticsManager;
import com.daldetia.theride.global.CustomTouchListener;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.GlobalUtilities;
import com.daldetia.theride.global.SharedPreferencesSingleton;
import com.daldetia.theride.global.TheRideLocationManager;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.global.ViewStackManager;
import com.daldetia.theride.menu.MainDrawerActivity;
import com.daldetia.theride.menu.compare.CompareView;
import com.daldetia.theride.menu.main_map.taxi.BookRideView;
import com.daldetia.theride.menu.main_map.taxi.RatingView;
import com.daldetia.theride.menu.main_map.taxi.TaxiArrivalView;
import com.daldetia.theride.menu.main_map.transit.AvailableRoutesView;
import com.daldetia.theride.menu.main_map.transit.SelectedRouteView;
import com.daldetia.theride.menu.main_map.transit.StationView;
import com.daldetia.theride.models.PaymentMethod;
import com.daldetia.theride.models.taxi.Booking;
import com.daldetia.theride.models.taxi.Cab;
import com.daldetia.theride.models.taxi.CabStand;
import com.daldetia.theride.models.taxi.ServiceType;
import com.daldetia.theride.models.transit.Route;
import com.daldetia.theride.models.transit.Stop;
import com.daldetia.theride.registration.PayPerUseActivity;
import com.daldetia.theride.requests.APIManager;
import com.daldetia.theride.requests.TheRideJsonResponseHandler;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are inflated and wired once in onCreate; onCreateView only hooks the header close button
 * and hands back that same tree. The fragment hears search start and end from both address bars
 * through LocationView.DismissSearch, gets the map through onMapReady, and gets touches on the
 * compare, booking and station overlays through onCustomTouch. Most methods cast mActivity to
 * MainDrawerActivity to reach the shared header, so the hosting activity has to be of that type.
 */
public class MapViewFragment extends BaseFragment implements LocationView.DismissSearch, OnMapReadyCallback, CustomTouchListener {
    /**
     * True once createPoll has started the poll chain. onResume and onMapReady test it so a second
     * chain is not started, and onPause or an empty user token sets it back to false.
     */
    private boolean isRunning;
    /**
     * Built in onCreate from mapview_layout3 and returned by every onCreateView call, so the view
     * fields below keep pointing at the same views.
     */
    private View rootView;
    /**
     * Taken from getActivity in onCreate and used as the context for dialogs, requests, Picasso
     * and resources.
     */
    private Activity mActivity;

    //UI Elements
    private Button setPickUpLocation;
    private Button setDropOffLocation;
    private Button callDispatchButton;
    private LocationsView locationsView;
    /**
     * The address bar that camera moves write into and that cab replies report against. It starts
     * as the pick-up bar and moves to the destination bar when pick-up is confirmed, when the
     * destination bar is touched or when enableDestination runs; clearAction moves it back to
     * pick-up.
     */
    private LocationView activeField;
    private TransitButtonLayout transitButtonLayout;
    private TaxiButtonLayout taxiButtonLayout;
    private BookRideView bookingView;
    private CompareView compareView;
    private RatingView ratingView;
    private TaxiArrivalView taxiArrivalView;
    /**
     * Pixel height of the taxi arrival panel, read once in initTaxiArrival; while the panel shows,
     * the map view height becomes the screen height minus this value.
     */
    private float taxiArrivalFrameLayoutHeight;
    private TabView taxiTab;
    private TabView transitTab;
    /**
     * Wraps the map fragment, the GoogleMap handed over in onMapReady and the centre pin whose
     * icon tells which address the camera target will fill.
     */
    private MapPinView mapViewLayout;
    private ImageButton myLocation;
    /**
     * Container for the main action buttons. It is hidden while a search is open or a booking has
     * an ID, and shown again by search dismissal, cancellation, booking failure, rating submission
     * and clearAction.
     */
    private RelativeLayout uiLayout;
    private StationView stationView;
    private AvailableRoutesView availableRoutesView;
    private SelectedRouteView selectedRouteView;
    private RelativeLayout mainLayout;

    /**
     * When true, createPoll and showVehicles return without doing anything, updateUIOnState leaves
     * the driver marker alone, and onCreate draws an embedded booking after the first layout.
     */
    private boolean debug;

    //Background Things
    private LatLng initialPoint;
    /**
     * Last GPS position read through TheRideLocationManager. The update, my-location and map-ready
     * paths refresh it, and it centres the camera once the taxi has arrived.
     */
    private LatLng usersCurrentLatLng;
    /**
     * Set when the booking reaches pickedup or enroute; after that the driver marker and camera
     * follow the rider's own position. Cleared by clearAction.
     */
    private boolean shouldFollowUser;
    /**
     * Suffix from GlobalUtilities.getAssetType, inserted before ".png" in every vehicle and stop
     * image name loaded by Picasso.
     */
    private String assetType;
    /**
     * Status the current booking had before the latest booking update. updateTaxiBookingUI stores
     * it just before merging the reply, so updateUIOnState can react to changes only, such as
     * entering enroute or falling back to waiting.
     */
    private String previousStatus;
    /**
     * Gate for showVehicles. It is false while a search is open or a selected route is drawn, so
     * camera moves fetch no vehicles then; it turns true again on search dismissal, the back
     * action and the end of a booking.
     */
    private boolean isPolling;
    /**
     * Count of poll ticks run while not booking; it drives the ping cadence and is not reset.
     */
    private int pingTick;
    /**
     * Location of the last service-data request that returned 200; onMapReady sets it to (0,0) to
     * mean that none has succeeded yet.
     */
    private LatLng serviceRequestLocation;
    /**
     * Radius sent with the previous cab request; a different radius on the next request makes
     * getAvailableCabs ask for cab stands again.
     */
    private float oldRadius;
    /**
     * Set by processTransitData when the service data holds car-share or bike-share entries, after
     * which the transit tab selects the TransitPlus theme. sendServiceRequest clears it before
     * each request.
     */
    private boolean isTransitPlus;
    private boolean isTabChanged;
    /**
     * Set once pick-up has been confirmed. While it is set, a 400 cab reply no longer swaps the
     * set-location buttons for the call-dispatch button. Cleared by clearAction.
     */
    private boolean bookStarted;
    /**
     * Guard that stops showVehicles while a cab request, the route search or the rating view is in
     * progress.
     */
    private boolean isProcessing;
    /**
     * True from a book-now submission, or from a ping reply that shows an active booking, until
     * the booking completes, is cancelled or fails. It turns the poll from vehicle refresh to
     * booking updates and makes the camera listener do nothing.
     */
    private boolean isBooking;
    /**
     * Whether the booking form was opened for a later pickup; showBookingView sets it and the
     * form's done button passes it to bookCab.
     */
    private boolean isBookLater;
    /**
     * When true, camera moves leave the active bar's address alone. Confirming pick-up or drop-off
     * sets it. clearAction clears it, and so does the first camera move after the destination bar
     * becomes active with no address.
     */
    private boolean stopUpdatingAddress;
    /**
     * Polyline of the route chosen from the available-routes list. The next choice replaces it,
     * and backButtonAction and clearAction remove it in the transit theme.
     */
    private Polyline line;
    /**
     * The poll body built by createPoll; it reposts itself on handler, and the lifecycle callbacks
     * remove it by reference.
     */
    private Runnable vehiclePolling;
    /**
     * Each Handler is tied to the looper of the thread that constructs the fragment.
     * addressHandler and vehicleHandler only use post to defer work to a later pass of that
     * looper; handler carries the 5-second poll.
     */
    private Handler addressHandler = new Handler(), vehicleHandler = new Handler(), handler = new Handler();
    //Collections
    private HashMap<String, Cab> vehicles;
    /**
     * Non-vehicle transit stops keyed "transit-agency-routeID". A key gets its marker once and
     * keeps it until clearTransit, and marker taps are matched against this map.
     */
    private HashMap<String, Stop> transitStops;
    /**
     * Moving transit vehicles under the same key form; an existing entry's marker is moved rather
     * than redrawn.
     */
    private HashMap<String, Stop> transitVehicles;
    /**
     * All stops from the latest transit and service replies, keyed "transit-<reply key>-routeID".
     * It is emptied at the start of each requestAllTransitData and read by validateMapForTransit.
     */
    private HashMap<String, Stop> allTransitData;
    /**
     * Cab stands keyed by stand ID. Stands are added but never moved, and only clearCabs removes
     * them.
     */
    private HashMap<String, CabStand> cabStands;

    /**
     * The header close button doubles as the Clear button. It is shown once either bar has a
     * marked address, so the user can still reset the screen after an overlay closes; nothing
     * happens if it is already visible.
     */
    private void showClearButtonForSetPickedupAddress() {
        if ((!(locationsView.getPickUpView().getMarkedAddress() == null) || !(locationsView.getDestinationView().getMarkedAddress() == null))
                && (!(((MainDrawerActivity) mActivity).getHeader().getCloseButton().getVisibility() == View.VISIBLE))) {
            enableClearButton();
        }
    }

    /**
     * The compare, booking and station overlays report touches through this listener, and each
     * touch runs the same reset as the back action.
     */
    @Override
    public void onCustomTouch() {
        backButtonAction();
    }

    /**
     * Wires the compare overlay: its book-now button opens the booking form for an immediate ride,
     * and its map-route button starts the transit route search. Each time the overlay becomes
     * visible, the header's back button replaces the close button and gets a new listener, so the
     * back button acts on the overlay shown last.
     */
    private void initCompare() {
        compareView = (CompareView) rootView.findViewById(R.id.compare_view);
        compareView.getBookNowButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBookingView(false);
            }
        });
        compareView.getMapRouteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvailableRoutes();
            }
        });
        compareView.setCustomTouchListener(this);
        compareView.setVisibilityInterface(new VisibilityInterface() {
            @Override
            public void onVisible() {
                // The callback checks visibility itself, so only an overlay that is actually shown
                // takes over the header.
                if (compareView.getVisibility() == View.VISIBLE) {
                    ((MainDrawerActivity) mActivity).getHeader().getCloseButton().setVisibility(
                            View.GONE);

                    ((MainDrawerActivity) mActivity).getHeader().getBackButton().setVisibility(
                            View.VISIBLE);
                    ((MainDrawerActivity) mActivity).getHeader().getBackButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener can outlive the overlay; if compare is already hidden,
                            // the tap does nothing.
                            if (compareView.getVisibility() == View.VISIBLE) {
                                ((MainDrawerActivity) mActivity).getHeader().getBackButton().setVisibility(
                                        View.GONE);
                                compareView.setVisibility(View.GONE);
                                showClearButtonForSetPickedupAddress();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Wires the booking form. Cancel restores map gestures and the header close button. Done
     * restores gestures, hides both header buttons and submits through bookCab with the book-later
     * flag chosen in showBookingView.
     */
    private void initBookingView() {
        bookingView = (BookRideView) rootView.findViewById(R.id.booking_view);
        bookingView.setIsBookLater(isBookLater);
        bookingView.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMapState(true);
                bookingView.slideDown();
                bookingView.setVisibility(View.GONE);
                ((MainDrawerActivity) mActivity).getHeader().getCloseButton().setVisibility(View.VISIBLE);
                ((MainDrawerActivity) mActivity).getHeader().getBackButton().setVisibility(View.GONE);
            }
        });
        bookingView.getDoneButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setMapState(true);
                bookingView.slideDown();
                // showBookingView sets the isBookLater field just before the form is shown, so
                // this reads the mode the form was opened in.
                bookCab(isBookLater);
                ((MainDrawerActivity) mActivity).getHeader().getCloseButton().setVisibility(View.GONE);
                ((MainDrawerActivity) mActivity).getHeader().getBackButton().setVisibility(View.GONE);
            }
        });
        bookingView.setCustomTouchListener(this);
        bookingView.setVisibilityInterface(new VisibilityInterface() {
            @Override
            public void onVisible() {
                if (bookingView.getVisibility() == View.VISIBLE) {
                    ((MainDrawerActivity) mActivity).getHeader().getCloseButton().setVisibility(
                            View.GONE);

                    ((MainDrawerActivity) mActivity).getHeader().getBackButton().setVisibility(
                            View.VISIBLE);
                    ((MainDrawerActivity) mActivity).getHeader().getBackButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bookingView.getVisibility() == View.VISIBLE) {
                                ((MainDrawerActivity) mActivity).getHeader().getBackButton().setVisibility(
                                        View.GONE);
                                bookingView.setVisibility(View.GONE);
                                showClearButtonForSetPickedupAddress();

                                // Back also re-enables the gestures that showBookingView turned
                                // off, and slides the form down.
                                setMapState(true);
                                bookingView.slideDown();
                                bookingView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The arrival panel's cancel button re-enables map gestures, then asks for confirmation
     * through cancelOrder before cancelling the current booking.
     */
    private void initTaxiArrival() {
        taxiArrivalView = (TaxiArrivalView) rootView.findViewById(R.id.taxi_arrival);
        taxiArrivalView.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMapState(true);
                cancelOrder(DataManager.getInstance().getCurrentBooking().getBookingID());
            }
        });
        // Dimension resources come back in pixels, matching the heightPixels value this is
        // subtracted from.
        taxiArrivalFrameLayoutHeight = getResources().getDimension(R.dimen.taxi_layout_framelayout_height);
    }

    /**
     * Submitting a rating sends the score and comment for the current booking. On 200 the screen
     * returns to the empty pick-up state and the map is cleared. The rating view hides, which
     * releases isProcessing, the current booking is replaced by an empty one, and a ping checks
     * for any other active booking. The slide-down runs for any success status.
     */
    private void initRatingView() {
        ratingView = (RatingView) rootView.findViewById(R.id.rating_view);
        ratingView.getSubmitButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getInstance is called before the static trackEvent here and in the other
                // tracking calls.
                AnalyticsManager.getInstance();
                AnalyticsManager.trackEvent("Adding Rating Comment");

                APIManager.getInstance().addBookingRating(DataManager.getInstance().getCurrentBooking().getBookingID(), ratingView.getRating(), ratingView.getCommentField().getText().toString(), new TheRideJsonResponseHandler(mActivity) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        ratingView.slideDown();
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            clearAction();
                            mapViewLayout.getMapView().clear();
                            dismissRatingView();
                            uiLayout.setVisibility(View.VISIBLE);
                            // A new empty Booking drops the finished booking's ID and driver
                            // marker, so the poll stops asking for its updates.
                            DataManager.getInstance().setCurrentBooking(new Booking());
                            ping(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Wires the stop-details overlay that onMarkerClick opens. Back hides it and re-enables the
     * map gestures that the marker tap turned off.
     */
    private void initStationView() {
        stationView = (StationView) rootView.findViewById(R.id.station_view);
        stationView.setCustomTouchListener(this);
        stationView.setVisibilityInterface(new VisibilityInterface() {
            @Override
            public void onVisible() {
                if (stationView.getVisibility() == View.VISIBLE) {
                    ((MainDrawerActivity) mActivity).getHeader().getBackButton().setVisibility(
                            View.VISIBLE);
                    ((MainDrawerActivity) mActivity).getHeader().getBackButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (stationView.getVisibility() == View.VISIBLE) {
                                ((MainDrawerActivity) mActivity).getHeader().getBackButton().setVisibility(
                                        View.GONE);
                                stationView.setVisibility(View.GONE);
                                setMapState(true);
                                showClearButtonForSetPickedupAddress();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Wires the list of transit routes. Dismiss makes it invisible and restores gestures. The
     * header back button, set while the list shows, hides the list and shows the transit buttons
     * again.
     */
    private void initAvailableRoutes() {
        availableRoutesView = (AvailableRoutesView) rootView.findViewById(R.id.availableroutes_view);
        availableRoutesView.getDismissButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMapState(true);
                availableRoutesView.setVisibility(View.INVISIBLE);
            }
        });
        availableRoutesView.setVisibilityInterface(new VisibilityInterface() {
            @Override
            public void onVisible() {
                if (availableRoutesView.getVisibility() == View.VISIBLE) {
                    ((MainDrawerActivity) mActivity).getHeader().getCloseButton().setVisibility(
                            View.GONE);
                    ((MainDrawerActivity) mActivity).getHeader().getBackButton().setVisibility(View.VISIBLE);
                    ((MainDrawerActivity) mActivity).getHeader().getBackButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (availableRoutesView.getVisibility() == View.VISIBLE) {
                                ((MainDrawerActivity) mActivity).getHeader().getBackButton().setVisibility(
                                        View.GONE);
                                availableRoutesView.setVisibility(View.GONE);
                                showClearButtonForSetPickedupAddress();
                                transitButtonLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Wires the chosen-route panel. A header back press while the panel is at the top slides it
     * down; a press while it is down hides it and shows the route list again.
     */
    private void initSelectedRouteView() {
        selectedRouteView = (SelectedRouteView) rootView.findViewById(R.id.selectedroute_view);
        selectedRouteView.setVisibilityInterface(new VisibilityInterface() {
            @Override
            public void onVisible() {
                if (selectedRouteView.getVisibility() == View.VISIBLE) {
                    ((MainDrawerActivity) mActivity).getHeader().getCloseButton().setVisibility(
                            View.GONE);
                    ((MainDrawerActivity) mActivity).getHeader().getBackButton().setVisibility(View.VISIBLE);
                    if (((MainDrawerActivity) mActivity).getHeader().getCloseButton().getVisibility() == View.VISIBLE) {
                        ((MainDrawerActivity) mActivity).getHeader().getCloseButton().setVisibility(View.GONE);
                    }
                    ((MainDrawerActivity) mActivity).getHeader().getBackButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedRouteView.isAtTop()) {
                                selectedRouteView.slideDown(false);
                            } else {
                                selectedRouteView.setVisibility(View.GONE);
                                availableRoutesView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * While a search is open, polling pauses so camera moves fetch no vehicles, and the buttons
     * and estimate are hidden behind the search.
     */
    @Override
    public void onSearch() {
        isPolling = false;
        uiLayout.setVisibility(View.INVISIBLE);
        if (locationsView.getEstimateView().getVisibility() == View.VISIBLE) {
            locationsView.getEstimateView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called by either bar when its search ends. An empty field means nothing was chosen, so the
     * bar goes back to pin mode with its marker and address removed. A filled field means an
     * address was chosen, so a ping follows, and for the destination the drop-off flow frames both
     * points.
     */
    @Override
    public void onSearchDismiss(LocationView locationView) {
        isPolling = true;
        uiLayout.setVisibility(View.VISIBLE);
        // The estimate comes back only if the destination bar holds a marked address.
        if (locationsView.getEstimateView().getVisibility() == View.INVISIBLE && !(locationsView.getDestinationView().getMarkedAddress() == null)) {
            locationsView.getEstimateView().setVisibility(View.VISIBLE);
        }
        if (locationView.getLocationField().getText().toString().length() == 0) {
            if ((mapViewLayout.getMapPin().getVisibility() != View.VISIBLE)) {
                mapViewLayout.getMapPin().setVisibility(View.VISIBLE);
            }

            // The pin icon shows which bar the camera target will fill: the start icon for
            // pick-up, the end icon for the destination.
            if (locationView.isPickUp()) {
                mapViewLayout.getMapPin().setImageResource(R.drawable.nav_location_start);
            } else {
                mapViewLayout.getMapPin().setImageResource(R.drawable.nav_location_end);
            }
            if (locationsView.getEstimateView().getVisibility() == View.VISIBLE) {
                locationsView.getEstimateView().setVisibility(View.GONE);
            }
            if (locationView.getLocationMarker() != null) {
                locationView.getLocationMarker().remove();
            }
            locationView.setMarkedAddress(null);
            locationView.getLocationField().setHint(getResources().getString(R.string.street_city));
        } else {
            // For a chosen pick-up nothing else runs here; the user still confirms it with the set
            // buttons.
            ping(false);
            if (!locationView.isPickUp()) {
                setDropOffAction();
            }
        }
    }

    /**
     * Scroll, zoom gestures and zoom controls are switched together. Overlays pass false so the
     * camera stays put under them, and with it the address and vehicle refresh driven by camera
     * moves.
     */
    private void setMapState(boolean state) {
        mapViewLayout.getMapView().getUiSettings().setScrollGesturesEnabled(state);
        mapViewLayout.getMapView().getUiSettings().setZoomGesturesEnabled(state);
        mapViewLayout.getMapView().getUiSettings().setZoomControlsEnabled(state);
    }

    /**
     * Builds the poll runnable and runs the first tick at once. Nothing happens before onMapReady,
     * because the map is still null then; isRunning stays false, which lets onMapReady start the
     * chain.
     */
    private void createPoll() {
        if (!debug) {
            if (!(mapViewLayout.getMapView() == null)) {
                isRunning = true;
                vehiclePolling = new Runnable() {
                    @Override
                    public void run() {
                        // An empty token stops the chain without reposting and clears isRunning,
                        // so a later onResume or onMapReady can start it again.
                        if (DataManager.getInstance().getCurrentUser().getToken().length() == 0) {
                            handler.removeCallbacks(this);
                            isRunning = false;
                            return;
                        }

                        if (!isBooking) {
                            // Ping cadence. pingTick advances once per 5000 ms tick, and only
                            // while not booking. Pings fire on ticks 0, 6, 12 and so on, which is
                            // at start and then every 30 seconds.
                            if (pingTick == 0 || pingTick % 6 == 0) {
                                ping(false);
                            }
                            if (isPolling) {
                                // Vehicles are fetched around the camera target, not around the
                                // GPS position.
                                showVehicles(mapViewLayout.getMapView().getCameraPosition().target);
                            }
                            pingTick++;
                        }
                        // During a booking, each tick asks for a booking update with a screen
                        // update, so the arrival panel follows the server status at 5-second
                        // intervals.
                        if (isBooking) {
                            // The buttons hide only once the booking has an ID;
                            // updateTaxiBookingUI itself does nothing for an empty ID.
                            if (DataManager.getInstance().getCurrentBooking().getBookingID().length() > 0) {
                                uiLayout.setVisibility(View.INVISIBLE);
                            }
                            updateTaxiBookingUI(DataManager.getInstance().getCurrentBooking().getBookingID(), true);
                        }
                        // Reposts itself every time, whatever branch ran. The chain only ends
                        // once the user has no token, or through handler.removeCallbacks in
                        // onPause, onDestroyView, onDestroy or onDetach.
                        handler.postDelayed(vehiclePolling, 5000);
                    }

                };
                // Running the runnable directly makes the first ping and vehicle fetch happen now
                // rather than after 5 seconds.
                vehiclePolling.run();
            }
        }
    }

    /**
     * Maps a booking status onto the screen. waiting and dispatching show the circular searching
     * loader, and completed, done, cancelled and scheduled end the booking and return early. Any
     * other non-empty status except error hides the address bars, fills the header title and
     * arrival panel from the booking's duration, driver and fleet, and moves the driver marker and
     * camera. An empty status or error only turns polling back on.
     */
    public void updateUIOnState(String state) {
        // Callers may have shown the basic loader, so it is dismissed for every status.
        ViewStackManager.dismissBasicLoader();
        // Cab markers are removed whenever a booking status is shown, so only the booking's own
        // driver marker remains.
        if (vehicles.size() > 0) {
            clearCabs();
        }


        if (((MainDrawerActivity) mActivity).getHeader().getCloseButton().getVisibility() == View.VISIBLE) {
            ((MainDrawerActivity) mActivity).getHeader().getCloseButton().setVisibility(View.INVISIBLE);
        }
        if (locationsView.getFleetData().getVisibility() == View.VISIBLE) {
            locationsView.getFleetData().setVisibility(View.GONE);
        }
        if (locationsView.getSwapButton().getVisibility() == View.VISIBLE) {
            locationsView.getSwapButton().setVisibility(View.INVISIBLE);
        }
        if (state.equals("waiting") || state.equals("dispatching")) {

            // reassigning marks a fall back into the driver search from some other status.
            // Example: previous "assigned" and now "waiting" gives true, and the loader text
            // changes; previous "waiting" and now "dispatching" gives false.
            boolean reassigning = false;
            if (!previousStatus.equals("waiting") && !previousStatus.equals("dispatching")) {
                reassigning = true;
            }
            // The loader is created once; later ticks only change its text on a transition back
            // into the search.
            if (ViewStackManager.getCircularLoader() == null) {
                ViewStackManager.showCircularLoader(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder(DataManager.getInstance().getCurrentBooking().getBookingID());
                    }
                }, reassigning);
            } else {
                if (reassigning) {
                    ViewStackManager.getCircularLoader().updateCopy(mActivity, reassigning);
                }
            }
        } else {
            // The notification request runs on the tick where the status first becomes enroute,
            // not on every enroute tick.
            if (!state.equals(previousStatus)) {
                if (state.equals("enroute")) {
                    processNotificationListRequest();
                }
            }
            if (!state.equals("error") && state.length() != 0) {
                // The arrival panel appears on the first update with a positive duration, and the
                // map is shortened by the panel height so it stays above the panel. Example: a
                // heightPixels of 1920 and a 540 px panel give a 1380 px map.
                if (!state.equals("dispatching") && !state.equals("waiting") && !state.equals("reassigning")) {
                    if (DataManager.getInstance().getCurrentBooking().getDuration() > 0) {
                        ViewStackManager.dismissCircularLoader();
                        if (locationsView.getEstimateView().getVisibility() == View.VISIBLE) {
                            locationsView.getEstimateView().setVisibility(View.INVISIBLE);
                        }
                        // The layout change is made once, while the panel is still hidden; later
                        // ticks skip it.
                        if (taxiArrivalView.getVisibility() != View.VISIBLE) {
                            setMapState(false);
                            taxiArrivalView.setVisibility(View.VISIBLE);
                            DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
                            ViewGroup.LayoutParams params = mapViewLayout.getMapViewFragment().getView().getLayoutParams();
                            params.height = displayMetrics.heightPixels - (int) taxiArrivalFrameLayoutHeight;
                            mapViewLayout.getMapViewFragment().getView().setLayoutParams(params);
                        }
                    }
                }

                // For each status handled here except cancelled, both address bars are hidden
                // while the ride is under way.
                if (!state.equals("cancelled")) {
                    if (locationsView.getPickUpView().getVisibility() == View.VISIBLE) {
                        locationsView.getPickUpView().setVisibility(View.INVISIBLE);
                    }
                    if (locationsView.getDestinationView().getVisibility() == View.VISIBLE) {
                        locationsView.getDestinationView().setVisibility(View.INVISIBLE);
                    }
                }
                // After pickup the header shows the logo instead of the status title, and the
                // camera follows the rider.
                if (state.equals("pickedup") || state.equals("enroute")) {
                    taxiArrivalView.updateUIForPickedUp();
                    mapViewLayout.getMapPin().setVisibility(View.INVISIBLE);
                    if (((MainDrawerActivity) mActivity).getHeader().getLogo().getVisibility() == View.INVISIBLE) {
                        ((MainDrawerActivity) mActivity).getHeader().getLogo().setVisibility(View.VISIBLE);
                    }
                    if (((MainDrawerActivity) mActivity).getHeader().getTitleLabel().getVisibility() == View.VISIBLE) {
                        ((MainDrawerActivity) mActivity).getHeader().getTitleLabel().setVisibility(View.INVISIBLE);
                    }
                    shouldFollowUser = true;
                }

                // completed and done end the booking and return the map to full height; only
                // completed freezes the map and opens the rating view.
                if (state.equals("completed") || state.equals("done")) {
                    isPolling = true;
                    isBooking = false;
                    taxiArrivalView.setVisibility(View.GONE);
                    DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
                    ViewGroup.LayoutParams params = mapViewLayout.getMapViewFragment().getView().getLayoutParams();
                    params.height = displayMetrics.heightPixels;
                    mapViewLayout.getMapViewFragment().getView().setLayoutParams(params);
                    if (state.equals("completed")) {
                        setMapState(false);
                        showRatingView();
                    }
                    // Returning here skips the header and marker updates below, which would
                    // otherwise redraw the finished booking.
                    return;
                } else if (state.equals("cancelled") || state.equals("scheduled")) {
                    // A cancellation empties the map and both marker sets; a scheduled booking
                    // keeps what is drawn. Both then reset the screen.
                    if (state.equals("cancelled")) {
                        mapViewLayout.getMapView().clear();
                        clearCabs();

                        clearTransit();
                    }
                    isPolling = true;
                    isBooking = false;
                    ViewStackManager.dismissCircularLoader();
                    taxiArrivalView.setVisibility(View.GONE);
                    DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
                    ViewGroup.LayoutParams params = mapViewLayout.getMapViewFragment().getView().getLayoutParams();
                    params.height = displayMetrics.heightPixels;
                    mapViewLayout.getMapViewFragment().getView().setLayoutParams(params);
                    clearAction();
                    return;
                }

                // Defaults used when the booking has no positive duration.
                int proximityImage = R.drawable.nav_proximity_far;
                String titleText = null;
                int titleColor = Theme.lightYellow();
                String proximityText = null;

                // Duration is read as minutes and truncated. Example: 8.37 gives 8 and the
                // en-route title in light yellow. 3.4 gives 3 and the orange "3 minute" warning.
                // 0.6 gives 0, raised to 1, and any duration under 1 is treated as arrived.
                if (DataManager.getInstance().getCurrentBooking().getDuration() > 0) {
                    double duration = DataManager.getInstance().getCurrentBooking().getDuration();
                    int minutes = (int) Math.abs(duration);
                    if (minutes == 0) {
                        minutes = 1;
                    }
                    if (duration < 1) {
                        // Only the local status changes; the booking keeps the server's status,
                        // which drawCabMarkers reads.
                        state = "arrived";
                    } else if (duration < 5) {
                        proximityImage = R.drawable.nav_proximity_warning;
                        titleColor = Theme.orangeColor();

                        titleText = String.format(mActivity.getResources().getString(R.string.i_minute_warning), minutes);
                    } else {
                        proximityImage = R.drawable.nav_proximity_far;
                        titleColor = Theme.lightYellow();

                        titleText = mActivity.getResources().getString(R.string.taxi_en_route);
                    }
                    proximityText = String.valueOf(minutes);
                }

                // When the duration gave no title, assigned shows the confirmed text and the other
                // states show the loading text.
                if (state.equals("assigned") || state.equals("dispatching") || state.equals("waiting")) {
                    if (titleText == null) {
                        if (state.equals("assigned")) {
                            titleText = mActivity.getResources().getString(R.string.taxi_confirmed);
                        } else {
                            titleText = mActivity.getResources().getString(R.string.Loading___);
                        }
                    }
                }

                // Arrival swaps the minutes for the arrived text and hides the minutes unit label;
                // any other status shows the label again.
                if (state.equals("arrived")) {
                    proximityImage = R.drawable.nav_proximity_arrived;
                    titleColor = Theme.darkGreenColor();

                    titleText = mActivity.getResources().getString(R.string.taxi_arrived);
                    proximityText = mActivity.getResources().getString(R.string.its_here);
                    if (taxiArrivalView.getUnitLabel().getVisibility() == View.VISIBLE) {
                        taxiArrivalView.getUnitLabel().setVisibility(View.GONE);
                    }
                } else {
                    if (taxiArrivalView.getUnitLabel().getVisibility() != View.VISIBLE) {
                        taxiArrivalView.getUnitLabel().setVisibility(View.VISIBLE);
                    }
                }

                // Outside pickedup and enroute, the header logo gives way to the coloured status
                // title.
                if (!state.equals("pickedup") && !state.equals("enroute")) {
                    ((MainDrawerActivity) mActivity).getHeader().getLogo().setVisibility(View.INVISIBLE);
                    ((MainDrawerActivity) mActivity).getHeader().getTitleLabel().setTextColor(titleColor);
                    ((MainDrawerActivity) mActivity).getHeader().getTitleLabel().setText(titleText);
                    ((MainDrawerActivity) mActivity).getHeader().getTitleLabel().setVisibility(View.VISIBLE);
                }

                // The panel fields are filled only once a positive duration has shown the panel.
                if (taxiArrivalView.getVisibility() == View.VISIBLE) {
                    taxiArrivalView.getTimeLabel().setText(proximityText);
                    taxiArrivalView.getProximityImageView().setImageResource(proximityImage);

                    // Only a rating above -1 is drawn.
                    if (DataManager.getInstance().getCurrentBooking().getRating() > -1) {
                        taxiArrivalView.updateRating(DataManager.getInstance().getCurrentBooking().getRating());
                    }

                    if (!(DataManager.getInstance().getCurrentBooking().getDriverName() == null)) {
                        taxiArrivalView.getDriverNameLabel().setText(DataManager.getInstance().getCurrentBooking().getDriverName());
                    }
                    // Cab line example: vehicle number 2537 and fleet name "Fleet A" give "#2537
                    // Fleet A". Only the number gives "#2537", only the fleet gives "Fleet A", and
                    // neither gives an empty line.
                    String cabInfo = "";
                    if (!(DataManager.getInstance().getCurrentBooking().getFleetName() == null)) {
                        cabInfo = DataManager.getInstance().getCurrentBooking().getFleetName();
                    }

                    if (!(DataManager.getInstance().getCurrentBooking().getDriverVehicleNumber() == null)) {
                        if (cabInfo.length() != 0) {
                            cabInfo = "#" + DataManager.getInstance().getCurrentBooking().getDriverVehicleNumber() + " " + cabInfo;
                        } else {
                            cabInfo = "#" + DataManager.getInstance().getCurrentBooking().getDriverVehicleNumber();
                        }
                    }
                    taxiArrivalView.getCabIDLabel().setText(cabInfo);
                }

                // GPS is read again on each update, so following and centring use a fresh
                // position.
                usersCurrentLatLng = new LatLng(TheRideLocationManager.getInstance().getGpsTracker().getLatitude(), TheRideLocationManager.getInstance().getGpsTracker().getLongitude());

                // The marker goes to the rider while following. Otherwise it goes to the driver's
                // reported location when both coordinates are non-zero, and to the rider as a
                // fallback.
                LatLng cabPosition;
                if (shouldFollowUser) {
                    cabPosition = usersCurrentLatLng;
                    if (((MainDrawerActivity) mActivity).getHeader().getLogo().getVisibility() == View.INVISIBLE) {
                        ((MainDrawerActivity) mActivity).getHeader().getLogo().setVisibility(View.VISIBLE);
                    }
                    if (((MainDrawerActivity) mActivity).getHeader().getTitleLabel().getVisibility() == View.VISIBLE) {
                        ((MainDrawerActivity) mActivity).getHeader().getTitleLabel().setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (DataManager.getInstance().getCurrentBooking().getDriverLocation() != null && DataManager.getInstance().getCurrentBooking().getDriverLocation().latitude != 0 && DataManager.getInstance().getCurrentBooking().getDriverLocation().longitude != 0) {
                        cabPosition = DataManager.getInstance().getCurrentBooking().getDriverLocation();
                    } else {
                        cabPosition = usersCurrentLatLng;
                    }
                }
                if (!(cabPosition == null)) {
                    // In debug mode, the marker that drawMarkerTest drew for the embedded booking
                    // is left as it is.
                    if (!debug) {
                        drawCabMarkers(cabPosition);
                    }
                }
            } else {
                isPolling = true;
            }
        }
    }

    /**
     * Draws the booking's driver marker and moves the camera. The marker is created once and kept
     * on the current Booking, then only moved, and Picasso loads the fleet's image into it on
     * every call. For arrived, pickedup and enroute the camera centres on the rider at zoom 15.
     * For other statuses it fits the driver and the driver's mirror image around the start
     * location, which keeps the start at the centre.
     */
    private void drawCabMarkers(LatLng location) {
        String fleetID = DataManager.getInstance().getCurrentBooking().getFleetId();
        if (DataManager.getInstance().getCurrentBooking().getDriverMarker() == null) {
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_other));
            options.position(location);
            DataManager.getInstance().getCurrentBooking().setDriverMarker(new CustomMarker(mapViewLayout.getMapView().addMarker(options)));
        } else {
            DataManager.getInstance().getCurrentBooking().getDriverMarker().getmMarker().setPosition(location);
        }
        // The image name is the booking's fleet ID followed by assetType and ".png".
        String strUrl = "http://vehicle-assets.example/vehicles/taxi/" + fleetID + assetType + ".png";
        Picasso.with(mActivity).load(strUrl).into(DataManager.getInstance().getCurrentBooking().getDriverMarker());
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (!(DataManager.getInstance().getCurrentBooking().getDriverMarker() == null)) {
            LatLng driverLocation = DataManager.getInstance().getCurrentBooking().getDriverMarker().getmMarker().getPosition();
            builder.include(driverLocation);
            LatLng centerPoint = DataManager.getInstance().getCurrentBooking().getStartLocation();
            // Mirroring the driver through the start point centres the bounds on the start.
            // Example: start (43.74, -79.42) and driver (43.77, -79.41) give the mirror (43.71,
            // -79.43).
            double mirrorLat = centerPoint.latitude - (driverLocation.latitude - centerPoint.latitude);
            double mirrorLon = centerPoint.longitude - (driverLocation.longitude - centerPoint.longitude);

            LatLng mirrorLocation = new LatLng(mirrorLat, mirrorLon);
            builder.include(mirrorLocation);
        }
        if (DataManager.getInstance().getCurrentBooking().getStatus().equals("arrived") || DataManager.getInstance().getCurrentBooking().getStatus().equals("pickedup") || DataManager.getInstance().getCurrentBooking().getStatus().equals("enroute")) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    usersCurrentLatLng, 15);
            mapViewLayout.getMapView().moveCamera(cameraUpdate);
        } else {
            // Bounds with an explicit size can be applied before the map has been laid out; here
            // the size is the screen width by 600 px, with 15 px padding.
            LatLngBounds bounds = builder.build();
            DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = 600;
            int padding = 15;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            mapViewLayout.getMapView().moveCamera(cameraUpdate);
        }
    }

    /**
     * Requests the booking's latest state when the ID is not empty. The smaller reply is requested
     * while the booking is enroute, and quotes only while none are cached. On 200 the previous
     * status is saved, the reply is merged into the current booking and any quotes are rebuilt.
     * The screen is updated only when updateUI is true.
     */
    public void updateTaxiBookingUI(String bookingID, boolean updateUI) {
        if (bookingID.length() != 0) {
            boolean useMini = false;
            if (DataManager.getInstance().getCurrentBooking() != null) {
                if (DataManager.getInstance().getCurrentBooking().getStatus().equals("enroute")) {
                    useMini = true;
                }
            }

            boolean getQuotes = false;
            if (DataManager.getInstance().getQuotes().size() == 0) {
                getQuotes = true;
            }
            APIManager.getInstance().requestBookingUpdate(bookingID, useMini, getQuotes, new TheRideJsonResponseHandler(mActivity, false) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        // Saved before updateBooking overwrites the status, so updateUIOnState can
                        // compare the old and new values.
                        previousStatus = DataManager.getInstance().getCurrentBooking().getStatus();
                        DataManager.getInstance().getCurrentBooking().updateBooking(response);
                        try {
                            if (!response.isNull("quotes")) {
                                JSONObject quotesJSON = response.getJSONObject("quotes");
                                HashMap<Integer, String> quotes = new HashMap<Integer, String>();
                                // Quote keys are parsed as integers; the values are kept as
                                // strings.
                                Iterator<?> keys = quotesJSON.keys();
                                while (keys.hasNext()) {
                                    String key = (String) keys.next();
                                    quotes.put(Integer.parseInt(key), quotesJSON.getString(key));
                                }
                                // An empty quotes object leaves the cache as it was, so the next
                                // update asks for quotes again.
                                if (quotes.size() > 0) {
                                    // A reverse-ordered TreeMap lists the highest key first.
                                    // Example: keys "5", "20" and "10" are iterated as 20, 10, 5.
                                    TreeMap<Integer, String> map = new TreeMap<>(Collections.<Integer>reverseOrder());
                                    map.putAll(quotes);
                                    DataManager.getInstance().setQuotes(map);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Calls with false only refresh the data; the next poll tick renders it.
                        if (updateUI) {
                            updateUIOnState(DataManager.getInstance().getCurrentBooking().getStatus());
                        }
                    }

                }
            });
        }
    }

    /**
     * Runs for touches on the overlays. It resumes polling, collapses or hides the chosen-route
     * panel, hides compare and stop details, removes the route line in the transit theme and
     * restores map gestures. In a non-taxi theme with both addresses marked, the transit buttons
     * come back.
     */
    private void backButtonAction() {
        isPolling = true;
        if (selectedRouteView.getVisibility() == View.VISIBLE) {
            if (selectedRouteView.isAtTop()) {
                selectedRouteView.slideDown(false);
            } else {
                selectedRouteView.setVisibility(View.GONE);
            }
        }
        if (compareView.getVisibility() == View.VISIBLE) {
            compareView.setVisibility(View.GONE);
        }
        if (stationView.getVisibility() == View.VISIBLE) {
            stationView.setVisibility(View.GONE);
        }
        if (Theme.isTransitTheme() && line != null) {
            line.remove();
        }
        setMapState(true);
        if (!Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTaxi) && !(locationsView.getPickUpView().getMarkedAddress() == null) && !(locationsView.getDestinationView().getMarkedAddress() == null))
            enableTransitButtonLayout();
    }

    /**
     * Markers are removed and the poll stopped while the fragment is paused; setting isRunning to
     * false lets onResume start a new chain.
     */
    @Override
    public void onPause() {
        super.onPause();
        clearTransit();
        clearCabs();
        isRunning = false;
        handler.removeCallbacks(vehiclePolling);
    }

    /**
     * The theme may have changed while the fragment was paused, so it is applied again before the
     * poll restarts.
     */
    @Override
    public void onResume() {
        super.onResume();
        changeTheme();
        if (!isRunning) {
            createPoll();
        }
    }

    /**
     * Builds and wires the whole screen once. Fields are set first, then the layout is inflated,
     * the map fragment is asked for its map, the overlays are wired, and the buttons, tabs and
     * bars get their listeners. Every listener below calls into views found here, so the init
     * methods have to run before any of them can fire.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        isRunning = false;
        assetType = GlobalUtilities.getAssetType(mActivity);
        shouldFollowUser = false;
        isPolling = true;
        pingTick = 0;
        isTabChanged = false;
        stopUpdatingAddress = false;
        bookStarted = false;
        oldRadius = 0;
        isTransitPlus = false;
        vehicles = new HashMap<>();
        transitStops = new HashMap<>();
        transitVehicles = new HashMap<>();
        allTransitData = new HashMap<>();
        cabStands = new HashMap<>();
        isProcessing = false;
        // Inflated without a parent; onCreateView returns this tree.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.mapview_layout3, null);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.main_layout);

        transitButtonLayout = (TransitButtonLayout) rootView.findViewById(R.id.transit_button_layout);
        taxiButtonLayout = (TaxiButtonLayout) rootView.findViewById(R.id.taxi_button_layout);

        if (debug) {
            // Debug path: after the first layout pass, the listener removes itself under both
            // method names and draws the embedded booking with status assigned.
            ViewTreeObserver vto = rootView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    drawMarkerTest();
                    updateUIOnState("assigned");
                }
            });
        }

        // Recentres the camera on the current GPS position at zoom 16.
        myLocation = (ImageButton) rootView.findViewById(R.id.my_location);
        myLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usersCurrentLatLng = new LatLng(TheRideLocationManager.getInstance().getGpsTracker().getLatitude(), TheRideLocationManager.getInstance().getGpsTracker().getLongitude());
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                        usersCurrentLatLng, 16);
                mapViewLayout.getMapView().animateCamera(cameraUpdate);
            }
        });
        Theme.lightFont(rootView, R.id.set_pickup_location);
        Theme.lightFont(rootView, R.id.set_dropoff_location);
        Theme.lightFont(rootView, R.id.call_dispatch);

        uiLayout = (RelativeLayout) rootView.findViewById(R.id.ui_buttons);
        taxiTab = (TabView) rootView.findViewById(R.id.taxi_tab);
        transitTab = (TabView) rootView.findViewById(R.id.transit_tab);
        mapViewLayout = (MapPinView) rootView.findViewById(R.id.map_view_layout);
        SupportMapFragment mapFragment;

        // The map fragment comes from the fragment manager rather than from rootView. getMapAsync
        // reports back in onMapReady, and until then getMapView returns nothing usable.
        mapFragment = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.mapview));
        mapViewLayout.setMapViewFragment(mapFragment);
        mapViewLayout.getMapViewFragment().getMapAsync(this);
        initBookingView();
        initCompare();
        initTaxiArrival();
        initStationView();
        initRatingView();
        initAvailableRoutes();
        initSelectedRouteView();
        setPickUpLocation = (Button) rootView.findViewById(R.id.set_pickup_location);
        setDropOffLocation = (Button) rootView.findViewById(R.id.set_dropoff_location);
        callDispatchButton = (Button) rootView.findViewById(R.id.call_dispatch);
        callDispatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDispatchAction();
            }
        });
        locationsView = (LocationsView) rootView.findViewById(R.id.locations);
        // The screen starts with only the pick-up bar showing and no swap button.
        locationsView.getDestinationView().setVisibility(View.GONE);
        locationsView.getSwapButton().setVisibility(View.INVISIBLE);
        // Both bars report their searches here. The pick-up flag decides the pin icon after a
        // search and whether the drop-off flow runs.
        locationsView.getPickUpView().setDismissSearch(this);
        locationsView.getPickUpView().setPickUp(true);
        locationsView.getDestinationView().setDismissSearch(this);
        locationsView.getDestinationView().setPickUp(false);
        // Book now and book later both lock the destination field and stop it following the camera
        // before opening the form; book later also shows the date.
        taxiButtonLayout.getBookNowButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationsView.getDestinationView().getLocationField().setEnabled(false);
                locationsView.getDestinationView().setIsUpdating(false);
                showBookingView(false);
            }
        });
        taxiButtonLayout.getBookLaterButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationsView.getDestinationView().getLocationField().setEnabled(false);
                locationsView.getDestinationView().setIsUpdating(false);
                AnalyticsManager.getInstance();
                AnalyticsManager.trackEvent("Book Later");
                showBookingView(true);
            }
        });
        taxiButtonLayout.getEstimateButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEstimate();
            }
        });
        transitButtonLayout.getMapRouteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvailableRoutes();
            }
        });
        transitButtonLayout.getEstimateButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEstimate();
            }
        });
        // Pick-up is the first bar the camera fills.
        activeField = locationsView.getPickUpView();
        taxiButtonLayout.setVisibility(View.INVISIBLE);
        // Tabs and button captions follow the theme current at creation: taxi wording for the taxi
        // theme, transit wording otherwise.
        if (Theme.isTaxiTheme()) {
            taxiTab.createTaxiTab(true);
            transitTab.createTransitTab(false);
            setDropOffLocation.setText(getResources().getString(R.string.set_drop_off_location));
            setPickUpLocation.setText(getResources().getString(R.string.set_pickup_location));
        } else {
            taxiTab.createTaxiTab(false);
            transitTab.createTransitTab(true);
            setDropOffLocation.setText(getResources().getString(R.string.set_destination));
            setPickUpLocation.setText(getResources().getString(R.string.set_location));
        }

        // Switching to taxis removes transit markers and sets the taxi theme and captions. It then
        // shows whichever controls fit the addresses already marked and fetches cabs around the
        // camera target.
        taxiTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance();
                AnalyticsManager.trackEvent("Taxi Tab");
                clearTransit();
                setDropOffLocation.setText(getResources().getString(R.string.set_drop_off_location));
                setPickUpLocation.setText(getResources().getString(R.string.set_pickup_location));
                isTabChanged = true;
                taxiTab.setActive(true);
                transitTab.setActive(false);
                Theme.getInstance().setCurrentTheme(Theme.ThemeType.ThemeTypeTaxi);

                changeTheme();
                isTabChanged = true;
                if (transitButtonLayout.getVisibility() == View.VISIBLE) {
                    transitButtonLayout.setVisibility(View.INVISIBLE);
                }
                // With both addresses marked, the taxi buttons show. Otherwise a hidden
                // set-pick-up button is shown again; if that button was showing but the pick-up is
                // marked, the taxi buttons replace the drop-off button, since a taxi can be booked
                // without a destination.
                if (!(locationsView.getDestinationView().getMarkedAddress() == null) && !(locationsView.getPickUpView().getMarkedAddress() == null)) {
                    taxiButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    if (setPickUpLocation.getVisibility() == View.INVISIBLE) {
                        setPickUpLocation.setVisibility(View.VISIBLE);
                    } else {
                        if (!(locationsView.getPickUpView().getMarkedAddress() == null) && taxiButtonLayout.getVisibility() == View.INVISIBLE) {
                            setDropOffLocation.setVisibility(View.INVISIBLE);
                            taxiButtonLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // With no destination bar and no pick-up, the pin shows the start icon. With no
                // destination address, the destination bar hides, the pin blanks and the pick-up
                // bar's set button returns.
                if (locationsView.getDestinationView().getVisibility() != View.VISIBLE && locationsView.getPickUpView().getMarkedAddress() == null) {
                    mapViewLayout.getMapPin().setImageResource(R.drawable.nav_location_start);
                } else if (locationsView.getDestinationView().getMarkedAddress() == null) {
                    locationsView.getDestinationView().setVisibility(View.INVISIBLE);
                    mapViewLayout.getMapPin().setImageResource(R.drawable.blank_image);

                    locationsView.getPickUpView().getSetLocationButton().setVisibility(View.VISIBLE);
                }
                showVehicles(mapViewLayout.getMapView().getCameraPosition().target);
            }
        });

        // Switching to transit removes cab markers and chooses TransitPlus when isTransitPlus is
        // set. It hides the fleet data and taxi buttons and restores the set button for whichever
        // bar is active and empty. It then fetches transit around the camera target.
        transitTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCabs();
                taxiTab.setActive(false);
                transitTab.setActive(true);
                setDropOffLocation.setText(getResources().getString(R.string.set_destination));
                setPickUpLocation.setText(getResources().getString(R.string.set_location));
                AnalyticsManager.getInstance();
                AnalyticsManager.trackEvent("Transit Tab");
                if (isTransitPlus) {
                    Theme.getInstance().setCurrentTheme(Theme.ThemeType.ThemeTypeTransitPlus);
                } else {
                    Theme.getInstance().setCurrentTheme(Theme.ThemeType.ThemeTypeTransit);
                }
                changeTheme();

                isTabChanged = true;

                if (!(locationsView.getPickUpView().getMarkedAddress() == null) && !(locationsView.getDestinationView().getMarkedAddress() == null)) {
                    transitButtonLayout.setVisibility(View.VISIBLE);
                }
                if (locationsView.getFleetData().getVisibility() == View.VISIBLE) {
                    locationsView.getFleetData().setVisibility(View.GONE);
                }
                if (taxiButtonLayout.getVisibility() == View.VISIBLE) {
                    taxiButtonLayout.setVisibility(View.INVISIBLE);
                }

                if (!(activeField == null)) {
                    if (activeField == locationsView.getPickUpView() && locationsView.getPickUpView().getMarkedAddress() == null) {
                        setPickUpLocation.setVisibility(View.VISIBLE);
                    } else if (activeField == locationsView.getDestinationView() && locationsView.getDestinationView().getMarkedAddress() == null) {
                        mapViewLayout.getMapPin().setImageResource(R.drawable.nav_location_end);
                        if (setDropOffLocation.getVisibility() != View.VISIBLE) {
                            setDropOffLocation.setVisibility(View.VISIBLE);
                        }
                        if (locationsView.getDestinationView().getVisibility() != View.VISIBLE) {
                            locationsView.getDestinationView().setVisibility(View.VISIBLE);
                        }
                    }
                }
                showVehicles(mapViewLayout.getMapView().getCameraPosition().target);
            }
        });

        // Writes the camera target into the pick-up bar, checks the resulting address and moves
        // the flow on to the destination.
        setPickUpLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationsView.getPickUpView().setALocation(mapViewLayout.getMapView().getCameraPosition().target,false,true);
                locationsView.getPickUpView().checkAddress(locationsView.getPickUpView().getRequestAddress());
                setPickUpLocationAction();
            }
        });
        // Writes the camera target into the destination bar; setDropOffAction continues only if
        // the bar ends up with a marked address.
        setDropOffLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationsView.getDestinationView().setALocation(mapViewLayout.getMapView().getCameraPosition().target,false,true);
                setDropOffAction();
            }
        });
        // The touch listeners only record which bar is active; returning false lets the bar handle
        // the touch as usual.
        locationsView.getPickUpView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                activeField = locationsView.getPickUpView();
                return false;
            }
        });
        locationsView.getDestinationView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                activeField = locationsView.getDestinationView();
                return false;
            }
        });

        locationsView.getSwapButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapAddressAction();
            }
        });
        // The pick-up bar's set button confirms the pick-up if none is marked yet, then opens an
        // empty destination bar.
        locationsView.getPickUpView().getSetLocationButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationsView.getPickUpView().getMarkedAddress() == null) {
                    setPickUpLocationAction();
                }
                enableDestination(true);
            }
        });
    }

    /**
     * isProcessing stays set while the rating view shows, so no vehicles are fetched behind it.
     */
    private void showRatingView() {
        isProcessing = true;
        ratingView.setVisibility(View.VISIBLE);
    }

    private void dismissRatingView() {
        isProcessing = false;
        ratingView.setVisibility(View.GONE);
    }

    /**
     * Cab markers are removed whether or not their image has loaded, since both maps are emptied
     * and nothing would remove them later.
     */
    private void clearCabs() throws IllegalArgumentException {
        // Each cab's marker is taken off the map; validateMap draws new ones on the next reply.
        Iterator<Entry<String, Cab>> it = vehicles.entrySet()
                .iterator();
        while (it.hasNext()) {
            Entry<String, Cab> pair = it.next();
            Cab aCab = pair.getValue();
            if (aCab.getCurrentMarker() != null && aCab.getCurrentMarker().getmMarker() != null) {
                aCab.getCurrentMarker().getmMarker().remove();
            }
        }
        vehicles.clear();

        Iterator<Entry<String, CabStand>> it2 = cabStands.entrySet()
                .iterator();
        while (it2.hasNext()) {
            Entry<String, CabStand> pair = it2.next();
            CabStand aCabStand = pair.getValue();
            if (aCabStand.getCurrentMarker().getmMarker() != null) {
                aCabStand.getCurrentMarker().getmMarker().remove();
            }
        }
        cabStands.clear();
    }
    /**
     * Like clearCabs: a present marker is removed whether or not its image has loaded, and the map
     * is emptied.
     */
    private void clearHashMap(HashMap<String, Stop> hashMap) throws IllegalArgumentException {
        Iterator<Entry<String, Stop>> it = hashMap.entrySet()
                .iterator();
        while (it.hasNext()) {
            Entry<String, Stop> pair = it.next();
            Stop aStop = pair.getValue();
            if (!(aStop.getCurrentMarker() == null)) {
                if (!(aStop.getCurrentMarker().getmMarker() == null)) {
                    aStop.getCurrentMarker().getmMarker().remove();
                }
            }

        }
        hashMap.clear();
    }

    /**
     * Markers from all three transit maps are removed and the maps emptied.
     */
    private void clearTransit() {
        clearHashMap(transitStops);
        clearHashMap(transitVehicles);
        clearHashMap(allTransitData);
        allTransitData.clear();
    }

    /**
     * Confirms the pick-up. With a marked pick-up, the header back button gives way to a Clear
     * button wired to clearAction. If pick-up was the active bar, address updates freeze and the
     * destination becomes active. The taxi theme then blanks the pin and offers the taxi buttons
     * at once; other themes open the destination bar with the end pin.
     */
    private void setPickUpLocationAction() {
        bookStarted = true;
        if (!(locationsView.getPickUpView().getMarkedAddress() == null)) {
            if (((MainDrawerActivity) mActivity).getHeader().getBackButton().getVisibility() == View.VISIBLE) {
                ((MainDrawerActivity) mActivity).getHeader().getBackButton().setVisibility(View.GONE);
            }
            if (((MainDrawerActivity) mActivity).getHeader().getCloseButton().getVisibility() != View.VISIBLE) {
                ((MainDrawerActivity) mActivity).getHeader().getCloseButton().setText(getResources().getString(R.string.Clear));
                ((MainDrawerActivity) mActivity).getHeader().getCloseButton().setVisibility(View.VISIBLE);
                ((MainDrawerActivity) mActivity).getHeader().getCloseButton().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        clearAction();
                    }
                });
            }
        }
        if (activeField == locationsView.getPickUpView()) {
            // Freezing stops later camera moves from overwriting the pick-up. The camera listener
            // lifts the freeze on the next move while the destination has no address, so the
            // destination then follows the camera.
            stopUpdatingAddress = true;
            activeField = locationsView.getDestinationView();
            locationsView.getPickUpView().getSetLocationButton().setVisibility(View.VISIBLE);
            setPickUpLocation.setVisibility(View.INVISIBLE);
            if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTaxi)) {
                mapViewLayout.getMapPin().setImageResource(R.drawable.blank_image);
                enableTaxiButtonLayout();
                AnalyticsManager.getInstance();
                AnalyticsManager.trackEvent("Set Pick Up Location Taxi");
            } else {
                AnalyticsManager.getInstance();
                AnalyticsManager.trackEvent("Set Pick Up Location Transit");
                // Passing false keeps the destination bar's text; the block below shows the bar if
                // it is still hidden.
                enableDestination(false);
                setDropOffLocation.setVisibility(View.VISIBLE);
                if (!(locationsView.getDestinationView().getVisibility() == View.VISIBLE)) {
                    //the destination bar isn't shown yet
                    locationsView.getPickUpView().getSetLocationButton().setVisibility(View.INVISIBLE);
                    locationsView.getDestinationView().setVisibility(View.VISIBLE);
                    mapViewLayout.getMapPin().setImageResource(R.drawable.nav_location_end);
                }
            }
        }

    }

    /**
     * Confirms the destination when it has a marked address. Address updates freeze, the swap
     * button appears, the estimate toggles and the theme's booking buttons appear. The pin then
     * hides, and the camera frames the marked addresses in a 505 by 505 px box without padding.
     */
    private void setDropOffAction() {
        if (!(locationsView.getDestinationView().getMarkedAddress() == null)) {
            // In a non-taxi theme, an empty destination text reopens destination entry.
            if (!Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTaxi) && locationsView.getDestinationView().getLocationField().getText().toString().length() == 0) {
                enableDestination(true);
            }
            stopUpdatingAddress = true;
            locationsView.getSwapButton().setVisibility(View.VISIBLE);
            locationsView.getDestinationView().setIsUpdating(false);
            AnalyticsManager.getInstance();
            AnalyticsManager.trackEvent("Destination Set");
            // showEstimate toggles, so an estimate that is already open is closed here.
            showEstimate();

            if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTaxi)) {
                enableTaxiButtonLayout();
                AnalyticsManager.getInstance();
                AnalyticsManager.trackEvent("Set Destination Location Taxi");

            } else {
                AnalyticsManager.getInstance();
                AnalyticsManager.trackEvent("Set Destination Location Transit");
                enableTransitButtonLayout();
            }
            mapViewLayout.getMapPin().setVisibility(View.INVISIBLE);

            // Only marked points are included; the destination is always marked here, so the
            // bounds have at least one point.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if (!(locationsView.getPickUpView().getMarkedAddress() == null)) {
                builder.include(locationsView.getPickUpView().getMarkedAddress());
            }
            if (!(locationsView.getDestinationView().getMarkedAddress() == null)) {
                builder.include(locationsView.getDestinationView().getMarkedAddress());
            }

            LatLngBounds bounds = builder.build();
            int padding = 0;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 505, 505, padding);
            mapViewLayout.getMapView().moveCamera(cameraUpdate);
            showClearButtonForSetPickedupAddress();
        }
    }

    /**
     * Swaps the two addresses when both are marked. Each marker is replaced by one with the other
     * icon at the other point, and the marked points and field texts are exchanged. The pick-up
     * text and point are copied first because they are overwritten before the destination is set.
     */
    private void swapAddressAction() {
        if (!(locationsView.getPickUpView().getMarkedAddress() == null) && !(locationsView.getDestinationView().getMarkedAddress() == null)) {
            String tempAddress = locationsView.getPickUpView().getLocationField().getText().toString();
            LatLng tempMarkedAddress = locationsView.getPickUpView().getMarkedAddress();

            MarkerOptions pickUpMarkerOptions = new MarkerOptions();
            pickUpMarkerOptions.position(locationsView.getDestinationView().getMarkedAddress());
            pickUpMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.nav_location_start));

            locationsView.getPickUpView().getLocationMarker().remove();
            locationsView.getPickUpView().setLocationMarker(mapViewLayout.getMapView().addMarker(pickUpMarkerOptions));
            locationsView.getPickUpView().setMarkedAddress(locationsView.getDestinationView().getMarkedAddress());
            locationsView.getPickUpView().getLocationField().setText(locationsView.getDestinationView().getLocationField().getText().toString());

            MarkerOptions dropOffMarkerOptions = new MarkerOptions();
            dropOffMarkerOptions.position(tempMarkedAddress);
            dropOffMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.nav_location_end));

            locationsView.getDestinationView().getLocationMarker().remove();
            locationsView.getDestinationView().setLocationMarker(mapViewLayout.getMapView().addMarker(dropOffMarkerOptions));
            locationsView.getDestinationView().setMarkedAddress(tempMarkedAddress);
            locationsView.getDestinationView().getLocationField().setText(tempAddress);
        }
    }

    /**
     * Shows a confirmation naming the destination site; continue opens the link, and cancel only
     * closes the alert.
     */
    private void goToWebsite(final String url, String alertTitle) {
        ViewStackManager.showAlert(mActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewStackManager.getInstance();
                ViewStackManager.dismissAlert();
                showWebsite(url);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewStackManager.getInstance();
                ViewStackManager.dismissAlert();
            }
        }, "", String.format(getResources().getString(R.string.well_be_directing_you_to_if_youd_like_to_stay_please_select_cancel), alertTitle), getResources().getString(R.string.Continue), getResources().getString(R.string.Cancel));
    }

    /**
     * ACTION_VIEW hands the link to whichever installed app handles it.
     */
    private void showWebsite(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    //UI Elements
    private void enableClearButton() {
        if (((MainDrawerActivity) mActivity).getHeader().getBackButton().getVisibility() == View.VISIBLE) {
            ((MainDrawerActivity) mActivity).getHeader().getBackButton().setVisibility(View.INVISIBLE);
        }
        ((MainDrawerActivity) mActivity).getHeader().getCloseButton().setVisibility(View.VISIBLE);
    }

    /**
     * Switches the screen to destination entry. The pick-up controls and taxi buttons hide, the
     * set-drop-off button and end pin appear, and the destination becomes the active bar. With
     * true, the destination bar is also shown with empty text and the street hint.
     */
    private void enableDestination(boolean showDestinationBar) {
        locationsView.getPickUpView().getSetLocationButton().setVisibility(View.INVISIBLE);
        taxiButtonLayout.setVisibility(View.INVISIBLE);
        setPickUpLocation.setVisibility(View.INVISIBLE);
        setDropOffLocation.setVisibility(View.VISIBLE);
        if (showDestinationBar) {
            locationsView.getDestinationView().setVisibility(View.VISIBLE);
            locationsView.getDestinationView().getLocationField().setText("");
            locationsView.getDestinationView().getLocationField().setHint(getResources().getString(R.string.street_city));
        }
        activeField = locationsView.getDestinationView();
        mapViewLayout.getMapPin().setImageResource(R.drawable.nav_location_end);
    }

    /**
     * Returns the screen to its empty pick-up state. The follow and flow flags reset, and the
     * driver marker and route line are removed. Both bars are cleared and enabled with pick-up
     * active, each overlay view hides, and the map regains gestures and, if it was shortened, full
     * height. Only the set-pick-up button remains, while isBooking and isPolling are left as they
     * are.
     */
    private void clearAction() {
        stopUpdatingAddress = false;
        bookStarted = false;
        shouldFollowUser = false;
        if (!(DataManager.getInstance().getCurrentBooking().getDriverMarker() == null)) {
            DataManager.getInstance().getCurrentBooking().getDriverMarker().getmMarker().remove();
        }

        if (Theme.isTransitTheme() && line != null) {
            line.remove();
        }

        locationsView.getPickUpView().setIsUpdating(true);
        activeField = locationsView.getPickUpView();
        locationsView.getPickUpView().getLocationField().setEnabled(true);
        locationsView.getDestinationView().getLocationField().setEnabled(true);
        setMapState(true);
        if (uiLayout.getVisibility() == View.INVISIBLE) {
            uiLayout.setVisibility(View.VISIBLE);
        }
        if (locationsView.getSwapButton().getVisibility() == View.VISIBLE) {
            locationsView.getSwapButton().setVisibility(View.INVISIBLE);
        }
        if (((MainDrawerActivity) mActivity).getHeader().getLogo().getVisibility() == View.INVISIBLE) {
            ((MainDrawerActivity) mActivity).getHeader().getLogo().setVisibility(View.VISIBLE);
        }
        if (((MainDrawerActivity) mActivity).getHeader().getTitleLabel().getVisibility() == View.VISIBLE) {
            ((MainDrawerActivity) mActivity).getHeader().getTitleLabel().setVisibility(View.INVISIBLE);
        }
        if ((mapViewLayout.getMapPin().getVisibility() == View.INVISIBLE)) {
            mapViewLayout.getMapPin().setVisibility(View.VISIBLE);
        }
        locationsView.getPickUpView().clear(true, false);
        locationsView.getDestinationView().clear(false, true);
        if (locationsView.getEstimateView().getVisibility() == View.VISIBLE) {
            locationsView.getEstimateView().setVisibility(View.GONE);
        }
        ((MainDrawerActivity) mActivity).getHeader().getCloseButton().setVisibility(View.INVISIBLE);
        ((MainDrawerActivity) mActivity).getHeader().getBackButton().setVisibility(View.INVISIBLE);
        mapViewLayout.getMapPin().setImageResource(R.drawable.nav_location_start);
        if ((mapViewLayout.getMapPin().getVisibility() == View.INVISIBLE)) {
            mapViewLayout.getMapPin().setVisibility(View.VISIBLE);
        }
        selectedRouteView.setVisibility(View.GONE);
        availableRoutesView.setVisibility(View.GONE);
        stationView.setVisibility(View.GONE);
        bookingView.setVisibility(View.GONE);
        ratingView.setVisibility(View.GONE);
        // The map gets full height back only if the arrival panel had shortened it.
        if (taxiArrivalView.getVisibility() == View.VISIBLE) {
            DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
            ViewGroup.LayoutParams params = mapViewLayout.getMapViewFragment().getView().getLayoutParams();
            params.height = displayMetrics.heightPixels;
            mapViewLayout.getMapViewFragment().getView().setLayoutParams(params);
        }
        taxiArrivalView.setVisibility(View.GONE);
        compareView.setVisibility(View.GONE);
        setDropOffLocation.setVisibility(View.INVISIBLE);
        callDispatchButton.setVisibility(View.INVISIBLE);
        setPickUpLocation.setVisibility(View.VISIBLE);
        // Hides the booking button layout that belongs to the current theme.
        if (!Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTaxi) && transitButtonLayout.getVisibility() == View.VISIBLE) {
            transitButtonLayout.setVisibility(View.INVISIBLE);
        } else if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTaxi) && taxiButtonLayout.getVisibility() == View.VISIBLE) {
            taxiButtonLayout.setVisibility(View.INVISIBLE);
        }
        locationsView.getPickUpView().setVisibility(View.VISIBLE);
        locationsView.getPickUpView().clear(true, false);
        locationsView.getDestinationView().clear(false, false);
    }

    /**
     * The transit actions take the place of the drop-off button.
     */
    private void enableTransitButtonLayout() {
        if (setDropOffLocation.getVisibility() == View.VISIBLE) {
            setDropOffLocation.setVisibility(View.INVISIBLE);
        }
        transitButtonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * In non-taxi themes, requests service data at the location. A 200 reply is merged into
     * allTransitData through processTransitData, and the request location is remembered.
     * isTransitPlus is cleared first so the reply decides it again.
     */
    private void sendServiceRequest(final LatLng aLatLng) {
        isTransitPlus = false;
        if (!Theme.isTaxiTheme()) {
            boolean skipRequest = false;
            if (serviceRequestLocation.longitude == 0 && serviceRequestLocation.latitude == 0) {
                skipRequest = false;
            } else {
                if (GlobalUtilities.distance(aLatLng, serviceRequestLocation) > 600) {
                    skipRequest = false;
                }
            }
            if (!skipRequest) {
                APIManager.getInstance().getServiceDataRequest(aLatLng, new TheRideJsonResponseHandler(mActivity, false) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            serviceRequestLocation = aLatLng;
                            processTransitData(response);

                        }
                    }
                });
            }
        }
    }

    //Requests
    private void showAvailableRoutes() {
        if (!(locationsView.getPickUpView().getMarkedAddress() == null) && !(locationsView.getDestinationView().getMarkedAddress() == null)) {
            transitButtonLayout.setVisibility(View.VISIBLE);
            // Set while routes are on screen, so camera moves fetch no vehicles.
            isProcessing = true;
            ViewStackManager.showBasicLoader(mActivity);
            APIManager.getInstance().getRouteDataRequest(locationsView.getPickUpView().getMarkedAddress(), locationsView.getDestinationView().getMarkedAddress(), new TheRideJsonResponseHandler(mActivity, true) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    ViewStackManager.getInstance();
                    ViewStackManager.dismissBasicLoader();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        final ArrayList<Route> routes = new ArrayList<Route>();
                        try {
                            JSONArray routesArray = response.getJSONArray("routes");
                            for (int i = 0; i < routesArray.length(); i++) {
                                JSONObject routeObject = (JSONObject) routesArray.get(i);
                                Route route = new Route(routeObject);
                                routes.add(route);
                            }

                            if (locationsView.getEstimateView().getVisibility() == View.VISIBLE) {
                                locationsView.getEstimateView().setVisibility(View.GONE);
                            }

                            availableRoutesView.updateRouteListView(routes);

                            availableRoutesView.getRoutesListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    availableRoutesView.setVisibility(View.GONE);
                                    // Polling stops so the camera move below fetches no vehicles
                                    // to draw over the route; backButtonAction turns it on again.
                                    isPolling = false;
                                    clearTransit();
                                    Route currentRoute = routes.get(position);
                                    // The route's encoded polyline string is decoded into points.
                                    // The first of its colours, a string Color.parseColor accepts
                                    // such as "#0066CC", colours the 12 px line.
                                    List<LatLng> list = GlobalUtilities.decodePoly(currentRoute.getPolygonString());
                                    String colour = currentRoute.getRouteColours().get(0);
                                    if (line != null) {
                                        line.remove();
                                    }
                                    line = mapViewLayout.getMapView().addPolyline(new PolylineOptions().addAll(list).width(12).color(Color.parseColor(colour)).geodesic(true));
                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                    for (LatLng latLng : list) {
                                        builder.include(latLng);
                                    }
                                    // The camera frames every point of the route in a 505 by 505
                                    // px box, then gestures are turned off so the route stays in
                                    // view.
                                    LatLngBounds bounds = builder.build();
                                    int padding = 0;
                                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 505, 505, padding);
                                    mapViewLayout.getMapView().moveCamera(cameraUpdate);
                                    setMapState(false);
                                    locationsView.getSwapButton().setVisibility(View.INVISIBLE);
                                    transitButtonLayout.setVisibility(View.INVISIBLE);
                                    selectedRouteView.updateCurrentRoute(currentRoute);
                                    selectedRouteView.setVisibility(View.VISIBLE);
                                }
                            });

                            availableRoutesView.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ViewStackManager.getInstance();
                    ViewStackManager.dismissBasicLoader();
                    clearAction();
                }

            });
        }
    }

    /**
     * The taxi booking buttons take the place of the drop-off button.
     */
    private void enableTaxiButtonLayout() {
        if (setDropOffLocation.getVisibility() == View.VISIBLE) {
            setDropOffLocation.setVisibility(View.INVISIBLE);
        }
        taxiButtonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * On the taxi tab, an invalid pick-up address shows an alert asking for one. Otherwise compare
     * hides, the map freezes and the form opens in book-now or book-later mode.
     */
    private void showBookingView(boolean showDate) {
        if (((taxiTab.isActive() && !locationsView.getPickUpView().isValidAddress()))) {
            ViewStackManager.showSuccess(mActivity, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewStackManager.getInstance();
                    ViewStackManager.dismissSuccess();
                }
            }, getResources().getString(R.string.please_specify_address), getResources().getString(R.string.we_think_we_know_where_you_are), null, getResources().getString(R.string.Okay), R.drawable.onboarding_proximity);
        } else {
            if (compareView.getVisibility() == View.VISIBLE) {
                compareView.setVisibility(View.GONE);
            }
            setMapState(false);
            isBookLater = showDate;
            bookingView.setIsBookLater(isBookLater);
            bookingView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * onCreate has already built rootView and set mActivity, so this only re-hooks the header
     * close button to clearAction and returns the same tree.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainDrawerActivity) mActivity).getHeader().getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAction();
            }
        });
        return rootView;
    }

    /**
     * Toggles the fare estimate, and an open estimate closes. With a marked destination in a bar
     * that is not invisible, plus a marked pick-up, the estimate is refreshed and shown; its
     * compare button swaps it for the compare overlay with the map frozen. With no marked
     * destination, or an invisible destination bar, destination entry opens. With a marked
     * destination but no marked pick-up, nothing is shown.
     */
    private void showEstimate() {
        if (locationsView.getEstimateView().getVisibility() == View.VISIBLE) {
            locationsView.getEstimateView().setVisibility(View.GONE);
        } else {
            if (locationsView.getDestinationView().getVisibility() != View.INVISIBLE && !(locationsView.getDestinationView().getMarkedAddress() == null)) {
                if (!(locationsView.getDestinationView().getMarkedAddress() == null) && !(locationsView.getPickUpView().getMarkedAddress() == null)) {
                    locationsView.updateEstimateView();
                    locationsView.getEstimateView().getCompareButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (locationsView.getEstimateView().getVisibility() == View.VISIBLE) {
                                locationsView.getEstimateView().setVisibility(View.GONE);
                            }
                            setMapState(false);
                            compareView.setVisibility(View.VISIBLE);
                        }
                    });
                    locationsView.getEstimateView().setVisibility(View.VISIBLE);
                }
            } else {
                enableDestination(true);
            }
        }
    }


    /**
     * Books a taxi. A user who has not agreed to the terms goes to PayPerUseActivity in review
     * mode, and nothing is sent. Book now shows the cancellable searching loader, sets isBooking
     * and clears cab markers; book later shows the basic loader. Empty form choices fall back to
     * the first stored payment method and service type. The reply either confirms a scheduled ride
     * or starts following the new booking.
     */
    private void bookCab(boolean isBookLater) {
        if (!DataManager.getInstance().getCurrentUser().isAgreedToTerms()) {
            Intent paymentIntent = new Intent(mActivity, PayPerUseActivity.class);
            paymentIntent.putExtra("review", true);
            startActivity(paymentIntent);
        } else {
            if (isBookLater) {
                ViewStackManager.showBasicLoader(mActivity);
            } else {
                ViewStackManager.showCircularLoader(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder(DataManager.getInstance().getCurrentBooking().getBookingID());
                    }
                }, false);
                isBooking = true;
                clearCabs();
                mapViewLayout.getMapPin().setVisibility(View.INVISIBLE);
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Pick Up", locationsView.getPickUpView().getLocationField().getText().toString());
            if (locationsView.getDestinationView().getVisibility() == View.VISIBLE) {
                params.put("Destination", locationsView.getDestinationView().getLocationField().getText().toString());
            }
            AnalyticsManager.trackEvent("Booking a Cab", params);
            ServiceType currentServiceType = bookingView.getServiceType();
            PaymentMethod currentPaymentMethod = bookingView.getPaymentMethod();
            Date pickupDate = null;
            // A pickup date is sent only for book later, when the label differs from the
            // placeholder text. A null date means book now.
            if (isBookLater && !bookingView.getPickupDateLabel().getText().toString().equals(getResources().getString(R.string.scheduled_pickup))) {
                pickupDate = bookingView.getSelectedDate();
            }

            // Fallback example: an empty form ID with stored methods [card, cash] sends card's ID;
            // with none stored, the empty ID is sent.
            String currentPaymentMethodString = currentPaymentMethod.getPaymentMethodID();
            if (currentPaymentMethodString.length() == 0) {
                if (DataManager.getInstance().getCurrentPaymentMethods().size() > 0) {
                    currentPaymentMethodString = DataManager.getInstance().getCurrentPaymentMethods().get(0).getPaymentMethodID();
                }
            }
            String currentCabTypeString = currentServiceType.getServiceTypeKey();
            if (currentCabTypeString.length() == 0) {
                if (DataManager.getInstance().getCurrentServiceTypes().size() > 0) {
                    currentCabTypeString = DataManager.getInstance().getCurrentServiceTypes().get(0).getServiceTypeKey();
                }
            }
            if (bookingView.getCommentField().getText().toString().length() > 0) {
                AnalyticsManager.trackEvent("Adding Driver Comment");
            }

            // Copied into a final local so the success dialog's listener can attach the date to
            // the stored booking.
            final Date finalPickupDate = pickupDate;
            APIManager.getInstance().createBooking(locationsView.getPickUpView(), locationsView.getDestinationView(), currentCabTypeString, currentPaymentMethodString, bookingView.getCommentField().getText().toString(), pickupDate, new TheRideJsonResponseHandler(mActivity, false) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        // isBookLater here is the method's parameter, captured by the handler.
                        if (isBookLater) {
                            String date = bookingView.getPickupDateLabel().getText().toString();
                            String successMessage = String.format(getResources().getString(R.string.your_taxi_is_booked_for_go_to_my_rides_in_the_side_panel_to_view_and_cancel_your_scheduled_rides_a41), date);

                            ViewStackManager.getInstance();
                            ViewStackManager.dismissBasicLoader();
                            ViewStackManager.showSuccess(mActivity, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The scheduled booking is built and saved locally when the
                                    // user confirms the success dialog, and then the screen
                                    // resets.
                                    Booking aScheduledBooking = new Booking(response);
                                    aScheduledBooking.setPickupAddress(locationsView.getPickUpView().getLocationField().getText().toString());
                                    aScheduledBooking.setDropoffAddress(locationsView.getDestinationView().getLocationField().getText().toString());
                                    aScheduledBooking.setScheduledTime(finalPickupDate);
                                    DataManager.getInstance().getScheduledBookings().add(aScheduledBooking);
                                    DataManager.getInstance().storeScheduledBookings();
                                    clearAction();
                                    ViewStackManager.getInstance();
                                    ViewStackManager.dismissSuccess();
                                }
                            }, getResources().getString(R.string.success), successMessage, null, getResources().getString(R.string.Okay), R.drawable.popup_success_happyface);
                        } else {
                            // A book-now reply becomes the current booking, and startBooking shows
                            // its markers and asks for its first update.
                            DataManager.getInstance().setCurrentBooking(new Booking(response));
                            bookingView.setVisibility(View.GONE);
                            startBooking();
                        }
                    }

                }

                // An array-shaped error ends the booking attempt and resets the screen.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    isBooking = false;
                    uiLayout.setVisibility(View.VISIBLE);
                    ViewStackManager.getInstance();
                    ViewStackManager.dismissCircularLoader();
                    clearAction();
                }

                // An object-shaped error ends the booking attempt but keeps the addresses. If its
                // errors list holds no_vehicles or no_service, an alert offers to call dispatch
                // instead; the first such code shows the alert and stops the scan.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    isBooking = false;
                    Log.e("Error", "Error " + errorResponse);
                    uiLayout.setVisibility(View.VISIBLE);
                    ViewStackManager.getInstance();
                    ViewStackManager.dismissCircularLoader();
                    try {
                        // A failure without a body (a network error or a timeout) has no codes.
                        if (errorResponse != null && !errorResponse.isNull("errors")) {
                            JSONArray errors = errorResponse.getJSONArray("errors");
                            for (int i = 0; i < errors.length(); i++) {
                                if (errors.getString(i).equals("no_vehicles") || errors.getString(i).equals("no_service")) {

                                    ViewStackManager.showAlert(mActivity, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            callDispatchAction();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ViewStackManager.getInstance();
                                            ViewStackManager.dismissAlert();
                                        }
                                    }, getResources().getString(R.string.call_dispatch), getResources().getString(R.string.we_were_unable_to_connect_you_with_a_nearby_taxi_tap_call_dispatch_to_call_a_local_cab_company), getResources().getString(R.string.call_dispatch), getResources().getString(R.string.Back));
                                    return;
                                }
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Clears cab markers, pins the start and end icons at the marked addresses, hides the taxi
     * buttons and asks for the booking's state with a screen update.
     */
    private void startBooking() {
        clearCabs();
        if (!(locationsView.getPickUpView().getMarkedAddress() == null)) {
            // These markers are not kept in any field, so only a full map clear on cancellation or
            // rating removes them.
            mapViewLayout.getMapView().addMarker(new MarkerOptions().draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.nav_location_start)).position(locationsView.getPickUpView().getMarkedAddress()));
        }

        if (!(locationsView.getDestinationView().getMarkedAddress() == null)) {
            mapViewLayout.getMapView().addMarker(new MarkerOptions().draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.nav_location_end)).position(locationsView.getDestinationView().getMarkedAddress()));
        }
        taxiButtonLayout.setVisibility(View.INVISIBLE);
        updateTaxiBookingUI(DataManager.getInstance().getCurrentBooking().getBookingID(), true);
    }

    /**
     * Asks the user to confirm; yes sends the cancellation for the given booking.
     */
    private void cancelOrder(final String bookingID) {
        ViewStackManager.showAlert(mActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewStackManager.dismissAlert();
                cancelRequest(bookingID);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewStackManager.dismissAlert();
            }
        }, getResources().getString(R.string.Error), getResources().getString(R.string.are_you_sure_you_want_to_cancel), getResources().getString(R.string.Yes), getResources().getString(R.string.No));
    }

    /**
     * The buttons reappear at once. Any success status dismisses the loader, restores the full map
     * height, hides the arrival panel and ends booking mode. Only 200 also empties the map, resets
     * the screen and marks the current booking cancelled. Each failure shape only dismisses the
     * loader.
     */
    private void cancelRequest(final String bookingID) {
        uiLayout.setVisibility(View.VISIBLE);
        APIManager.getInstance().cancelBooking(bookingID, new TheRideJsonResponseHandler(mActivity, false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Booking ID", bookingID);
                params.put("User ID", DataManager.getInstance().getCurrentUser().getUserID());

                AnalyticsManager.getInstance();
                AnalyticsManager.trackEvent("Cancelling Cab", params);
                ViewStackManager.dismissCircularLoader();

                DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
                ViewGroup.LayoutParams params2 = mapViewLayout.getMapViewFragment().getView().getLayoutParams();
                params2.height = displayMetrics.heightPixels;
                mapViewLayout.getMapViewFragment().getView().setLayoutParams(params2);

                taxiArrivalView.setVisibility(View.GONE);
                isBooking = false;
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    mapViewLayout.getMapView().clear();
                    clearCabs();

                    clearTransit();
                    clearAction();
                    DataManager.getInstance().getCurrentBooking().cancelBooking();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ViewStackManager.dismissCircularLoader();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ViewStackManager.dismissCircularLoader();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ViewStackManager.dismissCircularLoader();
            }

        });
    }

    /**
     * Fetches vehicles around the camera target when not in debug mode, when the target is not
     * (0,0), and when no request, booking or pause blocks it. Moving farther than 10000, as
     * GlobalUtilities.distance measures, from initialPoint clears the active tab's markers and
     * moves the reference point. The request is posted to vehicleHandler so it runs after the
     * current callback returns.
     */
    private void showVehicles(final LatLng location) {
        if (!debug) {
            Log.e("Show Vehicles", "cab " + isPolling + "   " + isProcessing + "  " + isBooking + "  " + location.latitude);
            // (0,0) is taken to mean no position yet.
            if (!(location.latitude == 0 && location.longitude == 0)) {
                if (!isProcessing) {
                    if (!isBooking) {
                        if (isPolling) {
                            if (!(locationsView.getPickUpView().getMarkedAddress() == null)) {
                                // A marked pick-up keeps the set-pick-up button hidden as the
                                // camera moves.
                                setPickUpLocation.setVisibility(View.INVISIBLE);
                            }
                            final float distance = GlobalUtilities.distance(location, initialPoint);
                            if (taxiTab.isActive()) {
                                if (distance > 10000) {
                                    clearCabs();
                                    initialPoint = location;
                                }
                                vehicleHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getAvailableCabs(location);
                                    }

                                });
                            } else if (transitTab.isActive()) {
                                if (distance > 10000) {
                                    clearTransit();
                                    initialPoint = location;
                                }
                                vehicleHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestAllTransitData(location);
                                    }
                                });
                            }
                            if (!isTabChanged) {
                                isTabChanged = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks for cabs around the location. On a 200 reply in the taxi theme, each known cab is first
     * marked not updated, then payment methods and cab types are stored, and stands and vehicles
     * are posted for drawing. A 400 reply means no digital dispatch here and switches the screen
     * to call dispatch.
     */
    private void getAvailableCabs(final LatLng aLatLng) {
        // Blocks showVehicles from sending overlapping requests. It is cleared after a successful
        // parse, by a reply that arrives off the taxi tab, or on failure.
        isProcessing = true;
        float currentRadius = getCurrentRadius();
        boolean showCabStands = false;

        // Example: the first request compares oldRadius 0 with 1 and asks for stands. Later
        // requests with the same radius ask only while cabStands is empty, such as after
        // clearCabs.
        if (!(oldRadius == currentRadius)) {
            showCabStands = true;
        } else if (cabStands.size() == 0) {
            showCabStands = true;
        }
        oldRadius = currentRadius;
        APIManager.getInstance().getCabRequest(aLatLng, currentRadius, showCabStands, new TheRideJsonResponseHandler(mActivity, false) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A reply that arrives after the switch to transit is not parsed, but it still
                // releases the guard, or the transit tab would never ask for its data.
                if (!Theme.isTaxiTheme()) {
                    isProcessing = false;
                }

                final ArrayList<Object> genericVehicles = new ArrayList<>();

                // A successful reply marks the active bar as covered by digital dispatch; the 400
                // path below sets it back to false.
                activeField.setDigitalDispatch(true);
                if (statusCode == HttpURLConnection.HTTP_OK && Theme.isTaxiTheme()) {
                    if (locationsView.getFleetData().getVisibility() == View.VISIBLE) {
                        locationsView.getFleetData().setVisibility(View.GONE);
                    }
                    hidePickUpButtons(false);
                    // Clearing the flag lets validateMap find cabs that are missing from this
                    // reply.
                    Iterator it = vehicles.entrySet().iterator();
                    while (it.hasNext()) {
                        Entry pair = (Entry) it.next();
                        Cab aCab = (Cab) pair.getValue();
                        aCab.setHasUpdated(false);
                    }
                    try {
                        if (!response.isNull("paymentTypes")) {
                            // Each payment type and cab type arrives as a value and label pair.
                            JSONArray paymentTypes = response.getJSONArray("paymentTypes");
                            ArrayList<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();
                            for (int i = 0; i < paymentTypes.length(); i++) {
                                JSONObject obj = paymentTypes.getJSONObject(i);
                                PaymentMethod paymentMethod = new PaymentMethod(obj.getString("value"), obj.getString("label"));
                                paymentMethods.add(paymentMethod);
                            }
                            DataManager.getInstance().storePaymentMethods(paymentMethods);
                        }
                        if (!response.isNull("cabTypes")) {
                            JSONArray serviceTypes = response.getJSONArray("cabTypes");
                            ArrayList<ServiceType> serviceTypesArray = new ArrayList<ServiceType>();
                            for (int i = 0; i < serviceTypes.length(); i++) {
                                JSONObject obj = serviceTypes.getJSONObject(i);
                                ServiceType serviceType = new ServiceType(obj.getString("value"), obj.getString("label"));
                                serviceTypesArray.add(serviceType);
                            }
                            DataManager.getInstance().storeServiceTypes(serviceTypesArray);
                        }

                        if (!response.isNull("stands")) {
                            JSONArray standsArray = response.getJSONArray("stands");
                            final ArrayList<CabStand> cabStandList = new ArrayList<CabStand>();

                            for (int i = 0; i < standsArray.length(); i++) {
                                JSONObject obj = standsArray.getJSONObject(i);
                                CabStand aCabStand = new CabStand(obj);
                                cabStandList.add(aCabStand);
                            }
                            vehicleHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    validateMapForCabStands(cabStandList);
                                }

                            });
                        }

                        if (!response.isNull("fleets")) {
                            JSONArray fleetData = response.getJSONArray("fleets");
                            for (int i = 0; i < fleetData.length(); i++) {
                                JSONObject obj = fleetData.getJSONObject(i);
                                String fleetID = "";
                                String fleetName = "";
                                String fleetPhoneNumber = "";

                                if (!obj.isNull("id")) {
                                    fleetID = obj.getString("id");
                                }
                                if (!obj.isNull("name")) {
                                    fleetName = obj.getString("name");
                                }
                                if (!obj.isNull("telephone")) {
                                    fleetPhoneNumber = obj.getString("telephone");
                                }
                                // Each object entry under a fleet's vehicles becomes a Cab
                                // carrying the fleet's ID, phone and name and its own key.
                                // validateMap is posted once per fleet, with the list shared by
                                // all fleets.
                                if (!obj.isNull("vehicles")) {
                                    JSONObject vehiclesObj = obj.getJSONObject("vehicles");
                                    Iterator<?> keys = vehiclesObj.keys();
                                    while (keys.hasNext()) {
                                        String key = (String) keys.next();
                                        if (vehiclesObj.get(key) instanceof JSONObject) {
                                            JSONObject cabObj = vehiclesObj.getJSONObject(key);
                                            Cab cab = new Cab(cabObj, fleetID, fleetPhoneNumber, fleetName, key);
                                            genericVehicles.add(cab);
                                        }
                                    }
                                    vehicleHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            validateMap(genericVehicles);
                                        }

                                    });
                                }
                            }
                        }
                        // isProcessing is cleared after the whole reply has been parsed.
                        isProcessing = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                isProcessing = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                isProcessing = false;
                // A 400 reply in the taxi theme, before pick-up is confirmed, swaps the set
                // buttons for the call-dispatch button, clears cabs and shows the fleet and
                // vehicle counts from the reply.
                if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    if (Theme.isTaxiTheme() && !bookStarted) {
                        hidePickUpButtons(true);
                        clearCabs();
                        try {
                            String fleetCount = "";
                            String vehicleCount = "";
                            if (!response.isNull("fleets")) {
                                fleetCount = response.getString("fleets");
                            }
                            if (!response.isNull("vehicles")) {
                                vehicleCount = response.getString("vehicles");
                            }
                            locationsView.setFleetData(fleetCount, vehicleCount);
                            // The counts show only when both are non-empty and not "0". Example:
                            // fleets "3" with vehicles "0" hides them; "3" and "12" shows them.
                            if (vehicleCount.equals("0") || vehicleCount.length() <= 0 || fleetCount.equals("0") || fleetCount.length() <= 0) {
                                locationsView.getFleetData().setVisibility(View.GONE);
                            } else {
                                if (locationsView.getFleetData().getVisibility() != View.VISIBLE) {
                                    locationsView.getFleetData().setVisibility(View.VISIBLE);
                                }
                            }

                            if (callDispatchButton.getVisibility() != View.VISIBLE) {
                                callDispatchButton.setVisibility(View.VISIBLE);
                                setPickUpLocation.setVisibility(View.INVISIBLE);
                                setDropOffLocation.setVisibility(View.INVISIBLE);
                            }

                            // The active bar's address is checked with no request address, and the
                            // bar is marked as outside digital dispatch.
                            activeField.checkAddress(null);

                            activeField.setDigitalDispatch(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
    }

    /**
     * Draws allTransitData in non-taxi themes. Vehicles other than car-share and bike-share
     * entries move the existing marker with the same key or get a new one. Other stops get a
     * marker only the first time their key is seen. New markers start blank and Picasso loads each
     * one's image. Finally, transit vehicles marked for deletion lose their marker once its image
     * has loaded.
     */
    private void validateMapForTransit() {
        if (!Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTaxi)) {
            Iterator<Entry<String, Stop>> it2 = allTransitData.entrySet()
                    .iterator();
            while (it2.hasNext()) {
                Entry<String, Stop> pair = it2.next();
                boolean toDraw = false;
                if (Theme.isTransitTheme()) {
                    Stop currentStop = pair.getValue();
                    // Key example: agency "A" and route "12" give "transit-A-12".
                    String transitKey = "transit-" + currentStop.getTransitAgency() + "-" + currentStop.getRouteID();
                    if (currentStop.getStopType().equals("vehicle") && !currentStop.isCar2Go() && !currentStop.isZipcar() && !currentStop.isBikeShare()) {
                        if (transitVehicles.containsKey(transitKey)) {
                            transitVehicles.get(transitKey).getCurrentMarker().getmMarker().setPosition(currentStop.getLocation());
                            // For a known vehicle only the new position is used; the stored Stop,
                            // with its marker, stays in the map.
                            currentStop = transitVehicles.get(transitKey);
                        } else {
                            MarkerOptions options = new MarkerOptions();
                            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.blank_image));
                            options.position(currentStop.getLocation());
                            // The marker title is the route name, or the route ID when there is no
                            // name.
                            if (currentStop.getRouteName().length() > 0) {
                                options.title(currentStop.getRouteName());
                            } else {
                                if (currentStop.getRouteID().length() > 0) {
                                    options.title(currentStop.getRouteID());
                                } else {
                                    if (!(currentStop.getRouteID() == "")) {
                                        options.title(currentStop.getRouteID());
                                    }
                                }
                            }

                            currentStop.setCurrentMarker(new CustomMarker(mapViewLayout.getMapView().addMarker(options)));
                            toDraw = true;
                        }
                        transitVehicles.put(transitKey, currentStop);
                    } else {
                        if (transitStops.containsKey(transitKey)) {

                        } else {
                            MarkerOptions options = new MarkerOptions();
                            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.blank_image));
                            options.position(currentStop.getLocation());

                            currentStop.setCurrentMarker(new CustomMarker(mapViewLayout.getMapView().addMarker(options)));
                            toDraw = true;
                            transitStops.put(transitKey, currentStop);
                        }
                    }

                    if (toDraw) {
                        // The image name is the stop's asset path and image followed by assetType
                        // and ".png".
                        String strUrl = currentStop.getAssetPath() + currentStop.getImage() + assetType + ".png";
                        if (!(currentStop.getCurrentMarker() == null)) {
                            Picasso.with(mActivity).load(strUrl).into(currentStop.getCurrentMarker());
                        }
                    }
                }
            }
            Iterator<Entry<String, Stop>> it3 = transitVehicles.entrySet()
                    .iterator();
            while (it3.hasNext()) {
                Entry<String, Stop> pair = it3.next();
                Stop aStop = pair.getValue();
                if (aStop.isMarkForDeletion()) {
                    if (aStop.getCurrentMarker().isDoneLoad()) {
                        aStop.getCurrentMarker().getmMarker().remove();
                    }
                }
            }
        }
    }

    /**
     * Merges one cab reply into vehicles in the taxi theme. A known key moves its marker; a new
     * key gets a blank marker that Picasso fills with the fleet image. Cabs missing from the reply
     * are then removed, but only those whose image has finished loading, and the rest wait for a
     * later pass. Example: vehicles holds A-1 and B-2 and the reply has A-1 only, so A-1 moves and
     * B-2 goes once loaded.
     */
    private void validateMap(ArrayList<Object> data) {
        if (Theme.isTaxiTheme()) {
            for (Object anObject : data) {
                Cab currentCab = (Cab) anObject;

                String uniqueIndex = currentCab.getCabID() + "-" + currentCab.getVehicleNumber();
                if (vehicles.containsKey(uniqueIndex)) {
                    vehicles.get(uniqueIndex).getCurrentMarker().getmMarker().setPosition(currentCab.getCabLocation());
                    vehicles.get(uniqueIndex).setHasUpdated(true);
                } else {
                    MarkerOptions options = new MarkerOptions();
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.blank_image));
                    String strUrl = "http://vehicle-assets.example/vehicles/taxi/" + currentCab.getCabID() + assetType + ".png";
                    options.position(currentCab.getCabLocation());
                    currentCab.setCurrentMarker(new CustomMarker(mapViewLayout.getMapView().addMarker(options)));
                    Picasso.with(mActivity).load(strUrl).into(currentCab.getCurrentMarker());

                    vehicles.put(uniqueIndex, currentCab);
                }
                vehicles.get(uniqueIndex).setHasUpdated(true);
            }
            Iterator<Entry<String, Cab>> it2 = vehicles.entrySet()
                    .iterator();
            while (it2.hasNext()) {
                Entry<String, Cab> pair = it2.next();
                Cab aCab = pair.getValue();
                if (!aCab.isHasUpdated()) {
                    if (aCab.getCurrentMarker().isDoneLoad()) {
                        // Removing through the iterator keeps the loop valid while the map
                        // shrinks.
                        it2.remove();
                        aCab.getCurrentMarker().getmMarker().remove();
                    }
                }
            }
        }
    }

    /**
     * Adds a titled stand-icon marker for each stand ID not yet drawn; stands already drawn are
     * left as they are.
     */
    private void validateMapForCabStands(ArrayList<CabStand> cabStandList) {
        if (Theme.isTaxiTheme()) {
            for (CabStand currentCabStand : cabStandList) {
                if (Theme.isTaxiTheme()) {
                    String uniqueIndex = currentCabStand.getCabStandID();
                    if (!cabStands.containsKey(uniqueIndex)) {
                        String title;

                        title = currentCabStand.getCabStandLabel();
                        MarkerOptions options = new MarkerOptions();
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_s));
                        options.position(currentCabStand.getCabStandLocation());
                        options.title(title);
                        currentCabStand.setCurrentMarker(new CustomMarker(mapViewLayout.getMapView().addMarker(options)));
                        cabStands.put(uniqueIndex, currentCabStand);
                    }
                }
            }
        }
    }

    /**
     * When the network operator name matches a fixed carrier name and the user has not opted out,
     * a notice about a connection charge, with a checkbox, comes first; otherwise the dispatch
     * request is sent at once.
     */
    private void callDispatchAction() {
        TelephonyManager manager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager.getNetworkOperatorName().equals("ROGERS") && !DataManager.getInstance().getCurrentUser().getDontShowPopUp()) {
            ViewStackManager.showCustomAlertWithCheckBox(mActivity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewStackManager.dismissAlertWithCheckBox();
                    callDispatchRequest();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewStackManager.dismissAlertWithCheckBox();
                }
            }, "", getResources().getString(R.string.there_is_a_1_charge_to_connect_to_the_first_available_dispatch), getResources().getString(R.string.Continue), getResources().getString(R.string.Cancel));
        } else {
            callDispatchRequest();
        }
    }

    /**
     * Sends the GPS position. On a 200 reply with a phone number, it starts the call directly with
     * ACTION_CALL, which needs the CALL_PHONE permission, rather than opening the dialer.
     */
    private void callDispatchRequest() {
        // With no GPS fix, no request is sent and no loader shown.
        if (!(TheRideLocationManager.getInstance().getGpsTracker().getLocation() == null)) {
            ViewStackManager.showBasicLoader(mActivity);
            LatLng location = new LatLng(TheRideLocationManager.getInstance().getGpsTracker().getLocation().getLatitude(), TheRideLocationManager.getInstance().getGpsTracker().getLocation().getLongitude());
            APIManager.getInstance().requestCallDispatch(location, new TheRideJsonResponseHandler(mActivity, false) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    ViewStackManager.dismissBasicLoader();
                    AnalyticsManager.getInstance();
                    AnalyticsManager.trackEvent("Call Dispatch");
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        if (!response.isNull("phone")) {
                            try {
                                String dispatchNumber = response.getString("phone");
                                // Uri.encode keeps characters such as spaces or brackets in the
                                // number from breaking the tel URI.
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(dispatchNumber)));
                                startActivity(callIntent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * true swaps the set-location buttons for the call-dispatch button and tracks the change once
     * per showing. false, while the theme's booking buttons are hidden, shows the set button for
     * the active bar and hides call dispatch.
     */
    private void hidePickUpButtons(boolean status) {
        if (status) {
            if (callDispatchButton.getVisibility() != View.VISIBLE) {
                AnalyticsManager.getInstance();
                AnalyticsManager.trackEvent("Call Dispatch Is Visible");
                setPickUpLocation.setVisibility(View.INVISIBLE);
                setDropOffLocation.setVisibility(View.INVISIBLE);
                callDispatchButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (Theme.isTaxiTheme()) {
                if (!(taxiButtonLayout.getVisibility() == View.VISIBLE)) {

                    if (activeField == locationsView.getPickUpView()) {
                        setPickUpLocation.setVisibility(View.VISIBLE);
                        setDropOffLocation.setVisibility(View.INVISIBLE);
                    } else if (activeField == locationsView.getDestinationView()) {
                        setPickUpLocation.setVisibility(View.INVISIBLE);
                        setDropOffLocation.setVisibility(View.VISIBLE);
                    }
                    callDispatchButton.setVisibility(View.INVISIBLE);
                }
            } else {
                if (!(transitButtonLayout.getVisibility() == View.VISIBLE)) {


                    if (activeField == locationsView.getPickUpView()) {
                        setPickUpLocation.setVisibility(View.VISIBLE);
                        setDropOffLocation.setVisibility(View.INVISIBLE);
                    } else if (activeField == locationsView.getDestinationView()) {
                        setPickUpLocation.setVisibility(View.INVISIBLE);
                        setDropOffLocation.setVisibility(View.VISIBLE);
                    }

                    callDispatchButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * The radius is 1 for every cab and transit request, so after the first cab request oldRadius
     * matches it.
     */
    private float getCurrentRadius() {
        return 1;
    }

    /**
     * Merges a transit or service reply into allTransitData in non-taxi themes. Each top-level
     * object with entries supplies an optional link and image path, and each element of its data
     * array becomes a Stop keyed "transit-<key>-routeID". Non-empty car-share or bike-share data
     * switches to the TransitPlus theme. The redraw is then posted to vehicleHandler.
     */
    private void processTransitData(final JSONObject response) {
        if (!Theme.isTaxiTheme()) {
            try {
                Iterator<?> keys = response.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    if (response.get(key) instanceof JSONObject) {
                        JSONObject obj = response.getJSONObject(key);
                        if (!(obj.length() == 0)) {

                            String stopURL = "";
                            String imagePath = "";
                            if (!obj.isNull("url")) {
                                stopURL = obj.getString("url");
                            }
                            if (!obj.isNull("path")) {
                                imagePath = obj.getString("path");
                            }
                            if (!obj.isNull("data")) {

                                JSONArray transitData = obj.getJSONArray("data");
                                if (transitData.length() > 0) {
                                    if (key.equals("zipcar") || key.equals("car2go") || key.equals("bikeShare")) {
                                        if (!transitTab.isTransitPlus()) {
                                            isTransitPlus = true;
                                            Theme.getInstance().setCurrentTheme(Theme.ThemeType.ThemeTypeTransitPlus);
                                            changeTheme();
                                        }
                                    }
                                }
                                for (int i = 0; i < transitData.length(); i++) {
                                    JSONObject stopObject = transitData.getJSONObject(i);
                                    Stop aStop = new Stop(stopObject, key, imagePath, stopURL);
                                    aStop.setMarkForDeletion(false);
                                    // Stops with the same key and route ID overwrite each other;
                                    // two stops on route "7" in one reply leave only the later
                                    // one.
                                    String transitKey = "transit-" + key + "-" + aStop.getRouteID();
                                    allTransitData.put(transitKey, aStop);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Posted even after a parse error, so whatever was stored before the error is still
            // drawn.
            vehicleHandler.post(new Runnable() {
                @Override
                public void run() {
                    validateMapForTransit();

                }

            });
        }
    }

    /**
     * allTransitData is emptied first, then the transit and service requests are sent; each reply
     * merges into it and posts its own redraw.
     */
    private void requestAllTransitData(final LatLng aLatLng) {
        allTransitData.clear();
        getAvailableTransit(aLatLng);
        sendServiceRequest(aLatLng);
    }

    private void getAvailableTransit(final LatLng aLatLng) {
        // Transit requests do not hold the isProcessing guard, so it is cleared before sending.
        isProcessing = false;
        APIManager.getInstance().getTransitDataRequest(aLatLng, getCurrentRadius(), new TheRideJsonResponseHandler(mActivity, false) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                processTransitData(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                isProcessing = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                isProcessing = false;
            }

        });
    }

    /**
     * With no GPS fix, only a Crashlytics log naming the user is written. Otherwise the position
     * is sent, and the reply lists the user's bookings. Outside booking mode, the scheduled
     * bookings are synchronised first, and the first booking that is not scheduled puts the screen
     * into booking mode.
     */
    private void ping(boolean showLoader) {
        if (TheRideLocationManager.getInstance().getGpsTracker().getLocation() == null) {
            Crashlytics.log("Location is null for " + DataManager.getInstance().getCurrentUser().getUserID());
        } else {
            if (showLoader) {
                ViewStackManager.showBasicLoader(mActivity);
            }

            LatLng location = new LatLng(TheRideLocationManager.getInstance().getGpsTracker().getLocation().getLatitude(), TheRideLocationManager.getInstance().getGpsTracker().getLocation().getLongitude());
            APIManager.getInstance().pingWithLocation(location, new TheRideJsonResponseHandler(mActivity, false) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    ViewStackManager.dismissBasicLoader();
                    
                    
                    if (!isBooking) {

                        processPingForScheduledBookings(response);
                        
                        for (int i = 0; i < response.length(); i++) {

                            try {
                                JSONObject activeBooking = response.getJSONObject(i);

                                if (!activeBooking.getString("status").equals("scheduled")) {
                                    // Booking mode starts with the ID alone. startBooking asks for
                                    // the full booking with a screen update, and the further call
                                    // here only refreshes the data.
                                    isBooking = true;
                                    String bookingID = activeBooking.getString("id");
                                    DataManager.getInstance().getCurrentBooking().setBookingID(bookingID);
                                    startBooking();
                                    updateTaxiBookingUI(bookingID, false);
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

            });
        }
    }
    
    /**
     * Keeps the locally stored scheduled bookings in step with a ping reply. An empty reply with
     * stored bookings deletes the stored list; otherwise, scheduled bookings whose IDs are not
     * stored yet are fetched. Example: stored [A] and a reply of A scheduled, B scheduled and C
     * enroute fetch B only. Stored bookings missing from a non-empty reply stay.
     */
    private void processPingForScheduledBookings(JSONArray jsonArray){
        if (jsonArray.length() == 0 && DataManager.getInstance().getScheduledBookings().size() > 0) {
            // commit writes the preference removal synchronously before the list is cleared.
            SharedPreferencesSingleton.getInstance().getSettings().edit().remove("scheduledBookings").commit();
            DataManager.getInstance().getScheduledBookings().clear();
        } else {
            boolean hasExistingScheduledBooking = false;
            ArrayList<String> newScheduledBookings = new ArrayList<String>();
            
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    hasExistingScheduledBooking = false;
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Booking aBooking = new Booking(jsonObject);
                    
                    if(aBooking.getStatus().equals("scheduled")){
                        if (DataManager.getInstance().getScheduledBookings().size() != 0) {
                            for (Booking storedBooking : DataManager.getInstance().getScheduledBookings()) {
                                if (aBooking.getBookingID().equals(storedBooking.getBookingID())) {
                                    hasExistingScheduledBooking = true;
                                    break;
                                }
                            }
                        }
                        
                        if (!hasExistingScheduledBooking) {
                            newScheduledBookings.add(aBooking.getBookingID());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            if(newScheduledBookings.size() > 0){
                processBookings(newScheduledBookings);
            }
        }
    
    }
    
    /**
     * Sends one booking request per ID. Each 200 reply is appended and the whole list stored
     * again, in whatever order the replies arrive.
     */
    private void processBookings(ArrayList<String> bookings){
        for(String bookingID: bookings){
            APIManager.getInstance().requestBookingUpdate(bookingID, false, false, new TheRideJsonResponseHandler(mActivity, false) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        Booking updatedBooking = new Booking(response);
    
                        DataManager.getInstance().getScheduledBookings().add(updatedBooking);
                        DataManager.getInstance().storeScheduledBookings();
                    }
                    
                }
            });
        }
    }
    
    

    /**
     * Applies the current theme's colours and header logo to the set buttons. Both transit themes
     * also hide call dispatch, set the transit tab's look and colour the map-route button. Then
     * the address bars restyle themselves.
     */
    public void changeTheme() {
        if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTaxi)) {
            setPickUpLocation.setBackgroundColor(Theme.lightYellow());
            setDropOffLocation.setBackgroundColor(Theme.lightYellow());
            ((MainDrawerActivity) mActivity).getHeader().getLogo().setImageResource(R.drawable.headerlogo_taxi);
        } else if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransit)) {
            callDispatchButton.setVisibility(View.INVISIBLE);
            transitTab.enableTransitPlus(false);
            setPickUpLocation.setBackgroundColor(Theme.darkGreenColor());
            setDropOffLocation.setBackgroundColor(Theme.darkGreenColor());
            ((MainDrawerActivity) mActivity).getHeader().getLogo().setImageResource(R.drawable.headerlogo_transit);
            transitButtonLayout.getMapRouteButton().setBackgroundColor(Theme.darkGreenColor());
        } else if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransitPlus)) {
            callDispatchButton.setVisibility(View.INVISIBLE);
            transitTab.enableTransitPlus(true);
            setPickUpLocation.setBackgroundColor(Theme.darkBlueColor());
            setDropOffLocation.setBackgroundColor(Theme.darkBlueColor());
            ((MainDrawerActivity) mActivity).getHeader().getLogo().setImageResource(R.drawable.headerlogo_transitplus);
            transitButtonLayout.getMapRouteButton().setBackgroundColor(Theme.darkBlueColor());
        }
        locationsView.changeTheme();

    }

    /**
     * The lifecycle callbacks from here on each remove the pending poll tick.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(vehiclePolling);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(vehiclePolling);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        handler.removeCallbacks(vehiclePolling);
    }

    /**
     * Receives the map. It stores the map, starts the poll if none is running and shows the
     * rider's location dot without the map's own button. It then installs the camera, marker and
     * location listeners, pings, sets the reference points and animates to the rider at zoom 16.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mapViewLayout.setMapView(googleMap);
        locationsView.setMap(googleMap);
        if (!isRunning) {
            createPoll();
        }

        googleMap.setMyLocationEnabled(true);
        // The fragment's own my-location button does the recentring instead.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(final CameraPosition cameraPosition) {
                // Camera moves are ignored during a booking. Otherwise the address update is
                // posted to addressHandler, so it runs after the callback returns, and vehicles
                // are fetched around the new target.
                if (!isBooking) {
                    if (!stopUpdatingAddress) {
                        addressHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!(cameraPosition == null)) {
                                    activeField.updateAddress(cameraPosition.target);
                                }
                            }
                        });
                    }
                    // Lifts the freeze set when pick-up was confirmed, so the destination starts
                    // following the camera.
                    if (activeField == locationsView.getDestinationView() && stopUpdatingAddress && locationsView.getDestinationView().getMarkedAddress() == null) {
                        stopUpdatingAddress = false;
                    }
                    showVehicles(cameraPosition.target);
                }
            }
        });
        // Marker taps in non-taxi themes are matched against transitStops. Car-share stops are
        // tracked and open a redirect confirmation. Bike-share stops open the same confirmation
        // plus an alert with the available bikes and spots. Other stops open the stop-details
        // overlay with the map frozen. Every path returns false, which lets the map run its
        // default tap behaviour.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (!Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTaxi)) {
                    Iterator it = transitStops.entrySet().iterator();
                    while (it.hasNext()) {
                        Entry pair = (Entry) it.next();
                        final Stop aStop = (Stop) pair.getValue();
                        if (aStop.getCurrentMarker().getmMarker().equals(marker)) {
                            if (aStop.isCar2Go()) {
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("Car2Go_Location", aStop.getRouteName());
                                AnalyticsManager.getInstance();
                                AnalyticsManager.trackEvent("Car2Go_Tapped", params);
                                goToWebsite(aStop.getStopURL(), getResources().getString(R.string.car2go));
                                return false;
                            } else if (aStop.isZipcar()) {
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("Zipcar_Location", aStop.getRouteName());
                                AnalyticsManager.getInstance();
                                AnalyticsManager.trackEvent("Zipcar_Tapped", params);
                                goToWebsite(aStop.getStopURL(), getResources().getString(R.string.zipcar));
                                return false;

                            } else if (aStop.isBikeShare()) {
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("BikeShare_Location", aStop.getRouteName());
                                AnalyticsManager.getInstance();
                                AnalyticsManager.trackEvent("BikeShare_Tapped", params);
                                goToWebsite(aStop.getStopURL(), getResources().getString(R.string.bikeshare));

                                String alertTitle = aStop.getRouteName();
                                // Html.fromHtml formats the counts, and the redirect text naming
                                // the stop's link follows after a blank line.
                                String alertBlurb = Html.fromHtml(String.format(getResources().getString(R.string.bikeshare_blurb_plural), aStop.getAvailableBikes(), aStop.getAvailableSpots()))
                                        + "\n\n";
                                alertBlurb += String.format(getResources().getString(R.string.well_be_directing_you_to_if_youd_like_to_stay_please_select_cancel), aStop.getStopURL());

                                ViewStackManager.showAlert(mActivity, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ViewStackManager.getInstance();
                                        ViewStackManager.dismissAlert();
                                        showWebsite(aStop.getStopURL());
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ViewStackManager.getInstance();
                                        ViewStackManager.dismissAlert();
                                    }
                                }, alertTitle, alertBlurb, getResources().getString(R.string.Continue), getResources().getString(R.string.Cancel));
                                return false;
                            } else {
                                setMapState(false);
                                stationView.setCurrentStop(aStop);
                                return false;
                            }

                        }
                    }
                    return false;
                }
                return false;
            }
        });

        // While following during a booking, each location fix moves the driver marker to the rider
        // and recentres the camera through drawCabMarkers.
        googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (shouldFollowUser && isBooking) {
                    LatLng userLoc = new LatLng(location.getLatitude(), location.getLongitude());
                    drawCabMarkers(userLoc);
                }
            }
        });

        ping(false);

        initialPoint = new LatLng(TheRideLocationManager.getInstance().getGpsTracker().getLatitude(), TheRideLocationManager.getInstance().getGpsTracker().getLongitude());
        // (0,0) marks that no service request has succeeded yet.
        serviceRequestLocation = new LatLng(0, 0);
        usersCurrentLatLng = new LatLng(TheRideLocationManager.getInstance().getGpsTracker().getLatitude(), TheRideLocationManager.getInstance().getGpsTracker().getLongitude());
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                usersCurrentLatLng, 16);
        mapViewLayout.getMapView().animateCamera(cameraUpdate);
    }

    /**
     * On the enroute transition, asks for enroute notifications at the GPS position, and opens
     * MainWebView of that type when the reply has any.
     */
    private void processNotificationListRequest() {
        // With no GPS fix, no request is sent, as at login.
        if (TheRideLocationManager.getInstance().getGpsTracker().getLocation() == null) {
            return;
        }
        LatLng location = new LatLng(TheRideLocationManager.getInstance().getGpsTracker().getLocation().getLatitude(), TheRideLocationManager.getInstance().getGpsTracker().getLocation().getLongitude());
        APIManager.getInstance().notificationsListRequest(location, "enroute", new TheRideJsonResponseHandler(mActivity, false) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                if (statusCode == HttpURLConnection.HTTP_OK && response.length() > 0) {

                    Intent intent = new Intent(mActivity, MainWebView.class);
                    intent.putExtra("type", "enroute");
                    startActivity(intent);

                }

            }
        });
    }
    
    /**
     * Builds a booking from an embedded JSON string with status assigned and ID "1", confirms
     * pick-up at the rider's position and makes it the current booking. It then draws the driver
     * marker and moves the camera the same way drawCabMarkers does.
     */
    public void drawMarkerTest(){
        String testBookingJson ="{\"status\":\"assigned\",\"lat\":43.7658958435059,\"lng\":-79.4118576049805,\"bookedFor\":1459350226,\"pickupAddress\":\"100 Sample Street, Example City\",\"dropoffAddress\":\"\",\"scheduleTime\":null,\"start\":{\"lat\":43.7433698875614,\"lng\":-79.4182489067316},\"end\":{\"lat\":null,\"lng\":null},\"fleet\":{\"id\":\"ecd9cc00-e3c0-11e4-b5ad-0bff5d9e5d35\",\"rating\":0},\"driver\":{\"name\":\"DOE, JANE\",\"telephone\":\"(555) 010-0000\",\"vehicle\":\"2537\"},\"distance\":3.822,\"duration\":8.366666666666667}\n";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(testBookingJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		Booking booking = new Booking(jsonObject);
        booking.updateBooking(jsonObject);
        booking.setBookingID("1");
        booking.setStatus("assigned");
        
        locationsView.getPickUpView().setALocation(usersCurrentLatLng,false,true);
        locationsView.getPickUpView().checkAddress(locationsView.getPickUpView().getRequestAddress());
        setPickUpLocationAction();
        
        DataManager.getInstance().setCurrentBooking(booking);
        LatLng location  = DataManager.getInstance().getCurrentBooking().getDriverLocation();
        Log.e("LOcation","Loc "+location.latitude);
        String fleetID = DataManager.getInstance().getCurrentBooking().getFleetId();
        MarkerOptions options = new MarkerOptions();
        
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_other));
        options.position(location);
        DataManager.getInstance().getCurrentBooking().setDriverMarker(new CustomMarker(mapViewLayout.getMapView().addMarker(options)));
        
        String strUrl = "http://vehicle-assets.example/vehicles/taxi/" + fleetID + assetType + ".png";
        Picasso.with(mActivity).load(strUrl).into(DataManager.getInstance().getCurrentBooking().getDriverMarker());
        
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (!(DataManager.getInstance().getCurrentBooking().getDriverMarker() == null)) {
            LatLng driverLocation = DataManager.getInstance().getCurrentBooking().getDriverMarker().getmMarker().getPosition();
            builder.include(driverLocation);
            LatLng centerPoint = DataManager.getInstance().getCurrentBooking().getStartLocation();
    
            double mirrorLat = centerPoint.latitude - (driverLocation.latitude - centerPoint.latitude);
            double mirrorLon = centerPoint.longitude - (driverLocation.longitude - centerPoint.longitude);
    
            LatLng mirrorLocation = new LatLng(mirrorLat, mirrorLon);
            builder.include(mirrorLocation);
        }
        if (DataManager.getInstance().getCurrentBooking().getStatus().equals("arrived") || DataManager.getInstance().getCurrentBooking().getStatus().equals("pickedup") || DataManager.getInstance().getCurrentBooking().getStatus().equals("enroute")) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    usersCurrentLatLng, 15);
            mapViewLayout.getMapView().moveCamera(cameraUpdate);
        } else {
            LatLngBounds bounds = builder.build();
            int width = getActivity().getResources().getDisplayMetrics().widthPixels;
            int height = 600;
            int padding = 15;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            mapViewLayout.getMapView().moveCamera(cameraUpdate);
        }
        
        
    }

}
