/*
 * Shows the signed-in user's past rides. onCreateView first binds the list to the history cached
 * on the current user, so earlier results appear at once. It then calls getHistory, which fetches
 * the latest history behind a loading indicator. reloadHistory turns the JSON array into History
 * records, drops scheduled rides, sorts the rest, stores them back on the user and hands them to
 * the adapter.
 */
package com.daldetia.theride.menu.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.daldetia.theride.global.ViewStackManager;
import com.daldetia.theride.models.History;
import com.daldetia.theride.requests.APIManager;
import com.daldetia.theride.requests.TheRideJsonResponseHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class HistoryFragment extends BaseFragment {

	private ListView rideHistoryListView;
	private RideHistoryAdapter adapter;
	private ArrayList<History> historyData;

	private TextView noRides;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ride_history_layout, container, false);
		rideHistoryListView = (ListView) view.findViewById(R.id.my_ride_history_listview);

		noRides = (TextView) view.findViewById(R.id.no_scheduled_rides);
		Theme.lightFont(view, R.id.no_scheduled_rides);

		this.historyData = new ArrayList<History>();

		// The adapter starts on the cached list object; reloadHistory later swaps in a new list
		// instead of editing this one.
		adapter = new RideHistoryAdapter(getActivity(), DataManager.getInstance().getCurrentUser().getUserHistory());

		rideHistoryListView.setAdapter(adapter);

		getHistory();

		return view;
	}

	private void getHistory() {

		ViewStackManager.getInstance().showBasicLoader(getActivity());
		APIManager.getInstance().getUserHistoryRequest(new TheRideJsonResponseHandler(getActivity()) {

			@Override

			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

				super.onSuccess(statusCode, headers, response);

				ViewStackManager.getInstance().dismissBasicLoader();

				// A success callback with any status other than 200 shows a fixed "Error" dialog.
				// The dialog is not cancelable, so it must be closed with its button.
				if (statusCode == HttpURLConnection.HTTP_OK) {
					reloadHistory(response);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage("Error").setCancelable(false).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}

			}

		});

	}

	/**
	 * An empty response shows the no-rides label and empties the list and the cached history; the
	 * label shows too when the response holds only scheduled rides.
	 */
	private void reloadHistory(JSONArray response) {
		if (response.length() == 0) {
			this.noRides.setVisibility(View.VISIBLE);
			DataManager.getInstance().getCurrentUser().setUserHistory(new ArrayList<History>());
			adapter.setDetails(DataManager.getInstance().getCurrentUser().getUserHistory());
			adapter.notifyDataSetChanged();
		} else {
			ArrayList<History> historyData = new ArrayList<History>();

			// A record that fails to parse is logged and skipped, so one bad entry does not drop
			// the rest.
			for (int i = 0; i < response.length(); i++) {
				try {
					com.daldetia.theride.models.History history = new History(response.getJSONObject(i));
					historyData.add(history);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			ArrayList<History> tempHistory = new ArrayList<History>();

			for (History historyRecord : historyData) {
				// For example, three parsed entries with one scheduled leave two rides to show.
				if (historyRecord.isScheduled() == false) {
					tempHistory.add(historyRecord);
				}

			}

			// The ordering comes from History's own compareTo.
			Collections.sort(tempHistory);

			// Storing the filtered list on the user lets the next onCreateView show it before the
			// network reply arrives.
			DataManager.getInstance().getCurrentUser().setUserHistory(tempHistory);
			adapter.setDetails(tempHistory);
			adapter.notifyDataSetChanged();
			this.noRides.setVisibility(tempHistory.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

}
