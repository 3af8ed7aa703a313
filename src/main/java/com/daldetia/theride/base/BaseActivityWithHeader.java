/*
 * Installs a BaseHeader as the support action bar's only content, hiding the home icon and title,
 * and removes the content insets of the toolbar that hosts it.
 */
package com.daldetia.theride.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

public class BaseActivityWithHeader extends BaseActivity {

	private BaseHeader header;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		header = new BaseHeader(this, null);
		getActivityActionBar().setDisplayShowHomeEnabled(false);
		getActivityActionBar().setDisplayShowCustomEnabled(true);
		getActivityActionBar().setDisplayShowTitleEnabled(false);
		// Replaces the whole option mask, so only the custom view stays enabled.
		getActivityActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActivityActionBar().setCustomView(header);

		Toolbar parent = (Toolbar) header.getParent();
		parent.setContentInsetsAbsolute(0,0);
	}



	public BaseHeader getHeader() {
		return header;
	}

}
