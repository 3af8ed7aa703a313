/*
 * Turns a list of Message objects into rows of the message centre ListView, one cell per row
 * showing an unread marker, a date and a title. The list is shared with the activity and is
 * swapped through setDetails, after which the caller must call notifyDataSetChanged for the view
 * to update.
 */
package com.daldetia.theride.menu.message_centre;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.models.Message;

import java.util.ArrayList;

public class MessageCentreAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Message> details;

    public MessageCentreAdapter(Context aContext, ArrayList<Message> data) {
        details = data;
        mContext = aContext;
        mInflater = LayoutInflater.from(aContext);
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Message getItem(int position) {
        return details.get(position);
    }

    /**
     * Row ids are just positions, so they do not follow a message when the list is reloaded.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates with no parent, so the cell's root layout attributes are not resolved against the
     * ListView.
     */
    public View getView() {
        return mInflater.inflate(R.layout.message_centre_cell, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and only a null convertView causes a new cell to be inflated.
        if (convertView == null) {
            convertView = getView();
        }
        ImageView isReadImage = (ImageView) convertView.findViewById(R.id.read);
        TextView messageDate = (TextView) convertView.findViewById(R.id.message_date_label);
        TextView messageLabel = (TextView) convertView.findViewById(R.id.message_label);
        // The typeface is loaded from assets on every bind, once for each of the two labels.
        messageDate.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf"));
        messageLabel.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf"));
        Message message = getItem(position);
        // Both branches set visibility because a recycled row keeps the previous message's state.
        // INVISIBLE keeps the marker's space, so the date and title stay aligned across read and
        // unread rows.
        if (message.isRead()) {
            isReadImage.setVisibility(View.INVISIBLE);
        } else {
            isReadImage.setVisibility(View.VISIBLE);
        }
        messageDate.setText(message.getMessageDate());
        messageLabel.setText(message.getMessageTitle());

        return convertView;
    }

    public void setDetails(ArrayList<Message> details) {
        this.details = details;
    }

}
