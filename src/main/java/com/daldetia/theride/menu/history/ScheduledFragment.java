/*
 * Shows the scheduled bookings held in DataManager. When there are none, it shows a "no scheduled
 * rides" label and sets no adapter. Otherwise it sorts DataManager's list in place and hands that
 * same list to a ScheduledBookingsAdapter.
 */
package com.daldetia.theride.menu.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.base.BaseFragment;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.Theme;

import java.util.Collections;

public class ScheduledFragment extends BaseFragment {
    private ListView                       rideHistoryListView;
    private ScheduledBookingsAdapter         adapter;
    private TextView                       noRides;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ride_history_layout, container, false);
        rideHistoryListView = (ListView) view.findViewById(R.id.my_ride_history_listview);
        noRides = (TextView) view.findViewById(R.id.no_scheduled_rides);
        // With zero bookings, the list view gets no adapter and stays empty, and the label is made
        // visible.
        if (DataManager.getInstance().getScheduledBookings().size() == 0)
        {
            Theme.lightFont(view, R.id.no_scheduled_rides);
            noRides.setVisibility(View.VISIBLE);
        }
        else
        {
            // Sorts the shared list in place, using Booking's natural order, before the adapter
            // reads it, so DataManager's stored order changes too.
            Collections.sort(DataManager.getInstance().getScheduledBookings());
            adapter = new ScheduledBookingsAdapter(getActivity(), DataManager.getInstance().getScheduledBookings());
            rideHistoryListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        return view;
    }
}
