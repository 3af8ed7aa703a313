/*
 * A booking sheet: init inflates book_cab_layout, wires a date-time dialog for the pickup time and
 * list dialogs for the payment method and service type, and makes the comment field lift the sheet
 * while typing. The choices are kept in selectedDate, paymentMethod and serviceType and read back
 * through getters. The done and cancel buttons are only looked up here for callers to wire.
 * setVisibility is overridden so that each change notifies a VisibilityInterface, shows the
 * pickup-date row only in book-later mode and lowers the keyboard on hide, so setIsBookLater must
 * run before the sheet is made visible.
 */
package com.daldetia.theride.menu.main_map.taxi;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.custom.CustomDateTimePicker;
import com.daldetia.theride.custom.VisibilityInterface;
import com.daldetia.theride.global.CustomTouchListener;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.menu.main_map.CustomPickerAdapter;
import com.daldetia.theride.models.PaymentMethod;
import com.daldetia.theride.models.taxi.ServiceType;

import java.util.Calendar;
import java.util.Date;

public class BookRideView extends RelativeLayout {
    private RelativeLayout paymentLayout;
    private RelativeLayout pickUpDateLayout;
    private View pickUpDateLine;
    private RelativeLayout taxiTypeLayout;
    private TextView cabTypeLabel;
    private EditText commentField;
    private TextView pickupDateLabel;
    private TextView paymentTypeLabel;
    private Date selectedDate;
    /**
     * Reset to 0 each time a picker dialog opens and then set to the clicked row.
     */
    private int position;
    /**
     * Starts as an empty object created in init outside edit mode (null in the layout preview) and
     * is replaced by the item picked in the list dialog.
     */
    private PaymentMethod paymentMethod;
    private ServiceType serviceType;
    private Button doneButton;
    private Button cancelButton;
    private RelativeLayout bookingLayout;
    private Context currentContext;
    /**
     * Must be set before the outer layout is touched, because the touch handler calls it without a
     * null check.
     */
    private CustomTouchListener customTouchListener;

    private VisibilityInterface visibilityInterface;
    /**
     * Defaults to false, so the pickup-date row is hidden unless book-later mode is set before
     * showing.
     */
    private boolean isBookLater;
    
    public void setVisibilityInterface(VisibilityInterface visibilityInterface) {
    	this.visibilityInterface = visibilityInterface;
    }

    /**
     * Stays null until the user confirms a date in the picker.
     */
    public Date getSelectedDate() {
        return selectedDate;
    }

    public void setCustomTouchListener(CustomTouchListener customTouchListener) {
		this.customTouchListener = customTouchListener;
	}
	
	public void setIsBookLater(boolean isBookLater){
		this.isBookLater = isBookLater;
	}

