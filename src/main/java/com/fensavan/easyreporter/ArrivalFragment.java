package com.fensavan.easyreporter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fensavan.easyreporter.model.CourseRun;
import com.fensavan.easyreporter.model.OpsUnit;

import misc.MyDate;

/**
 * Report that the course run has started
 */
public class ArrivalFragment extends BaseFragment {

	private static final String TAG = ArrivalFragment.class.getSimpleName();

	/** Expected shape of a sequence number */
	public static final String SEQNUM_PATTERN = "\\d{2}[\\d\\w]{4}\\w{2}";

	/** Where on that date */
	private EditText mLocationTF;

	/** An optional sequence number */
	private EditText mSeqNumTf;

	/** The start date as date */
	private TextView mCourseStartDateTf;

	/** Whether/not this was to be held on the home/organizing studio. */
	private CheckBox mHomeStudioCB;

	/** The button to press to get the city/province of the device */
	private ImageButton mFindCity;

	/** Which ops unit the customer is in. */
	private Spinner mOpsSpinner;

	/** The customer name. */
	private EditText mCustomerTF;

	/** The model object we are editing */
	private CourseRun mRun;

	/** The Send Report Button */
	private Button mSendButton;

	/** The course number text field */
	private EditText mCourseNumberTf;

	/**
	 * Strips non-alphanumerics from the course number and upper-cases it as the user types
	 */
	TextWatcher courseNumFilter = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			int len = text.length();
			// The cursor position is read before filtering so it can be shifted left once per
			// dropped character in front of it.
			int cursorPos = mCourseNumberTf.getSelectionStart();
			StringBuilder sb = new StringBuilder();
			boolean chgd = false;
			for (int i = 0; i < len; i++) {
				char c = text.charAt(i);
				if (Character.isLetterOrDigit(c)) {
					sb.append(c);
					if (Character.isLowerCase(c)) {
						// Lowercase letters pass the filter but still force a rewrite so the field
						// ends up upper-cased.
						chgd = true;	// saw a lowercase, so change it anyway
					}
				} else {
					// Dropped character: keep the cursor where it was relative to the text
					if (i < mCourseNumberTf.getSelectionStart()) {
						--cursorPos;
					}
					chgd = true;
				}
			}
			// Rewriting only on change matters because setText() fires this watcher again; on the
			// second pass nothing changes and the loop ends.
			if (chgd) {
				text = sb.toString().toUpperCase();
				mCourseNumberTf.setText(text);
				mCourseNumberTf.setSelection(cursorPos);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Pick up the EntryActivity's CourseRun object ref
		EntryActivity activity = (EntryActivity) getActivity();
		mRun = activity.getCourseRun();

		View v = inflater.inflate(R.layout.fragment_arrival, container, false);

		// Strip separators, allow alphanum.
		mCourseNumberTf = v.findViewById(R.id.course_number_tf);
		mCourseNumberTf.addTextChangedListener(courseNumFilter);
		// Setting the stored number goes through the filter, so saved text is normalised the same
		// way as typed text.
		if (mRun.getCourseNumber() != null) {
			mCourseNumberTf.setText(mRun.getCourseNumber());
		}

		mOpsSpinner = v.findViewById(R.id.course_ops_unit);
		mOpsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
									   View selectedItemView, int position, long id) {
				// The spinner position is used as an OpsUnit ordinal, so the spinner entries must
				// follow the enum's declaration order.
				mRun.setOpsUnit(OpsUnit.values()[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				// do nothing
			}
		});

