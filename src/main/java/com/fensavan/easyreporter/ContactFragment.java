/*
 * Shows a tab of call buttons whose labels depend on the course run's OpsUnit. The fragment
 * borrows the CourseRun from its hosting EntryActivity when its view is created. It relabels the
 * buttons on every resume, so a unit changed on another tab shows here when the user returns. It
 * keeps no form data of its own, so the UiModelable methods have nothing to copy.
 */
package com.fensavan.easyreporter;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.fensavan.easyreporter.model.CourseRun;
import com.fensavan.easyreporter.model.OpsUnit;

public class ContactFragment extends Fragment implements UiModelable {
	
	public static final String TAG = ContactFragment.class.getSimpleName();
	View root;
	CourseRun mRun;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast means this fragment only works inside EntryActivity, and mRun is the same
		// object that activity edits.
		mRun = ((EntryActivity)getActivity()).getCourseRun();
		return root = inflater.inflate(R.layout.fragment_contact, container, false);
	}
	
	/** 
	 * Just set the titles of the buttons on entry to display, whenever we know what country we are in. 
	 */
	@Override 
	public void onResume() {
		super.onResume();
		OpsUnit opsUnit = mRun.getOpsUnit();
		Log.d(TAG, "onResume(" + opsUnit + ")");
		// The ordinal indexes each label array, so every array must list its entries in OpsUnit
		// declaration order.
		int unitIndex = opsUnit.ordinal();
		((Button)root.findViewById(R.id.buttonCallHelpDesk)).setText(getResources().getStringArray(R.array.call_help_desk)[unitIndex]);
		((Button)root.findViewById(R.id.buttonCallIR)).setText(getResources().getStringArray(R.array.call_ir)[unitIndex]);
		Button travel = root.findViewById(R.id.buttonCallTravel);
		travel.setText(getResources().getStringArray(R.array.call_travel)[unitIndex]);
		((Button)root.findViewById(R.id.buttonCallTravelEmerg)).setText(getResources().getStringArray(R.array.call_travel_emerg)[unitIndex]);		
		// The travel button is hidden for the UK unit, while the travel-emergency button stays
		// visible for every unit.
		travel.setVisibility( 
				opsUnit == OpsUnit.UK ?
						View.GONE : View.VISIBLE
				);
	}

	@Override
	public void modelToUi() {
	}

	@Override
	public boolean uiToModel(boolean validate) {
		// Nothing to store on model, actually!
		return false;
	}
}