	public void init(Context context) {
		currentContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.book_cab_layout, this);
		bookingLayout = (RelativeLayout) view.findViewById(R.id.booking_layout);
        view.findViewById(R.id.full_booking_layout).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hiding through the overridden setVisibility also lowers the keyboard, slides the
				// sheet back and fires the VisibilityInterface callback.
				if (!v.equals(bookingLayout)) {
					customTouchListener.onCustomTouch();
					setVisibility(GONE);
				}
				// Returning false lets the touch event continue to other handlers after the sheet
				// is hidden.
				return false;
			}
		});
		
        pickUpDateLayout = (RelativeLayout) view.findViewById(R.id.pickup_layout);
		taxiTypeLayout = (RelativeLayout) view.findViewById(R.id.taxi_type_layout);
		paymentLayout = (RelativeLayout) view.findViewById(R.id.payment_layout);
		pickUpDateLine = view.findViewById(R.id.confirm_taxi_line);
		pickupDateLabel = (TextView) view.findViewById(R.id.scheduled_pickup);
		cabTypeLabel = (TextView) view.findViewById(R.id.taxi_type);
		paymentTypeLabel = (TextView) view.findViewById(R.id.payment_type);
		commentField = (EditText) view.findViewById(R.id.comment);
		commentField.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Lifts the sheet by a quarter of its height over 500 ms, e.g. a height of 800 px
				// moves it to -200 px; returning false keeps the field's own touch handling for
				// focus and cursor.
				animate().translationY(-getHeight() / 4).setDuration(500);
				return false;
			}
		});
		commentField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either a hardware Enter key event or the soft keyboard's Done action lowers the
				// sheet; returning false leaves the default editor handling in place.
				if((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)){
					slideDown();
				}
				
				return false;
			}
		});

		cancelButton = (Button) view.findViewById(R.id.cancel_button);
		doneButton = (Button) view.findViewById(R.id.done_button);
		
		// isInEditMode is true in the layout preview, where the fonts and the default model
		// objects are skipped.
		if (!view.isInEditMode()) {
			Theme.mediumFont(view, R.id.confirm_taxi);
			Theme.mediumFont(view, R.id.scheduled_pickup_label);
			Theme.mediumFont(view, R.id.taxi_type_label);
			Theme.mediumFont(view, R.id.payment_type_label);
			
			Theme.lightFont(view, R.id.scheduled_pickup);
			Theme.lightFont(view, R.id.taxi_type);
			Theme.lightFont(view, R.id.payment_type);
			Theme.lightFont(view, R.id.comment);
			
			serviceType = new ServiceType();
	        paymentMethod = new PaymentMethod();
		}
		
		pickupDateLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
		paymentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new array is built from DataManager's current list on each tap, so the dialog
                // shows the latest payment methods.
                showOptionPicker(DataManager.getInstance().getCurrentPaymentMethods().toArray(), "payment_type");
            }
        });
		taxiTypeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	showOptionPicker(DataManager.getInstance().getCurrentServiceTypes().toArray(), "cab_types");
            }
        });
	}
	
	public void slideDown() {
		InputMethodManager imm = (InputMethodManager) currentContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Uses this view's window token so the keyboard opened for the comment field is closed
	    // before the sheet returns to its resting position.
	    imm.hideSoftInputFromWindow(this.getWindowToken(), 0);

		animate().translationY(0).setDuration(500);
	}

    @Override
    public void setVisibility(int visibility) {
    	// The base visibility changes first, then the callback runs on every change, hiding
    	// included.
    	super.setVisibility(visibility);
    	
    	if (this.visibilityInterface != null) {
    		visibilityInterface.onVisible();
    	}
    	
    	if (visibility == View.VISIBLE) {
    		if (isBookLater){
    			getPickUpDateLayout().setVisibility(View.VISIBLE);
                getPickUpDateLine().setVisibility(View.VISIBLE);	
    		}else {
    			getPickUpDateLayout().setVisibility(View.GONE);
                getPickUpDateLine().setVisibility(View.GONE);
    		}
    	}else {
    		// Any value other than VISIBLE, including INVISIBLE, closes the keyboard and slides
    		// the sheet back.
    		slideDown();
    	}
    }

	private void showDatePicker() {
        final CustomDateTimePicker dateTimePicker = new CustomDateTimePicker(currentContext,
                new CustomDateTimePicker.ICustomDateTimeListener() {
                    @Override
                    public void onSet(Dialog dialog, Calendar calendarSelected,
                                      Date dateSelected, int year, String monthFullName,
                                      String monthShortName, int monthNumber, int date,
                                      String weekDayFullName, String weekDayShortName,
                                      int hour24, int hour12, int min, int sec,
                                      String AM_PM) {
                        String stringDate;
                        Calendar now = Calendar.getInstance();

                        // A pick on the same year and day of year as now is shown with the "Today,
                        // " prefix; the hour and minute are joined without padding, so 3:05 PM
                        // reads "Today, 3:5 PM".
                        if (calendarSelected.get(Calendar.YEAR) == now.get(Calendar.YEAR) && calendarSelected.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                            stringDate = "Today, " + hour12 + ":" + min + " " + AM_PM;
                        } else {
                            // monthNumber is shown plus one, so a monthNumber of 4 prints as month
                            // 5, followed by the day of month taken from the calendar.
                            stringDate = year + "-" + (monthNumber + 1) + "-" + calendarSelected.get(Calendar.DATE) + ", " + hour12 + ":" + min + " " + AM_PM;
                        }

                        // The date is only replaced on confirm; cancelling leaves the earlier
                        // choice and label unchanged.
                        selectedDate = dateSelected;
                        pickupDateLabel.setText(stringDate);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

        dateTimePicker.set24HourFormat(false);
        // The dialog opens at the current time each time it is shown.
        dateTimePicker.setDate(Calendar.getInstance());
        dateTimePicker.showDialog();

    }

    private void showOptionPicker(final Object[] options, final String field) {
        final Dialog dialog = new Dialog(currentContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.picker);
        position = 0;

        ListView listView = (ListView) dialog.findViewById(R.id.pickerList);
        // Each opening builds a new adapter, so the highlight starts on the first row rather than
        // on the previous choice.
        final CustomPickerAdapter listAdapter = new CustomPickerAdapter(currentContext, options, Color.parseColor("#007336"));
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int clickedPosition, final long id) {
                position = clickedPosition;
                listAdapter.setSelectedPos(clickedPosition);
                Object selectedOption = options[clickedPosition];

                // The clicked item's class decides which label and field are updated; anything not
                // exactly a ServiceType is handled as a PaymentMethod.
                if (selectedOption.getClass().equals(ServiceType.class)) {
                    cabTypeLabel.setText(((ServiceType) selectedOption).getServiceTypeName());
                    serviceType = (ServiceType) selectedOption;
            	}else {
            	    paymentTypeLabel.setText(((PaymentMethod) selectedOption).getPaymentMethodName());
                    paymentMethod = (PaymentMethod) selectedOption;
            	}

                // The dialog closes on the first click, so only one option is chosen per opening.
                dialog.dismiss();

            }
        });

        dialog.show();
	}

	/**
	 * Each constructor runs init, so the layout is inflated and the listeners are wired however
	 * the view is created.
	 */
	public BookRideView(Context context) {
		super(context);
		init(context);
	}

	public BookRideView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		init(context);
	}

	public BookRideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TextView getPickupDateLabel() {
		return pickupDateLabel;
	}

	public TextView getPaymentTypeLabel() {
		return paymentTypeLabel;
	}

	public TextView getCabTypeLabel() {
		return cabTypeLabel;
	}

	public RelativeLayout getPickUpDateLayout() {
		return pickUpDateLayout;
	}

	public EditText getCommentField() {
		return commentField;
	}

	public Button getDoneButton() {
		return doneButton;
	}

	public Button getCancelButton() {
		return cancelButton;
	}

	public PaymentMethod getPaymentMethod() {
		return paymentMethod;
	}

	public ServiceType getServiceType() {
		return serviceType;
	}

	public View getPickUpDateLine() {
		return pickUpDateLine;
	}
}
