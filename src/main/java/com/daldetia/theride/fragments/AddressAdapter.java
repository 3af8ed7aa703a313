/*
 * Turns a map of two named result lists into a two-group expandable list, with geocoded addresses
 * in group 0 and nearby places in group 1. The position-to-key mapping is hard-coded in getChild,
 * getChildrenCount and getGroup. getGroupCount, though, reports the number of map entries, so the
 * map is expected to hold exactly the keys "geocode_results" and "nearby_results". Row and header
 * views are recycled through holder objects kept in each view's tag, so labels are looked up and
 * fonts applied only once per inflated view. Each bind only sets the text and the theme-dependent
 * title colour.
 */
package com.daldetia.theride.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.models.GoogleResult;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressAdapter extends BaseExpandableListAdapter
{
    /**
     * Holder for a child row's two labels, stored as the view's tag so that a recycled row skips
     * findViewById.
     */
    static public class CustomAddressCell
    {
        public TextView nameLabel;
        public TextView addressLabel;
    }
    /**
     * Holder for a group header's single label, reused the same way as CustomAddressCell.
     */
    static public class CustomHeaderCell
    {
        public TextView headerLabel;
    }
    /**
     * Group 0 reads the "geocode_results" list and group 1 reads "nearby_results"; any other key
     * is never shown.
     */
    private HashMap<String, ArrayList<GoogleResult>> details;
    private LayoutInflater mInflater;
    private Context mContext;

    public AddressAdapter(Context context, HashMap<String, ArrayList<GoogleResult>> details)
    {
        this.details = details;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }
    @Override
    public GoogleResult getChild(int groupPosition, int childPosition) {
        // Group positions other than 0 and 1 yield null rather than a result.
        if(groupPosition == 0) {
            return details.get("geocode_results").get(childPosition);
        } else if(groupPosition == 1) {
            return details.get("nearby_results").get(childPosition);
        }
        return null;

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Inflating with a null parent means the row root's layout params are not resolved against the
     * list.
     */
    public View getChildView(){

        return mInflater.inflate(R.layout.address_list_cell,null);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        CustomAddressCell addressCell = null;

        // Only a freshly inflated row gets a new holder and fonts; a recycled row keeps both from
        // its first bind.
        if(convertView == null)
        {
            convertView = getChildView();

            addressCell = new CustomAddressCell();
            addressCell.nameLabel = (TextView) convertView.findViewById(R.id.location_title);
            addressCell.addressLabel = (TextView) convertView.findViewById(R.id.location_address);

            Theme.boldFont(convertView,R.id.location_title);
            Theme.lightFont(convertView,R.id.location_address);

            convertView.setTag(addressCell);
        }
        else
        {
            addressCell = (CustomAddressCell) convertView.getTag();
        }


        GoogleResult addressObj = getChild(groupPosition, childPosition);

        // The title colour follows the current theme type; if none of the three types match, the
        // row keeps whatever colour it already had.
        if(Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTaxi))
        {
            addressCell.nameLabel.setTextColor(Theme.darkYellow());
        }
        else if(Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransit))
        {
            addressCell.nameLabel.setTextColor(Theme.darkGreenColor());
        }
        else if(Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransitPlus))
        {
            addressCell.nameLabel.setTextColor(Theme.darkBlueColor());
        }

        addressCell.nameLabel.setText(addressObj.getName());
        addressCell.addressLabel.setText(addressObj.getAddress());

        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child counts use the same position-to-key mapping as getChild, so any other position has
        // zero children.
        if(groupPosition == 0) {
            return details.get("geocode_results").size();
        } else if(groupPosition == 1) {
            return details.get("nearby_results").size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        if(groupPosition == 0) {
            return details.get("geocode_results");
        } else if(groupPosition == 1) {
        return details.get("nearby_results");
    }
        return null;
    }

    @Override
    public int getGroupCount() {
        // With the two expected keys present this returns 2, one group per key.
        return details.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getParentView(){

        return mInflater.inflate(R.layout.search_results_header_layout,null);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        CustomHeaderCell headerCell = null;

        if(convertView == null)
        {
            convertView = getParentView();
            headerCell = new CustomHeaderCell();
            headerCell.headerLabel = (TextView) convertView.findViewById(R.id.header_title);

            Theme.boldFont(convertView,R.id.header_title);

            convertView.setTag(headerCell);
        }
        else
        {
            headerCell = (CustomHeaderCell) convertView.getTag();
        }
        // Header text depends only on the position, not on how many children the group has.
        if(groupPosition == 0){
            headerCell.headerLabel.setText(mContext.getResources().getString(R.string.search_results));
        } else if(groupPosition == 1) {
            headerCell.headerLabel.setText(mContext.getResources().getString(R.string.no_nearby_locations_found));
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which change whenever the lists change, so they cannot be
        // reported as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public HashMap<String, ArrayList<GoogleResult>> getDetails() {
        return details;
    }

    /**
     * Replacing the map does not redraw anything; the list refreshes only after the adapter is
     * notified of a data change.
     */
    public void setDetails(HashMap<String, ArrayList<GoogleResult>> details) {
        this.details = details;
    }
}
