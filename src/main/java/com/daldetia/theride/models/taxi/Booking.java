/*
 * Holds the state of one taxi booking and keeps a JSON copy of it flowing to DataManager. The JSON
 * constructor reads a flat server object, and updateBooking later merges nested updates (fleet,
 * driver, start and top-level driver coordinates) into the same instance. Both end by turning the
 * current fields into a flat JSON string with createSharedPrefJson and handing it to
 * storeCurrentBooking on the one static single-thread executor, so stores run in call order.
 * cancelBooking resets the fields in memory only, and compareTo sorts bookings by scheduledTime.
 */
package com.daldetia.theride.models.taxi;

import com.daldetia.theride.custom.CustomMarker;
import com.daldetia.theride.global.DataManager;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comparable on scheduledTime only, so two bookings with equal scheduled times compare as 0
 * whatever their other fields hold.
 */
public class Booking implements Serializable, Comparable<Booking> {

    /**
     * bookingID stays "" when no id was read, and updateBooking and cancelBooking set it back to
     * "" when a booking ends.
     */
    private String bookingID, bookingDate;
    private LatLng startLocation, driverLocation;
    private double distance, duration;
    private String driverName, driverPhoneNumber, dropoffAddress, fleetId, fleetName, fleetPhoneNumber, paymentType;
    private String pickUpComment, pickupAddress, ratingComment, status, taxiType, driverVehicleNumber;
    private int rating, fleetRating;
    /**
     * scheduledTime starts as the moment of construction; createdDate stays null until a
     * scheduledTime or bookedFor value arrives, so its getter can return null.
     */
    private Date scheduledTime, createdDate;
    /**
     * The driver's map marker is never filled from JSON nor written by createSharedPrefJson; it is
     * set only through setDriverMarker and cleared by cancelBooking.
     */
    private CustomMarker driverMarker;
    /** The one background thread that stores bookings, in the order they were handed to it. */
    private static final ExecutorService storeExecutor = Executors.newSingleThreadExecutor();

    public LatLng getStartLocation() {
        return startLocation;
    }

    /**
     * Empty booking: every string is "", both locations are (0, 0), numbers are 0 and
     * scheduledTime is now; unlike the JSON constructor it queues no store.
     */
    public Booking() {
        this.bookingID = "";
        this.bookingDate = "";
        this.startLocation = new LatLng(0.0, 0.0);
        this.distance = 0.0;
        this.driverLocation = new LatLng(0.0, 0.0);
        this.driverName = "";
        this.driverPhoneNumber = "";
        this.dropoffAddress = "";
        this.duration = 0.0;
        this.fleetId = "";
        this.fleetName = "";
        this.fleetPhoneNumber = "";
        this.paymentType = "";
        this.pickUpComment = "";
        this.pickupAddress = "";
        this.rating = 0;
        this.ratingComment = "";
        this.scheduledTime = new Date();
        this.createdDate = null;
        this.status = "";
        this.taxiType = "";
        this.driverMarker = null;
        this.fleetRating = 0;
        this.driverVehicleNumber = "";
    }

