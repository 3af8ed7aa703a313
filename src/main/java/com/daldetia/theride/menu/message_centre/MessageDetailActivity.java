/*
 * Shows one message fetched by id and lets the user delete it. onCreate reads the "messageID"
 * extra set by the list screen, shows a loader and requests that message. On HTTP 200 it fills the
 * date, title and body; otherwise it shows an error dialog. The trash button asks for confirmation
 * through ViewStackManager, and only a confirmed choice calls deleteMessage. A 200 reply to the
 * delete finishes the activity, so the list screen reloads on resume.
 */
package com.daldetia.theride.menu.message_centre;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.base.BaseActivityWithHeader;
import com.daldetia.theride.global.ViewStackManager;
import com.daldetia.theride.models.Message;
import com.daldetia.theride.requests.APIManager;
import com.daldetia.theride.requests.TheRideJsonResponseHandler;

import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivityWithHeader {

    private ImageButton trashCanButton;
    private TextView messageDate;
    private TextView message;
    private TextView messageTitle;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View aView = View.inflate(this, R.layout.message_detail_layout, null);
        setContentView(aView);

        getHeader().setSubPage();
        // The header title is hidden, and the message title goes into its own TextView below.
        getHeader().getTitleLabel().setVisibility(View.INVISIBLE);
        getHeader().getCloseButton().setText(getResources().getString(R.string.Back));
        getHeader().getCloseButton().
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        messageDate = (TextView) aView.findViewById(R.id.message_date);
        messageTitle = (TextView) aView.findViewById(R.id.message_title);
        message = (TextView) aView.findViewById(R.id.message);
        trashCanButton = (ImageButton) aView.findViewById(R.id.trash_can);

        ViewStackManager.getInstance().showBasicLoader(MessageDetailActivity.this);
        // Declared final so the delete confirmation listener can capture it; the same id is used
        // both to fetch and to delete.
        final String messageID = getIntent().getStringExtra("messageID");
        APIManager.getInstance().getMessageRequest(messageID, new TheRideJsonResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The base handler runs first, so its handling of the reply happens before the
                // loader is dismissed and the fields are filled.
                super.onSuccess(statusCode, headers, response);
                ViewStackManager.getInstance().dismissBasicLoader();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    // Builds a Message from the whole reply, which here is a single message object
                    // rather than the list screen's "messages" wrapper.
                    Message aMessage = new Message(response);
                    message.setText(aMessage.getMessage());
                    messageDate.setText(aMessage.getMessageDate());
                    messageTitle.setText(aMessage.getMessageTitle());
                } else {
                    // The text fields keep their layout defaults, and the dialog only closes
                    // itself, leaving the screen open.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MessageDetailActivity.this);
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

        // The button is wired regardless of whether the fetch has finished, since deleting needs
        // only the id.
        trashCanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments are the context, the confirm listener, a null listener for the other
                // button, then the title, the question and the Yes and No labels.
                ViewStackManager.getInstance().showAlert(v.getContext(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The alert is closed before the delete request starts.
                                ViewStackManager.getInstance().dismissAlert();
                                deleteMessage(messageID);
                            }
                        }, null,
                        getResources().getString(R.string.Warning),
                        getResources().getString(R.string.are_you_sure_you_want_to_delete_this_message),
                        getResources().getString(R.string.Yes),
                        getResources().getString(R.string.No));
            }
        });
    }

    /**
     * Sends the delete for the given id. The loader dismissal in the reply handler covers the case
     * where a loader is still showing.
     */
    private void deleteMessage(String messageID) {
        APIManager.getInstance().deleteMessageRequest(messageID, new TheRideJsonResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ViewStackManager.getInstance().dismissBasicLoader();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    // Finishing returns to the list screen, whose onResume fetches the list again,
                    // so the deleted message drops out.
                    finish();
                } else {
                    // On failure the screen stays open and the message is still shown, so the user
                    // can try again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MessageDetailActivity.this);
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
}
