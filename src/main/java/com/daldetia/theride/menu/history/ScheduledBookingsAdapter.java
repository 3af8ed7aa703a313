/*
 * Lists scheduled bookings, one cell per Booking, and lets the user cancel each one. getView fills
 * a cell with the pickup time and address and wires its button to cancelOrder. cancelOrder asks
 * for confirmation before cancelRequest calls the API. On success, the booking is removed from
 * DataManager's scheduled list, that list is stored again, and the adapter is refreshed. On any
 * failure, only the loader is dismissed.
 */
package com.daldetia.theride.menu.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.global.AnalyticsManager;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.global.ViewStackManager;
import com.daldetia.theride.models.taxi.Booking;
import com.daldetia.theride.requests.APIManager;
import com.daldetia.theride.requests.TheRideJsonResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduledBookingsAdapter extends BaseAdapter {
    private LayoutInflater                 mInflater;
    /**
     * Held by reference: ScheduledFragment passes DataManager's own scheduled list, so removing a
     * booking from that list in cancelRequest also shrinks what this adapter shows.
     */
    private ArrayList<Booking> details;
    private Context                mContext;

    public ScheduledBookingsAdapter(Context context, ArrayList<Booking> data) {
        details = data;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Booking getItem(int i) {
        return details.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it shifts when a booking above is removed.
        return i;
    }

    /**
     * Inflates a fresh cell with no parent. The getView below calls it only when there is no
     * recycled view to reuse.
     */
    public View getView() {
        return mInflater.inflate(R.layout.my_ride_history_cell_layout, null);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused, so every field and the click listener are set again on each
        // bind, not only when the cell is new.
        View vi = convertView;
        if (vi == null) {
            vi = getView();
        }
        ImageView historyType = (ImageView) vi.findViewById(R.id.imageView5);
        TextView dateLabel = (TextView) vi.findViewById(R.id.date_label);
        TextView addressLabel = (TextView) vi.findViewById(R.id.address_label);
        Button disputeButton = (Button) vi.findViewById(R.id.dispute_button);

        // The cell's button is relabelled as a cancel action for scheduled rides.
        disputeButton.setText(mContext.getResources().getString(R.string.Cancel));

        Theme.regularFont(vi, R.id.dispute_button);
        Theme.boldFont(vi, R.id.pickup_label);
        Theme.lightFont(vi, R.id.date_label);
        Theme.lightFont(vi, R.id.address_label);

        final Booking historyRecord = getItem(position);

        // Formats times like "March 5 @ 3:07 PM" in an English locale, with no year and a 12-hour
        // clock.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d @ h:mm a");
        // Times are always shown in the "EST" zone, whatever the device's zone.
        sdf.setTimeZone(TimeZone.getTimeZone("EST"));
        String dateString = sdf.format(historyRecord.getScheduledTime());
        dateLabel.setText(dateString);

        addressLabel.setText(historyRecord.getPickupAddress());

        historyType.setVisibility(View.INVISIBLE);
        // The listener captures this row's Booking, so a recycled cell cancels the booking it was
        // last bound to.
        disputeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelOrder(historyRecord);
            }
        });


        return vi;
    }

    /**
     * Shows a confirmation alert. Yes dismisses it, shows the loader and calls cancelRequest. No
     * only dismisses it, so nothing is sent.
     */
    private void cancelOrder(final Booking booking) {
        ViewStackManager.showAlert(mContext, new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                ViewStackManager.dismissAlert();
                ViewStackManager.showBasicLoader(mContext);
                cancelRequest(booking);
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                ViewStackManager.dismissAlert();
            }
        }, mContext.getResources().getString(R.string.Error), mContext.getResources().getString(R.string.are_you_sure_you_want_to_cancel), mContext.getResources().getString(R.string.Yes), mContext.getResources().getString(R.string.No));
    }

    /**
     * The loader shown in cancelOrder is dismissed in the success handler and in each of the three
     * failure overloads, so it is closed whatever form the response takes.
     */
    private void cancelRequest(final Booking booking) {
        APIManager.getInstance().cancelBooking(booking.getBookingID(), new TheRideJsonResponseHandler(mContext, false) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Booking ID", booking.getBookingID());
                params.put("User ID", DataManager.getInstance().getCurrentUser().getUserID());
                AnalyticsManager.getInstance();
                // Logs the cancellation with the booking ID and the current user's ID before the
                // local list changes.
                AnalyticsManager.trackEvent("Cancelling Cab", params);
                ViewStackManager.dismissBasicLoader();
                // The booking is removed from DataManager's list, stored, and only then is the
                // adapter notified, so the list redraws from what was persisted.
                DataManager.getInstance().getScheduledBookings().remove(booking);
                DataManager.getInstance().storeScheduledBookings();
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                // On failure, nothing is removed or stored, and the booking stays in the list.
                super.onFailure(statusCode, headers, e, errorResponse);
                ViewStackManager.dismissBasicLoader();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String str, Throwable e) {
                super.onFailure(statusCode, headers, str, e);
                ViewStackManager.dismissBasicLoader();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                ViewStackManager.dismissBasicLoader();
            }
        });

    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the list view
     * to redraw.
     */
    public void setDetails(ArrayList<Booking> details) {
        this.details = details;
    }
}
