/*
 * Copies the setup page of a course run between its widgets and the run's setup report, held by
 * the hosting EntryActivity. Views are found in onCreateView, and the slider writes kit condition
 * to the model as it moves. onPause copies all fields without validation, preSubmit copies them
 * with validation, and modelToUi fills the widgets back from the model. Radio buttons map to enum
 * constants by child position, offset by one in both directions.
 */
package com.fensavan.easyreporter;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fensavan.easyreporter.model.CourseRun;
import com.fensavan.easyreporter.model.Defects;
import com.fensavan.easyreporter.model.InventoryIssues;
import com.fensavan.easyreporter.model.ReportSetup;

import misc.MyDate;

/** First page of CoursePager view... */
public class SetupFragment extends BaseFragment {

	// Access elements on our parent
	private CourseRun mRun;
	
	// save our root view
	private View root;
	
	// The value of kit quality (text area)
	private TextView mQualityValueTF;
	
	// The slider
	private SeekBar mQualitySlider;
	
	// Values for model object
	private EditText setupHoursTF;
	private RadioGroup group_inv_issues;
	private EditText inventoryCommentsTF;
	private RadioGroup group_defects;
	private EditText defectDetailsTF;
	private Button mSendButton;
	
	private static final String TAG = SetupFragment.class.getSimpleName();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The run is taken from the host activity, so this fragment must be attached to an
		// EntryActivity. Every other method reads and writes this shared run.
		mRun = ((EntryActivity)getActivity()).getCourseRun();
		root = inflater.inflate(R.layout.fragment_setup, container, false);

		mQualitySlider = root.findViewById(R.id.quality_slider);
		mQualitySlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// NOP
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// NOP
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The progress is read from the slider, which equals the progress argument here.
				// The label and the model update on every change, including changes made by
				// setProgress in modelToUi.
				int value = mQualitySlider.getProgress();
				Log.d(TAG, "Slider: " + value);
				mQualityValueTF.setText(Integer.toString(value));
				mRun.getSetupReport().kitCondition = value;
			}
		});
		mQualityValueTF = root.findViewById(R.id.quality_slider_value);
		
		setupHoursTF = root.findViewById(R.id.setupHoursTF);
		group_inv_issues = root.findViewById(R.id.group_inv_issues);
		inventoryCommentsTF = root.findViewById(R.id.inventoryDetailsTF);
		group_defects = root.findViewById(R.id.group_defects);
		defectDetailsTF = root.findViewById(R.id.defectDetailsTF);
		mSendButton = root.findViewById(R.id.sendDefectReportButton);
		return root;
	}
	
	/* (non-Javadoc)
	 * @see com.fensavan.easyreporter.BaseFragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		// Saves without validation, so a half-filled page, such as one with empty hours, is still
		// kept when the user leaves.
		uiToModel(false);
	}
	
	/* (non-Javadoc)
	 * @see com.fensavan.easyreporter.BaseFragment#onResume()
	 */
	@Override
	public void onResume() {
		// A report already sent switches the button label to the re-send text.
		boolean reSending = mRun.getSetupReport().sent;
		mSendButton.setText(reSending ? R.string.re_send_setup_report : R.string.send_setup_report);
		super.onResume();
	}
		
	@Override
	public boolean preSubmit(MyDate date, String submittedAt) {
		// Null means the view was never created, so the submit is refused rather than copying from
		// missing widgets.
		if (mQualitySlider == null) {
			Log.e(TAG, "SetupFragment.preSubmit(): mQualitySlider == null");
			return false;
		}
		Log.d(TAG, "SetupFragment.preSubmit(): " + mQualitySlider.getProgress());

		return uiToModel(true);
	}
	
	/* (non-Javadoc)
	 * @see com.fensavan.easyreporter.BaseFragment#uiToModel()
	 */
	@Override
	public boolean uiToModel(boolean validate) {
		
		// Only a validating call rejects empty hours, and then fail's result is returned without
		// touching the model.
		if (validate && setupHoursTF.getText().length() == 0) {
			return fail(getActivity().getString(R.string.enter_number_of_setup_hours));
		}
		ReportSetup setup = mRun.getSetupReport();
		try {
			// Non-numeric text, or empty text when not validating, stores 0: "2.5" gives 2.5, and
			// "" gives 0.
			setup.hours = Double.parseDouble(setupHoursTF.getText().toString());
		} catch (NumberFormatException e) {
			setup.hours = 0;
		}

		setup.kitCondition = mQualitySlider.getProgress();
		
		// The checked button's id is turned into its child position. With none checked, no view is
		// found, the position is -1, and the old value stays.
		int ndx = group_inv_issues.indexOfChild(
				root.findViewById(
				group_inv_issues.getCheckedRadioButtonId()));
		if (ndx != -1) {
			// Child 0 is not a choice: child k maps to constant k-1, the inverse of modelToUi's
			// ordinal()+1. Example: child 2 gives values()[1].
			setup.inventoryIssues = InventoryIssues.values()[ndx - 1];
		}
		setup.inventoryComments = inventoryCommentsTF.getText().toString();
		
		ndx = group_defects.indexOfChild(
				root.findViewById(
				group_defects.getCheckedRadioButtonId()));
		if (ndx != -1) {
			Log.d(TAG, "uiToModel: Defects index = " + ndx);
			setup.defects = Defects.values()[ndx - 1];
		}
		setup.defectsComments = defectDetailsTF.getText().toString();
		
		return true;
	}

	/* (non-Javadoc)
	 * @see com.fensavan.easyreporter.BaseFragment#modelToUi()
	 */
	@Override
	public void modelToUi() {
		ReportSetup setup = mRun.getSetupReport();
		// Hours are shown in Double form, so 0 appears as "0.0".
		setupHoursTF.setText(Double.toString(setup.hours));
		mQualitySlider.setProgress(setup.kitCondition);
		Log.d(TAG, "SetupFragment.modelToUi(): inventory = " + setup.inventoryIssues);
		((RadioButton)group_inv_issues.getChildAt(setup.inventoryIssues.ordinal() + 1)).setChecked(true);
		// Null comments leave the field's current text in place.
		if (setup.inventoryComments != null) {
			inventoryCommentsTF.setText(setup.inventoryComments);
		}
		((RadioButton)group_defects.getChildAt(setup.defects.ordinal() + 1)).setChecked(true);
		if (setup.defectsComments != null) {
			defectDetailsTF.setText(setup.defectsComments);
		}
	}
}
