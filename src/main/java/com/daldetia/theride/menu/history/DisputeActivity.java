/*
 * Lets the user write a comment disputing one booking and submit it. onCreate reads the booking id
 * from the launching intent's "bookingID" extra, wires the close and send buttons and sets fonts.
 * sendAction shows a loader and sends the comment text with the booking id. On an HTTP 200 reply
 * it shows a thank-you alert naming the user's email, and confirming that alert closes the screen.
 */
package com.daldetia.theride.menu.history;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.daldetia.theride.R;
import com.daldetia.theride.base.BaseActivity;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.global.ViewStackManager;
import com.daldetia.theride.requests.APIManager;
import com.daldetia.theride.requests.TheRideJsonResponseHandler;

import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.json.JSONObject;

public class DisputeActivity extends BaseActivity {
	private String bookingID;
	private EditText disputeComment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.dispute_layout, null);
		this.setContentView(view);

		// Null when the launching intent lacks the extra; RideHistoryAdapter supplies it from the
		// tapped history record.
		this.bookingID = this.getIntent().getStringExtra("bookingID");
		Button sendButton = (Button) view.findViewById(R.id.send_button);
		ImageButton closeButton = (ImageButton) view.findViewById(R.id.close_button);
		this.disputeComment = (EditText) view.findViewById(R.id.dispute_comment);

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DisputeActivity.this.finish();
			}

		});

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendAction();
			}

		});

		Theme.lightFont(view, R.id.dispute_title);
		Theme.lightFont(view, R.id.dispute_comment);
		Theme.boldFont(view, R.id.cancel_button);
		Theme.boldFont(view, R.id.send_button);
	}

	private void sendAction() {

		// The loader is dismissed in onSuccess below.
		ViewStackManager.getInstance().showBasicLoader(DisputeActivity.this);
		APIManager.getInstance().submitDispute(disputeComment.getText().toString(), bookingID,
				new TheRideJsonResponseHandler(this) {

					@Override

					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						ViewStackManager.getInstance().dismissBasicLoader();
						// Any other success status only hides the loader and keeps the screen open
						// with the typed comment.
						if (statusCode == HttpURLConnection.HTTP_OK) {
							String email = DataManager.getInstance().getCurrentUser().getEmailAddress();
							// The resource string serves as a format pattern that receives the
							// current user's email, read from DataManager.
							String thankYouMessage = String.format(getResources().getString(R.string.we_will_review_your_dispute_and_send_you_an_email_at), email);
							ViewStackManager.showAlert(DisputeActivity.this, null, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ViewStackManager.getInstance().dismissAlert();
									// Finishing after the alert returns the user to the screen
									// that opened the dispute.
									finish();
								}

							}, getResources().getString(R.string.thank_you), thankYouMessage, null, getResources().getString(R.string.Okay));

						}
					}

				});

	}
}
