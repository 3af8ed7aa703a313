/*
 * Shows the current user's messages in a ListView and opens a detail screen when a row is tapped.
 * Each time the activity resumes, it shows a loader and requests the list from APIManager. On HTTP
 * 200 it rebuilds the list from the JSON reply and hands it to MessageCentreAdapter; any other
 * status gives a plain error dialog. The activity and the adapter share one list reference, which
 * reloadMessages swaps for a new one, so row taps and rendering index the same data.
 */
package com.daldetia.theride.menu.message_centre;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daldetia.theride.R;
import com.daldetia.theride.base.BaseActivityWithHeader;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.ViewStackManager;
import com.daldetia.theride.models.Message;
import com.daldetia.theride.requests.APIManager;
import com.daldetia.theride.requests.TheRideJsonResponseHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCentreActivity extends BaseActivityWithHeader {

    private ListView messageListView;
    private MessageCentreAdapter adapter;
    /**
     * Backing list for both the adapter and the tap handler. Each reload replaces it rather than
     * clearing it, so the adapter only sees the new list once it is passed through setDetails.
     */
    private ArrayList<Message> messages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View aView = View.inflate(this, R.layout.message_centre_layout, null);
        setContentView(aView);

        getHeader().setTitleLabel(getResources().getString(R.string.message_centre));
        getHeader().setSubPage();
        getHeader().getCloseButton().setText(getResources().getString(R.string.Back));
        getHeader().getCloseButton().
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        messageListView = (ListView) aView.findViewById(R.id.message_list);
        messages = new ArrayList<Message>();
        // Starts empty, so rows appear only after the first getMessages reply triggered from
        // onResume.
        adapter = new MessageCentreAdapter(MessageCentreActivity.this, messages);
        messageListView.setAdapter(adapter);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the activity's current list, the same object the adapter was last given,
                // so the position maps to the row the user sees.
                Message aMessage = messages.get(position);
                Intent intent = new Intent(view.getContext(), MessageDetailActivity.class);
                intent.putExtra("messageID", aMessage.getMessageID());
                startActivity(intent);
            }
        });
    }

    /**
     * Runs after onCreate and again whenever the screen comes back, such as after the detail
     * screen finishes, so a deletion made there shows up without extra wiring.
     */
    @Override
    public void onResume() {
        super.onResume();
        getMessages();
    }

    private void getMessages() {
        ViewStackManager.getInstance().showBasicLoader(MessageCentreActivity.this);
        APIManager.getInstance().getMessageListRequest(new TheRideJsonResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ViewStackManager.getInstance().dismissBasicLoader();
                // Only 200 counts as success. Any other status reaching onSuccess shows a generic
                // error and leaves the current rows in place.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    reloadMessages(response);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MessageCentreActivity.this);
                    builder.setMessage("Error")
                            .setCancelable(false)
                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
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
     * Expects a reply shaped like {"messages":[...],"count":n,"unread":n}. The array is fetched
     * first, so a missing count or unread key still leaves the rows usable. A missing messages key
     * skips everything else and ends with an empty list.
     */
    private void reloadMessages(JSONObject response) {
        JSONArray messageArray = null;

        try {
            messageArray = response.getJSONArray("messages");
            response.getInt("count");
            int unread = response.getInt("unread");
            // Stores the unread total on the current user held by DataManager, but only when the
            // messages, count and unread keys are all present.
            DataManager.getInstance().getCurrentUser().setMessages(unread);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A fresh list where each entry is parsed on its own, so one that fails is simply dropped:
        // with three entries and one malformed, two rows show.
        messages = new ArrayList<Message>();
        if (messageArray != null) {
            for (int i = 0; i < messageArray.length(); i++) {
                try {
                    Message aMessage = new Message(messageArray.getJSONObject(i));
                    messages.add(aMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // setDetails must come before notifyDataSetChanged because the adapter still holds the old
        // list object. The notify call then makes the ListView query getCount and getView again.
        adapter.setDetails(messages);
        adapter.notifyDataSetChanged();
    }
}
