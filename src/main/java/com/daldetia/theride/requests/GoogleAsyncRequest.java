/*
 * Downloads the URL given at construction on a background thread, joins the body into one string,
 * parses it as JSON and hands the outcome to a Handler on the UI thread. doInBackground never
 * returns null: any connection, read or parse failure leaves an empty JSONObject. onPostExecute
 * then puts one of two things under the bundle key "data". If there is a first "results" entry, it
 * sends a RequestAddress built from it. Otherwise it sends the raw JSON text.
 */
package com.daldetia.theride.requests;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.daldetia.theride.models.taxi.RequestAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAsyncRequest extends AsyncTask<Object, Void, JSONObject> {
	private Exception exception;

	private Handler requestHandler;
	private String currentURL;

	public GoogleAsyncRequest(String url, Handler aHandler) {
		this.currentURL = url;
		this.requestHandler = aHandler;
	}

	@Override
	protected JSONObject doInBackground(Object... urls) {

		// For storing data from web service
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		// Starts empty so that a failed connection, read or parse still yields an object.
		// onPostExecute finds no "results" in it and sends the text "{}".
		JSONObject retObj = new JSONObject();

		try {
			// The address comes from the constructor. The arguments given to execute are not read.
			URL url = new URL(currentURL);

			// Creating an http connection to communicate with url
			urlConnection = (HttpURLConnection) url.openConnection();

			// Connecting to url
			urlConnection.connect();

			// Reading data from url
			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			// readLine drops line terminators, so lines are joined with no separator. This is
			// harmless for JSON, where breaks between tokens are only whitespace.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			try {
				// A parse failure is caught here, so retObj stays the empty object.
				retObj = new JSONObject(sb.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}

			br.close();

		} catch (Exception e) {
			Log.d("Geocode error", e.toString());
		} finally {
			// Runs whether or not reading succeeded, so the stream and connection are released on
			// every path.
			if (iStream != null) {
				try {
					iStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return retObj;
	}

	// Sends the first geocoding result, or the raw response when there is none, to the handler.
	@Override
	protected void onPostExecute(JSONObject feed) {
		try {
			final Message aMessage = new Message();

            // isNull is true for a missing key as well as a JSON null. An empty array such as
            // {"results":[]} also falls to the text branch.
            if (!feed.isNull("results") && feed.getJSONArray("results").length() > 0) {
                JSONObject firstObj = feed.getJSONArray("results").getJSONObject(0);
                RequestAddress requestAddress = new RequestAddress(firstObj);
                Bundle data = new Bundle();
                data.putSerializable("data", requestAddress);
                aMessage.setData(data);
                requestHandler.sendMessage(aMessage);
            } else {
                Bundle data = new Bundle();
                // Uses the same "data" key as the other branch but holds a String, so the receiver
                // must tell the two value types apart.
                data.putString("data", feed.toString());
                aMessage.setData(data);
                requestHandler.sendMessage(aMessage);
            }
        } catch (JSONException e) {
            // Reached if "results" is not an array; in that case no message is sent at all.
            e.printStackTrace();
        }
	}
}
