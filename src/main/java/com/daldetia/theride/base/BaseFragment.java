/*
 * Fragment base that caches the host activity's platform action bar in onCreate and exposes it
 * through getHeader and setHeader.
 */
package com.daldetia.theride.base;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	private ActionBar activityActionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the platform getActionBar, not the support action bar that BaseActivity caches.
		activityActionBar = getActivity().getActionBar();
	}

	public ActionBar getHeader() {
		return activityActionBar;
	}

	public void setHeader(ActionBar header) {
		this.activityActionBar = header;
	}


}
