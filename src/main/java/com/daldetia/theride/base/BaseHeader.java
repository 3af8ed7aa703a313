/*
 * Header view for the action bar, used by BaseActivityWithHeader. The constructor inflates the
 * layout into this view, looks up each widget once, hides the back and close buttons, title and
 * notification indicator, and sets a light font on the text widgets. Callers reach the widgets
 * through getters to add listeners or text, and setSubPage swaps the logo and menu button for the
 * close button and title.
 */
package com.daldetia.theride.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.global.Theme;

public class BaseHeader extends LinearLayout {

	private ImageButton menuButton;
	private View header;
	private Button closeButton;
	private Button saveButton;
	private Button backButton;
	private ImageView logo;
	private TextView titleLabel;
	private TextView notificationLabel;
	private FrameLayout notificationView;
	private FrameLayout webNavLayout;
	private ImageButton rightArrow;
	private ImageButton leftArrow;


	/**
	 * Inflates the header layout and hides the back button, close button,
	 * title and notification indicator.
	 * 
	 * @param context
	 * @param attrs
	 */
	public BaseHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as root, inflate attaches the layout's views here and returns this, so header
		// is the BaseHeader itself.
		header = inflater.inflate(R.layout.header, this);

		menuButton = (ImageButton) header.findViewById(R.id.menuButton);
		closeButton = (Button) header.findViewById(R.id.close_button);
		saveButton = (Button) header.findViewById(R.id.save_button);
		backButton = (Button) header.findViewById(R.id.back_button);
		logo = (ImageView) header.findViewById(R.id.logo);
		titleLabel  = (TextView) header.findViewById(R.id.text_title);
		notificationLabel = (TextView) header.findViewById(R.id.indicator_number);
		notificationView = (FrameLayout) header.findViewById(R.id.indicator_view);
		webNavLayout = (FrameLayout) header.findViewById(R.id.webview_nav);
		rightArrow = (ImageButton) header.findViewById(R.id.right_arrow);
		leftArrow = (ImageButton) header.findViewById(R.id.left_arrow);

		// INVISIBLE, not GONE, keeps their space, so showing them later does not move the other
		// widgets.
		backButton.setVisibility(View.INVISIBLE);
		closeButton.setVisibility(View.INVISIBLE);
		titleLabel.setVisibility(View.INVISIBLE);
		notificationView.setVisibility(View.INVISIBLE);

		Theme.lightFont(header, R.id.text_title);
		Theme.lightFont(header, R.id.close_button);
		Theme.lightFont(header, R.id.save_button);
		Theme.lightFont(header, R.id.back_button);


	}


	public ImageButton getMenuButton() {
		return menuButton;
	}


	public View getHeader() {
		return header;
	}


	public void setHeader(View header) {
		// Changes only this reference; the widget fields still point into the inflated layout.
		this.header = header;
	}


	public Button getCloseButton() {
		return closeButton;
	}


	public ImageView getLogo() {
		return logo;
	}


	/**
	 * Takes a drawable resource id.
	 */
	public void setLogo(int logo) {
		this.logo.setImageResource(logo);
	}


	public Button getSaveButton() {
		return saveButton;
	}


	public void setSaveButton(Button saveButton) {
		// Changes only what getSaveButton returns; the button shown in the header stays as it is.
		this.saveButton = saveButton;
	}


	public TextView getTitleLabel() {
		return titleLabel;
	}


	public void setTitleLabel(String titleLabel) {
		// The label stays invisible until setSubPage runs.
		this.titleLabel.setText(titleLabel);
	}


	/**
	 * Nothing here reverses this; the back button and notification indicator keep their current
	 * visibility.
	 */
	public void setSubPage() {
		logo.setVisibility(View.INVISIBLE);
		menuButton.setVisibility(View.INVISIBLE);
		closeButton.setVisibility(View.VISIBLE);
		titleLabel.setVisibility(View.VISIBLE);

	}


	public Button getBackButton() {
		return backButton;
	}


	public FrameLayout getNotificationView() {
		return notificationView;
	}


	public TextView getNotificationLabel() {
		return notificationLabel;
	}


	public FrameLayout getWebNavLayout() {
		return webNavLayout;
	}

	public ImageButton getRightArrow() {
		return rightArrow;
	}

	public ImageButton getLeftArrow() {
		return leftArrow;
	}

}