    /**
     * Sets the same defaults as the no-argument constructor first, so every key that is missing or
     * JSON null leaves its field at "", 0 or (0, 0) rather than null.
     */
    public Booking(JSONObject jsonObject) {
        this.bookingDate = "";
        this.bookingID = "";
        this.distance = 0.0;
        this.driverLocation = new LatLng(0.0, 0.0);
        this.driverName = "";
        this.driverPhoneNumber = "";
        this.dropoffAddress = "";
        this.duration = 0.0;
        this.fleetId = "";
        this.fleetName = "";
        this.fleetPhoneNumber = "";
        this.paymentType = "";
        this.pickUpComment = "";
        this.pickupAddress = "";
        this.rating = 0;
        this.ratingComment = "";
        this.scheduledTime = new Date();
        this.createdDate = null;
        this.status = "";
        this.taxiType = "";
        this.driverMarker = null;
        this.startLocation = new LatLng(0.0, 0.0);
        this.fleetRating = 0;
        this.driverVehicleNumber = "";
        // A JSONException stops parsing at the failing key: fields read before it keep their
        // values, later ones keep their defaults, and the booking is still stored. A non-numeric
        // string in a numeric key throws NumberFormatException, which is not caught here and
        // leaves the constructor before anything is stored.
        try {
            if (!jsonObject.isNull("id")) {
                this.bookingID = jsonObject.getString("id");
            }
            if (!jsonObject.isNull("bookingDate")) {
                this.bookingDate = jsonObject.getString("bookingDate");
            }
            // The driver location is set only when both coordinates are present; one alone is
            // ignored and the location stays (0, 0).
            if (!jsonObject.isNull("driverLocationLat") && !jsonObject.isNull("driverLocationLon")) {
                float tempLat = Float.parseFloat(jsonObject.getString("driverLocationLat"));
                float tempLon = Float.parseFloat(jsonObject.getString("driverLocationLon"));
                this.driverLocation = new LatLng(tempLat, tempLon);
            }
            if (!jsonObject.isNull("driverName")) {
                this.driverName = jsonObject.getString("driverName");
            }
            if (!jsonObject.isNull("driverPhoneNumber")) {
                this.driverPhoneNumber = jsonObject.getString("driverPhoneNumber");
            }
            if (!jsonObject.isNull("driverVehicleNumber")) {
                this.driverVehicleNumber = jsonObject.getString("driverVehicleNumber");
            }
            if (!jsonObject.isNull("dropoffAddress")) {
                this.dropoffAddress = jsonObject.getString("dropoffAddress");
            }
            if (!jsonObject.isNull("duration")) {
                this.duration = Double.parseDouble(jsonObject.getString("duration"));
            }
            if (!jsonObject.isNull("fleetId")) {
                this.fleetId = jsonObject.getString("fleetId");
            }
            if (!jsonObject.isNull("fleetName")) {
                this.fleetName = jsonObject.getString("fleetName");
            }
            if (!jsonObject.isNull("fleetPhoneNumber")) {
                this.fleetPhoneNumber = jsonObject.getString("fleetPhoneNumber");
            }
            if (!jsonObject.isNull("fleetRating")) {
                // fleetRating must be integer text here: a value such as "4.5" throws
                // NumberFormatException out of the constructor.
                this.fleetRating = Integer.parseInt(jsonObject.getString("fleetRating"));
            }
            if (!jsonObject.isNull("paymentType")) {
                this.paymentType = jsonObject.getString("paymentType");
            }
            if (!jsonObject.isNull("pickUpComment")) {
                this.pickUpComment = jsonObject.getString("pickUpComment");
            }
            if (!jsonObject.isNull("pickupAddress")) {
                this.pickupAddress = jsonObject.getString("pickupAddress");
            }
            if (!jsonObject.isNull("rating")) {
                this.rating = Integer.parseInt(jsonObject.getString("rating"));
            }
            if (!jsonObject.isNull("ratingComment")) {
                this.ratingComment = jsonObject.getString("ratingComment");
            }
            // Both time keys are seconds since the epoch, multiplied by 1000 for Date's
            // milliseconds, e.g. 1500000000 becomes 1500000000000 ms.
            if (!jsonObject.isNull("scheduledTime")) {
                long scheduledSeconds = jsonObject.getLong("scheduledTime");
                this.scheduledTime = new Date(1000L * scheduledSeconds);
                // createdDate falls back to the scheduled time here, and a bookedFor key below
                // replaces it, so bookedFor wins when both are present.
                this.createdDate = this.scheduledTime;
            }
            if (!jsonObject.isNull("bookedFor")) {
                long bookedForSeconds = jsonObject.getLong("bookedFor");
                this.createdDate = new Date(1000L * bookedForSeconds);
            }
            if (!jsonObject.isNull("status")) {
                this.status = jsonObject.getString("status");
            }
            // The start location is a nested object with lat and lng, each parsed as double and
            // set only when both are present.
            if (!jsonObject.isNull("start")) {
                JSONObject jsonStart = jsonObject.getJSONObject("start");
                if (!jsonStart.isNull("lat") && !jsonStart.isNull("lng")) {
                    this.startLocation = new LatLng(Double.parseDouble(jsonStart.getString("lat")), Double.parseDouble(jsonStart.getString("lng")));
                }
            }
            if (!jsonObject.isNull("taxiType")) {
                this.taxiType = jsonObject.getString("taxiType");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Persists the state as it is at the end of each construction, on the background thread
        // that stores bookings one after another.
        final String json = createSharedPrefJson();
        storeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DataManager.getInstance().storeCurrentBooking(json);
            }
        });
    }

    /**
     * Merges a partial update into this booking: each key that is absent or JSON null leaves its
     * field as it was, so an update needs to carry only what changed. The keys differ from the
     * constructor's: fleet and driver details come in nested objects and the driver position in
     * top-level lat and lng. The same exception rules as the constructor hold, and the resulting
     * state is queued for storing after the try block even when a JSONException cut parsing short.
     */
    public void updateBooking(JSONObject jsonObject) {
        try {
            if (!jsonObject.isNull("fleet")) {
                JSONObject fleet = jsonObject.getJSONObject("fleet");
                if (!fleet.isNull("id")) {
                    this.fleetId = fleet.getString("id");
                }
                if (!fleet.isNull("name")) {
                    this.fleetName = fleet.getString("name");
                }
                if (!fleet.isNull("telephone")) {
                    this.fleetPhoneNumber = fleet.getString("telephone");
                }

                if (!fleet.isNull("rating")) {
                    // Fleet rating is read with getInt here, while the constructor parses the flat
                    // fleetRating key from a string.
                    this.fleetRating = fleet.getInt("rating");
                }
            }
            if (!jsonObject.isNull("start")) {
                JSONObject jsonStart = jsonObject.getJSONObject("start");
                if (!jsonStart.isNull("lat") && !jsonStart.isNull("lng")) {
                    this.startLocation = new LatLng(Double.parseDouble(jsonStart.getString("lat")), Double.parseDouble(jsonStart.getString("lng")));
                }
            }
            if (!jsonObject.isNull("driver")) {
                JSONObject driver = jsonObject.getJSONObject("driver");
                if (!driver.isNull("telephone")) {
                    this.driverPhoneNumber = driver.getString("telephone");
                }
                if (!driver.isNull("vehicle")) {
                    this.driverVehicleNumber = driver.getString("vehicle");
                }
                if (!driver.isNull("name")) {
                    this.driverName = driver.getString("name");
                }
            }
            // Top-level lat and lng in an update are the driver's position, not the start
            // location.
            if (!jsonObject.isNull("lat") && !jsonObject.isNull("lng")) {
                this.driverLocation = new LatLng(Double.parseDouble(jsonObject.getString("lat")), Double.parseDouble(jsonObject.getString("lng")));

            }
            if (!jsonObject.isNull("distance")) {
                this.distance = Double.parseDouble(jsonObject.getString("distance"));
            }
            if (!jsonObject.isNull("duration")) {
                this.duration = Double.parseDouble(jsonObject.getString("duration"));
            }
            // Unlike the constructor, a scheduledTime in an update does not touch createdDate;
            // only bookedFor changes it.
            if (!jsonObject.isNull("scheduledTime")) {
                long scheduledSeconds = jsonObject.getLong("scheduledTime");
                this.scheduledTime = new Date(1000L * scheduledSeconds);
            }
            if (!jsonObject.isNull("bookedFor")) {
                long bookedForSeconds = jsonObject.getLong("bookedFor");
                this.createdDate = new Date(1000L * bookedForSeconds);
            }
            if (!jsonObject.isNull("pickupAddress")) {
                this.pickupAddress = jsonObject.getString("pickupAddress");
            }
            if (!jsonObject.isNull("dropoffAddress")) {
                this.dropoffAddress = jsonObject.getString("dropoffAddress");
            }
            // Any status string is taken as is; "error" or "cancelled" also empties bookingID, so
            // the stored copy carries no id for an ended booking.
            if (!jsonObject.isNull("status")) {
                String tempStatus = jsonObject.getString("status");
                if (!tempStatus.equals(this.status)) {
                    this.status = tempStatus;
                }
                if (tempStatus.equals("error") || tempStatus.equals("cancelled")) {
                    this.bookingID = "";
                    this.status = tempStatus;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is built now on the calling thread, so the queued task stores this snapshot
        // even if the booking changes again before the executor runs it.
        final String json = createSharedPrefJson();
        storeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DataManager.getInstance().storeCurrentBooking(json);
            }
        });
    }

    /**
     * Builds a flat JSON string of the fields, using the key names the JSON constructor reads for
     * the plain string and number fields; distance, start location and the driver marker are not
     * written.
     */
    public String createSharedPrefJson() {
        JSONObject bookingObject = new JSONObject();
        try {
            // On this fresh object each key is added once, so accumulate acts like put; adding a
            // key a second time would turn its value into an array.
            bookingObject.accumulate("bookingDate", this.bookingDate);
            bookingObject.accumulate("id", this.bookingID);
            // The driver position is split into two numeric keys, under the driverLocationLat and
            // driverLocationLon names the constructor reads.
            bookingObject.accumulate("driverLocationLat", this.driverLocation.latitude);
            bookingObject.accumulate("driverLocationLon", this.driverLocation.longitude);
            bookingObject.accumulate("driverName", this.driverName);
            bookingObject.accumulate("driverPhoneNumber", this.driverPhoneNumber);
            bookingObject.accumulate("driverVehicleNumber", this.driverVehicleNumber);
            bookingObject.accumulate("dropoffAddress", this.dropoffAddress);
            bookingObject.accumulate("duration", this.duration);
            bookingObject.accumulate("fleetId", this.fleetId);
            bookingObject.accumulate("fleetName", this.fleetName);
            bookingObject.accumulate("fleetPhoneNumber", this.fleetPhoneNumber);
            bookingObject.accumulate("fleetRating", this.fleetRating);
            bookingObject.accumulate("paymentType", this.paymentType);
            bookingObject.accumulate("pickUpComment", this.pickUpComment);
            bookingObject.accumulate("pickupAddress", this.pickupAddress);
            bookingObject.accumulate("rating", this.rating);
            bookingObject.accumulate("ratingComment", this.ratingComment);
            // Dates are formatted only when non-null, so a booking with no createdDate simply has
            // no createdDate key.
            if (this.scheduledTime != null) {
                // A new SimpleDateFormat per date avoids sharing one formatter between threads;
                // the quoted 'T' and 'Z' are written as literal letters.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                bookingObject.accumulate("scheduledTime", df.format(this.scheduledTime));
            }
            if (this.createdDate != null) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                bookingObject.accumulate("createdDate", df.format(this.createdDate));
            }
            bookingObject.accumulate("status", this.status);
            bookingObject.accumulate("taxiType", this.taxiType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bookingObject.toString();
    }

    /**
     * Resets every field to the no-argument constructor's defaults except that status ends as
     * "cancelled"; it changes only this object and queues no store, unlike the JSON constructor
     * and updateBooking.
     */
    public void cancelBooking() {
        this.bookingDate = "";
        this.distance = 0.0;
        this.driverLocation = new LatLng(0.0, 0.0);
        this.driverName = "";
        this.driverPhoneNumber = "";
        this.dropoffAddress = "";
        this.duration = 0.0;
        this.fleetId = "";
        this.fleetName = "";
        this.fleetPhoneNumber = "";
        this.paymentType = "";
        this.pickUpComment = "";
        this.pickupAddress = "";
        this.rating = 0;
        this.ratingComment = "";
        this.scheduledTime = new Date();
        this.createdDate = null;
        this.status = "";
        this.taxiType = "";
        this.driverMarker = null;
        this.fleetRating = 0;
        this.driverVehicleNumber = "";
        this.bookingID = "";
        this.status = "cancelled";
    }

    public String getBookingDate() {
        return this.bookingDate;
    }

    public void setBookingDate(String pBookingDate) {
        this.bookingDate = pBookingDate;
    }

    public String getBookingID() {
        return this.bookingID;
    }

    public void setBookingID(String pBookingID) {
        this.bookingID = pBookingID;
    }

    public double getDistance() {
        return this.distance;
    }

    public void setDistance(double pDistance) {
        this.distance = pDistance;
    }

    public LatLng getDriverLocation() {
        return this.driverLocation;
    }

    public void setDriverLocation(LatLng pDriverLocation) {
        this.driverLocation = pDriverLocation;
    }

    public String getDriverName() {
        return this.driverName;
    }

    public void setDriverName(String pDriverName) {
        this.driverName = pDriverName;
    }

    public String getDriverPhoneNumber() {
        return this.driverPhoneNumber;
    }

    public void setDriverPhoneNumber(String pDriverPhoneNumber) {
        this.driverPhoneNumber = pDriverPhoneNumber;
    }

    public String getDropoffAddress() {
        return this.dropoffAddress;
    }

    public void setDropoffAddress(String pDropoffAddress) {
        this.dropoffAddress = pDropoffAddress;
    }

    public double getDuration() {
        return this.duration;
    }

    public void setDuration(double pDuration) {
        this.duration = pDuration;
    }

    public String getFleetId() {
        return this.fleetId;
    }

    public void setFleetId(String pFleetId) {
        this.fleetId = pFleetId;
    }

    public String getFleetName() {
        return this.fleetName;
    }

    public void setFleetName(String pFleetName) {
        this.fleetName = pFleetName;
    }

    public String getFleetPhoneNumber() {
        return this.fleetPhoneNumber;
    }

    public void setFleetPhoneNumber(String pFleetPhoneNumber) {
        this.fleetPhoneNumber = pFleetPhoneNumber;
    }

    public String getPaymentType() {
        return this.paymentType;
    }

    public void setPaymentType(String pPaymentType) {
        this.paymentType = pPaymentType;
    }

    public String getPickUpComment() {
        return this.pickUpComment;
    }

    public void setPickUpComment(String pPickUpComment) {
        this.pickUpComment = pPickUpComment;
    }

    public String getPickupAddress() {
        return this.pickupAddress;
    }

    public void setPickupAddress(String pPickupAddress) {
        this.pickupAddress = pPickupAddress;
    }

    public int getRating() {
        return this.rating;
    }

    public void setRating(int pRating) {
        this.rating = pRating;
    }

    public String getRatingComment() {
        return this.ratingComment;
    }

    public void setRatingComment(String pRatingComment) {
        this.ratingComment = pRatingComment;
    }

    public Date getScheduledTime() {
        return this.scheduledTime;
    }

    public void setScheduledTime(Date pScheduledTime) {
        this.scheduledTime = pScheduledTime;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String pStatus) {
        this.status = pStatus;
    }

    public String getTaxiType() {
        return this.taxiType;
    }

    public void setTaxiType(String pTaxiType) {
        this.taxiType = pTaxiType;
    }

    public CustomMarker getDriverMarker() {
        return this.driverMarker;
    }

    public void setDriverMarker(CustomMarker pDriverMarker) {
        this.driverMarker = pDriverMarker;
    }

    public String getDriverVehicleNumber() {
        return this.driverVehicleNumber;
    }

    public int getFleetRating() {
        return this.fleetRating;
    }

    /**
     * Orders bookings by scheduledTime, earliest first; both bookings need a non-null
     * scheduledTime, since after setScheduledTime(null) this throws NullPointerException.
     */
    @Override
    public int compareTo(Booking another) {
        return (getScheduledTime().compareTo(another.getScheduledTime()));
    }

    /**
     * Null until a scheduledTime or bookedFor value has been read, and again after cancelBooking.
     */
    public Date getCreatedDate() {
        return this.createdDate;
    }

    public void setCreatedDate(Date pCreatedDate) {
        this.createdDate = pCreatedDate;
    }

    public void setFleetRating(int pFleetRating) {
        this.fleetRating = pFleetRating;
    }

    public void setDriverVehicleNumber(String pDriverVehicleNumber) {
        this.driverVehicleNumber = pDriverVehicleNumber;
    }
}
