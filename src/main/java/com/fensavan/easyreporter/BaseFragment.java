package com.fensavan.easyreporter;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import misc.MyDate;

/** Common base of the three report pages of EntryActivity. */
public abstract class BaseFragment extends Fragment implements UiModelable {

	/** Checks and copies the page into the model before its report is sent; false stops the send. */
	public abstract boolean preSubmit(MyDate date, String submittedAt);

	/** Shows the message to the user; returns false so a check can end with "return fail(...)". */
	protected boolean fail(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		return false;
	}

	/** Each time the page is shown, it shows the run's values. */
	@Override
	public void onResume() {
		super.onResume();
		modelToUi();
	}
}
