/*
 * Supplies the rows of a picker list, one inflated list_item row per entry of the given array,
 * labelled with the name of a ServiceType or a PaymentMethod. The row at the selected index gets
 * the selected colour and every other row gets black. setSelectedPos only stores the index, so
 * rows already on screen change colour only when getView runs for them again.
 */
package com.daldetia.theride.menu.main_map;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.models.PaymentMethod;
import com.daldetia.theride.models.taxi.ServiceType;

public class CustomPickerAdapter extends BaseAdapter {
	private Context context;
	private Object[] pickerData;
	private LayoutInflater mInflater;
	private TextView cellLabel;
	/**
	 * Defaults to 0, so the first row is drawn in the selected colour until setSelectedPos says
	 * otherwise.
	 */
	private int selected;
	private int selectedColour;
	private int defaultColour;
	
	public CustomPickerAdapter(Context context, Object[] data, int selectedColour){
		this.context = context;
		pickerData = data;
		mInflater = LayoutInflater.from(this.context);
		this.selectedColour = selectedColour;
		this.defaultColour = Color.parseColor("#000000");
	}
	
	public void setSelectedPos(int pos) {
        selected = pos;
    }
	
	@Override
	public int getCount() {
		return pickerData.length;
	}

	@Override
	public Object getItem(int position) {
		return pickerData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(){
		return mInflater.inflate(R.layout.list_item, null);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = getView();
        }
		cellLabel = (TextView) convertView.findViewById(R.id.item);
		Object item = getItem(position);
		
		// The branch is chosen by exact runtime class, and every item that is not exactly a
		// ServiceType is cast to PaymentMethod.
		if (item.getClass().equals(ServiceType.class)) { 
			cellLabel.setText(((ServiceType) item).getServiceTypeName());
		} else {
			cellLabel.setText(((PaymentMethod) item).getPaymentMethodName());
		}

		if(position == selected) {
			cellLabel.setTextColor(selectedColour);
		} else {
			cellLabel.setTextColor(defaultColour);
		}

		return convertView;
	}

}
