/*
 * Adapts a list of History records to ride-history rows for a ListView. getView reuses a recycled
 * row or inflates a new one. It then sets fonts, a formatted date, the pickup address and an icon
 * chosen by credits, and wires the row's dispute button to open DisputeActivity for that booking.
 * HistoryFragment swaps the backing list through setDetails and then refreshes the list.
 */
package com.daldetia.theride.menu.history;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.models.History;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class RideHistoryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<History> details;
	private Context mContext;

	public RideHistoryAdapter(Context context, ArrayList<History> data) {
		details = data;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public History getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow a record when the list is reloaded or
		// re-sorted.
		return position;
	}

	/**
	 * With a null root, the layout attributes on the row's XML root are not applied as layout
	 * params.
	 */
	public View getView() {
		return mInflater.inflate(R.layout.my_ride_history_cell_layout, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are recycled, so every field below is set again for each position to clear values
		// left by the previous record.
		if (convertView == null) {
			convertView = getView();
		}

		ImageView historyType = (ImageView) convertView.findViewById(R.id.imageView5);
		TextView dateLabel = (TextView) convertView.findViewById(R.id.date_label);
		TextView addressLabel = (TextView) convertView.findViewById(R.id.address_label);
		Button disputeButton = (Button) convertView.findViewById(R.id.dispute_button);

		Theme.regularFont(convertView, R.id.dispute_button);
		Theme.boldFont(convertView, R.id.pickup_label);
		Theme.lightFont(convertView, R.id.date_label);
		Theme.lightFont(convertView, R.id.address_label);

		final History historyRecord = this.getItem(position);

		// Dates show as the full month name and day, then 12-hour time with an AM/PM marker. They
		// always use the "EST" zone, whatever the device zone is.
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM d @ h:mm a");
		sdf.setTimeZone(TimeZone.getTimeZone("EST"));
		final String dateString = sdf.format(historyRecord.getHistoryDate());

		dateLabel.setText(dateString);

		addressLabel.setText(historyRecord.getPickUpAddress());

		// This location icon is always replaced by one of the two icons set below.
		historyType.setImageResource(R.drawable.history_mini_location);

		// Credits above zero pick the credit icon; zero or negative credits pick the payment icon.
		if ((historyRecord.getCredits()) > 0) {
			historyType.setImageResource(R.drawable.history_mini_credit);
		} else {
			historyType.setImageResource(R.drawable.history_mini_payment);
		}

		disputeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent = new Intent(view.getContext(), DisputeActivity.class);
				// NEW_TASK lets startActivity work even when the view's context is not an
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("bookingID", historyRecord.getBookingID());
				view.getContext().startActivity(intent);

			}

		});

		return convertView;

	}

	private void sendDisputeEmail(History record) {
		// The body starts with four line breaks, then lists the booking id and both addresses, one
		// per line.
		String body = String.format("\n\n\n\nBooking ID: %s\nStart Location: %s\nEnd Location: %s", record.getBookingID(), record.getPickUpAddress(), record.getDesintationAddress());
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.Dispute));
		intent.putExtra(Intent.EXTRA_TEXT, body);
		// The chooser lets the user pick which app sends the message.
		mContext.startActivity(Intent.createChooser(intent, "Send Email"));

	}

	/**
	 * Replaces the backing list by reference; callers must call notifyDataSetChanged afterwards,
	 * as HistoryFragment does.
	 */
	public void setDetails(ArrayList<History> details) {
		this.details = details;
	}
}
