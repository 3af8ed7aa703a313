/*
 * Binds each search row's title and address, first colouring the title according to the active
 * theme and then reading the row's data. The theme is read from Theme.getInstance() on every bind,
 * so a theme change shows on the next redraw.
 */
package com.daldetia.theride.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.models.GoogleResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cursor adapter for location search rows. Column 1 of each row holds a JSON string that is parsed
 * into a GoogleResult for the name and address lines; text that does not parse leaves them empty.
 */
public class SearchAdapter extends SimpleCursorAdapter {
	private static final String tag = SearchAdapter.class.getName();
	private Context context = null;

    public SearchAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags)    {
    	super(context, layout, c, from, to, flags);
    	this.context = context;
    }

    @Override public void bindView(View view, Context context, Cursor cursor) {

    	TextView tvName     = (TextView)view.findViewById(R.id.location_title);
    	TextView tvAddress  = (TextView)view.findViewById(R.id.location_address);
    	
    	Theme.boldFont(view, R.id.location_title);
		Theme.lightFont(view, R.id.location_address);
		
		// Taxi, transit and transit-plus themes each get their own title colour. Any other theme
		// type leaves the colour unchanged.
		if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTaxi)) {
			tvName.setTextColor(Theme.darkYellow());
		} else if(Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransit)) {
			tvName.setTextColor(Theme.darkGreenColor());
		} else if (Theme.getInstance().getCurrentThemeType().equals(Theme.ThemeType.ThemeTypeTransitPlus)) {
			tvName.setTextColor(Theme.darkBlueColor());
		}
		
		
    	// Column index 1 is read as the JSON payload, regardless of the from/to mapping passed to
    	// the constructor.
    	String resultString = cursor.getString(1);
    	// Starting from an empty GoogleResult means a JSONException still leaves a non-null result
    	// for the setText calls below.
    	GoogleResult result = new GoogleResult();
    	
		try {
			result = new GoogleResult(new JSONObject(resultString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		tvName.setText(result.getName());
		tvAddress.setText(result.getAddress());
    }
}