		mCourseStartDateTf = v.findViewById(R.id.course_startdate_tf);
		/* Setting an OnKeyListener prevents user from typing in the date */
		mCourseStartDateTf.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consuming every key event blocks typing; the date is changed only through
				// onStartDateChanged().
				return true;
			}
		});

		mSeqNumTf = v.findViewById(R.id.course_seqnum_tf);

		mHomeStudioCB = v.findViewById(R.id.home_studio_cb);

		mCustomerTF = v.findViewById(R.id.course_customer_tf);
		mLocationTF = v.findViewById(R.id.course_location_tf);

		mSendButton = v.findViewById(R.id.send_arrival_button);

		final GeoHelper geoHelper = AndroidApplication.getInstance().getGeoHelper();
		mFindCity = v.findViewById(R.id.course_location_refresh_button);
		// Home studio: clear and disable the location fields
		mHomeStudioCB.setOnClickListener(v2 -> {
			boolean isChecked = mHomeStudioCB.isChecked();
			Log.d("iCheckIn", "mHomeStudioCB.setOnClickListener: " + isChecked);
			mRun.setIsHomeStudio(isChecked);
			mLocationTF.setEnabled(!isChecked);
			if (isChecked) {
				mLocationTF.setText("");
			}
			mFindCity.setEnabled(!isChecked);
		});

		// Pre-fill city and province if not home studio and no location entered yet
		if (geoHelper != null && !mHomeStudioCB.isChecked())
			if (mLocationTF.getText().length() == 0) {
				// A location is offered only when the helper's result does not begin with
				// "unknown".
				if (!geoHelper.getCityAndProvince().startsWith("unknown")) {
					mLocationTF.setText(geoHelper.getCityAndProvince());
				}
			}

		return v;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Saves without validation, so leaving the screen never shows an error or blocks.
		uiToModel(false);
	}

	/**
	 * Updates the send button label according to whether the report was already sent.
	 */
	@Override
	public void onResume() {
		// The label is chosen before super.onResume(), so it shows re-send once the arrival report
		// is marked sent.
		mSendButton.setText(mRun.getArrivalReport().sent ? R.string.re_send_arrival_report : R.string.send_arrival_report);

		super.onResume();
	}

	/** Catch the send button */
	@Override
	public boolean preSubmit(MyDate date, String submittedAt) {

		if (uiToModel(true)) {
			return true;
		}

		return false;
	}

	/**
	 * Verify that form is not blank, etc. ***IMPORTANT VALIDATION***
	 */
	@Override
	public boolean uiToModel(boolean flash) {

		// Validate only when asked to
		if (flash) {
			// Location is required only away from the home studio; the course number is always
			// required.
			if (!mHomeStudioCB.isChecked()) {
				if (mLocationTF.getText().length() == 0) {
					return fail(getActivity().getString(R.string.location_and_or_seqnum_is_required));
				}
			}

			if (mCourseNumberTf.getText() == null || mCourseNumberTf.getText().length() == 0) {
				return fail(getActivity().getString(R.string.course_number_required));
			}
		}

		try {
			// Strip out everything but digits and dashes before parsing the date.
			String s = mCourseStartDateTf.getText().toString().replaceAll("[^\\d-]", "");
			MyDate date = new MyDate(s);
			mRun.setStartDate(date);
		} catch (Exception e) {
			// An unparsable date is ignored silently when not validating and the start date keeps
			// its old value.
			if (flash)
				return fail("Could not convert " + mCourseStartDateTf.getText() + " to a Date");
		}

		if (mCourseNumberTf == null) {
			Log.wtf(TAG, "mCourseNumber is null in ArrivalFragment.uiToModel!");
			Toast.makeText(getActivity(), "mCourseNumber is null in ArrivalFragment.uiToModel!", Toast.LENGTH_LONG).show();
			return true;
		}
		if (mCourseNumberTf.getText() != null) {
			String s = mCourseNumberTf.getText().toString();
			mRun.setCourseNumber(s);
		}

		if (mHomeStudioCB.isChecked()) {
			mRun.setIsHomeStudio(true);
			// Home studio runs store a null location rather than whatever text the field held.
			mRun.setLocation(null);
		} else {
			mRun.setLocation(mLocationTF.getText().toString());
		}

		mRun.setOpsUnit(OpsUnit.values()[mOpsSpinner.getSelectedItemPosition()]);

		mRun.setCustomer(mCustomerTF.getText().toString());

		String seqNum = mSeqNumTf.getText().toString();
		// A sequence number that does not fit the pattern only draws a warning; it is still saved.
		if (seqNum != null && !seqNum.isEmpty() && !seqNum.matches(SEQNUM_PATTERN)) {
			Toast.makeText(getActivity(), "SeqNum '" + seqNum + "' looks a bit sketchy", Toast.LENGTH_LONG).show();
		}
		if (seqNum != null) {
			mRun.setSequenceNumber(seqNum);
		}

		return true;
	}

	@Override
	public void modelToUi() {
		Log.d(TAG, "ArrivalFragment.modelToUi()");
		if (mRun.isHomeStudio()) {
			mHomeStudioCB.setChecked(true);
			mLocationTF.setText("");
			mLocationTF.setEnabled(false);
			mFindCity.setEnabled(false);
		} else {
			mHomeStudioCB.setChecked(false);
			mLocationTF.setText(mRun.getLocation());
			mLocationTF.setEnabled(true);
			mFindCity.setEnabled(true);
		}

		// Initialize date; it's displayed in Arrival mCourseStartDateTf
		mCourseStartDateTf.setText(mRun.getStartDate().toString());
		mCourseNumberTf.setText(mRun.getCourseNumber());

		String sequenceNumber = mRun.getSequenceNumber();
		if (sequenceNumber != null) {
			mSeqNumTf.setText(sequenceNumber);
		}

		// Initialize org spinner
		if (mRun.getOpsUnit() != null) {
			// Selects by enum ordinal, the reverse of the position-to-OpsUnit mapping used when
			// saving.
			mOpsSpinner.setSelection(mRun.getOpsUnit().ordinal());
		}

		// Initialize customer
		mCustomerTF.setText(mRun.getCustomer());
	}

	public void onStartDateChanged() {
		mCourseStartDateTf.setText(mRun.getStartDate().toString());
	}
}
