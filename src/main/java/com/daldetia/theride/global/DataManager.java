/*
 * Eagerly created singleton that holds the session's user, current booking, scheduled bookings,
 * service types, payment methods, estimates and quotes. At construction it restores the user, both
 * booking records and the theme from SharedPreferences. The store methods write values back, while
 * clearData removes them. Because construction happens at class load, SharedPreferencesSingleton
 * and Theme must already work at that point. Service types and payment methods are written to
 * preferences but start empty on each launch until the store methods set them.
 */
package com.daldetia.theride.global;

import android.content.SharedPreferences;

import com.daldetia.theride.models.PaymentMethod;
import com.daldetia.theride.models.User;
import com.daldetia.theride.models.taxi.Booking;
import com.daldetia.theride.models.taxi.Estimate;
import com.daldetia.theride.models.taxi.ServiceType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

    /**
     * Built when the class loads, so the constructor's preference reads and the theme change
     * happen on first use of DataManager.
     */
    private static DataManager ourInstance = new DataManager();

    private ArrayList<ServiceType> currentServiceTypes;
    private ArrayList<PaymentMethod> currentPaymentMethods;


    private User currentUser;
    private Booking currentBooking;
    private ArrayList<Booking> scheduledBookings;
    /**
     * A TreeMap keeps the quotes ordered by their integer key.
     */
    private TreeMap<Integer, String> quotes = new TreeMap<>();
    private Estimate transitEstimate;
    private Estimate cabEstimate;

    public Booking getCurrentBooking() {
        return currentBooking;
    }

    public static DataManager getInstance() {
        return ourInstance;
    }

    private DataManager() {

        Gson gson = new Gson();
        // An empty default means nothing was saved, which leads to a fresh User.
        String json = SharedPreferencesSingleton.getInstance().getSettings().getString("currentUser","");
        if(json.length() >0)
        {
            currentUser = gson.fromJson(json, User.class);
        } else
        {
            currentUser = new User();
        }

        String bookingJson = SharedPreferencesSingleton.getInstance().getSettings().getString("currentBooking","");
        // If parsing throws, the stack trace is printed and currentBooking stays null instead of
        // an empty Booking.
        if(bookingJson.length() > 0)
        {
            try {
                JSONObject bookingObject = new JSONObject(bookingJson);

                currentBooking = new Booking(bookingObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
        {
            currentBooking = new Booking();
        }

        String scheduledJson = SharedPreferencesSingleton.getInstance().getSettings().getString("scheduledBookings","");
        scheduledBookings = new ArrayList<Booking>();
        // Bookings parsed before a malformed entry stay in the list; the rest are dropped when the
        // exception ends the loop.
        if(scheduledJson.length() > 0)
        {
            try {
                JSONArray scheduledArray = new JSONArray(scheduledJson);

                for(int i=0;i<scheduledArray.length();i++)
                {
                    JSONObject bookingObject = scheduledArray.getJSONObject(i);
                    Booking booking = new Booking(bookingObject);
                    scheduledBookings.add(booking);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String theme = SharedPreferencesSingleton.getInstance().getSettings().getString("theme","");

        // A missing or "taxi" value selects the taxi theme; any unrecognised value leaves Theme's
        // current type unchanged.
        if(theme.equals("taxi") || theme.length() == 0)
        {
            Theme.getInstance().setCurrentTheme(Theme.ThemeType.ThemeTypeTaxi);
        } else if(theme.equals("transit"))
        {
            Theme.getInstance().setCurrentTheme(Theme.ThemeType.ThemeTypeTransit);
        } else if(theme.equals("transit+"))
        {
            Theme.getInstance().setCurrentTheme(Theme.ThemeType.ThemeTypeTransitPlus);
        }

        currentServiceTypes = new ArrayList<>();
        currentPaymentMethods = new ArrayList<>();

        // The push token saved under "registration_id" replaces any token deserialised with the
        // user, on every launch.
        currentUser.setPushToken(SharedPreferencesSingleton.getInstance().getSettings().getString("registration_id",""));
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public ArrayList<PaymentMethod> getCurrentPaymentMethods() {
        return currentPaymentMethods;
    }

    public ArrayList<ServiceType> getCurrentServiceTypes() {
        return currentServiceTypes;
    }

    /**
     * Persists with commit, which writes synchronously, whereas storeCurrentUser uses apply and
     * writes in the background.
     */
    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;

        SharedPreferences.Editor prefsEditor = SharedPreferencesSingleton.getInstance().getSettings().edit();
        Gson gson = new Gson();
        String json = gson.toJson(currentUser);
        prefsEditor.putString("currentUser",json);

        prefsEditor.commit();
    }

    public void storeCurrentUser()
    {
        SharedPreferences.Editor prefsEditor = SharedPreferencesSingleton.getInstance().getSettings().edit();
        Gson gson = new Gson();
        String json = gson.toJson(currentUser);
        prefsEditor.putString("currentUser",json);

        prefsEditor.apply();
    }

    /**
     * Saves the caller's JSON as-is and does not change the in-memory currentBooking.
     */
    public void storeCurrentBooking(String json)
    {
        SharedPreferences.Editor prefsEditor = SharedPreferencesSingleton.getInstance().getSettings().edit();

        prefsEditor.putString("currentBooking",json);

        prefsEditor.commit();
    }

    public void storeScheduledBookings()
    {
        SharedPreferences.Editor prefsEditor = SharedPreferencesSingleton.getInstance().getSettings().edit();

        try {
            JSONArray bookingsArray = new JSONArray();

            // Each booking's JSON string is re-parsed into a JSONObject, so the stored array holds
            // objects rather than quoted strings. One bad booking throws, and then nothing is
            // written.
            for (Booking booking:getScheduledBookings())
            {

                JSONObject bookingObject = new JSONObject(booking.createSharedPrefJson());
                bookingsArray.put(bookingObject);
            }

            prefsEditor.putString("scheduledBookings", bookingsArray.toString());

            prefsEditor.commit();


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the list to preferences and then makes it the in-memory list, so both agree after the
     * call.
     */
    public void storeServiceTypes(ArrayList<ServiceType> serviceTypes)
    {
        SharedPreferences.Editor prefsEditor = SharedPreferencesSingleton.getInstance().getSettings().edit();
        Gson gson = new Gson();
        String json = gson.toJson(serviceTypes);
        prefsEditor.putString("serviceTypes",json);

        prefsEditor.commit();

        currentServiceTypes = serviceTypes;
    }

    public void storePaymentMethods(ArrayList<PaymentMethod> paymentMethods)
    {
        SharedPreferences.Editor prefsEditor = SharedPreferencesSingleton.getInstance().getSettings().edit();
        Gson gson = new Gson();
        String json = gson.toJson(paymentMethods);
        prefsEditor.putString("paymentMethods",json);

        prefsEditor.commit();

        currentPaymentMethods = paymentMethods;
    }

    public void storeLastTheme()
    {
        // The default covers a theme type matching none of the three branches. The strings must
        // match the ones the constructor parses.
        String themeString = "taxi";

        Theme.ThemeType theme = Theme.getInstance().getCurrentThemeType();
        if(theme.equals(Theme.ThemeType.ThemeTypeTaxi))
        {
            themeString = "taxi";
        } else if(theme.equals(Theme.ThemeType.ThemeTypeTransit))
        {
            themeString = "transit";
        }else if(theme.equals(Theme.ThemeType.ThemeTypeTransitPlus))
        {
            themeString = "transit+";
        }

        SharedPreferences.Editor prefsEditor = SharedPreferencesSingleton.getInstance().getSettings().edit();

        prefsEditor.putString("theme",themeString);

        prefsEditor.commit();

    }

    /**
     * Removes the six keys with a separate commit each, then resets the user, the booking and the
     * scheduled list. Service types, payment methods, estimates and quotes stay in memory.
     */
    public void clearData()
    {
        SharedPreferencesSingleton.getInstance().getSettings().edit().remove("theme").commit();
        SharedPreferencesSingleton.getInstance().getSettings().edit().remove("currentUser").commit();
        SharedPreferencesSingleton.getInstance().getSettings().edit().remove("currentBooking").commit();
        SharedPreferencesSingleton.getInstance().getSettings().edit().remove("scheduledBookings").commit();
        SharedPreferencesSingleton.getInstance().getSettings().edit().remove("paymentMethods").commit();
        SharedPreferencesSingleton.getInstance().getSettings().edit().remove("serviceTypes").commit();

        currentUser = new User();
        currentBooking = new Booking();
        scheduledBookings = new ArrayList<>();
    }


    public Estimate getTransitEstimate() {
        return transitEstimate;
    }

    public void setTransitEstimate(Estimate transitEstimate) {
        this.transitEstimate = transitEstimate;
    }

    public Estimate getCabEstimate() {
        return cabEstimate;
    }

    public void setCabEstimate(Estimate cabEstimate) {
        this.cabEstimate = cabEstimate;
    }

    public void setCurrentBooking(Booking currentBooking) {
        this.currentBooking = currentBooking;
    }

    public ArrayList<Booking> getScheduledBookings() {
        return scheduledBookings;
    }

    /**
     * Returns the live map, so changes made by callers show up here directly.
     */
    public TreeMap<Integer, String> getQuotes() {
        return quotes;
    }

    public void setQuotes(TreeMap<Integer, String> quotes) {
        this.quotes = quotes;
    }
}
