/*
 * Edits the attendee count of the hosting EntryActivity's CourseRun. onPause saves the field
 * without checks, and preSubmit saves it with checks. onResume labels the send button by whether
 * the attendees report was already sent.
 */
package com.fensavan.easyreporter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fensavan.easyreporter.model.CourseRun;

import misc.MyDate;

public class RosterFragment extends BaseFragment {

	/** The Activity's CourseRun */
	CourseRun mRun;

	private EditText mNumStudents;

	private Button mSendButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The cast requires the fragment to be hosted by EntryActivity; the run is fetched once
        // each time the view is created.
        mRun = (((EntryActivity)getActivity()).getCourseRun());
        // Inflate the layout for this fragment
        View retval = inflater.inflate(R.layout.fragment_register, container, false);
        mNumStudents = retval.findViewById(R.id.attendee_count);
        mSendButton = retval.findViewById(R.id.sendAttendeedReportButton);
        return retval;
    }

    @Override
	public void onPause() {
		super.onPause();
		// Saves without validation, as the other pages do, so the count typed is kept on leaving.
		uiToModel(false);
	}

    @Override
	public void onResume() {
		mSendButton.setText(mRun.getAttendeesReport().sent ? 
				R.string.re_send_attendee_report :
				R.string.send_attendee_report);
		super.onResume();
	}

    @Override
	public boolean preSubmit(MyDate date, String submittedAt) {
        if (uiToModel(true)) {  // require attendee count
			return true;
		} else {
			return false;
        }
    }

    @Override
	public boolean uiToModel(boolean forSubmit) {
		final Context ctx = getActivity();
		if (forSubmit && mNumStudents.getText().length() == 0) {
			return fail(ctx.getString(R.string.number_of_students_required));
		}
		String numAttendeesS = mNumStudents.getText().toString();
		int numAttendees = 0;
		try {
			// An empty or non-numeric field, such as abc, throws here; when not submitting, the
			// error is ignored and 0 is stored.
			numAttendees = Integer.parseInt(numAttendeesS);
		} catch (NumberFormatException nfe) {
			if (forSubmit)
				return fail(ctx.getString(R.string.not_a_valid_number) + numAttendeesS);
		}
		// On submit a parsed 0 is also refused, so only a nonzero count gets stored.
		if (forSubmit && numAttendees == 0)
			return fail(ctx.getString(R.string.att_count_zero));
		mRun.getAttendeesReport().count = numAttendees;
		return true;
	}	
	
	/** Copies the model's values into the UI */
 
    @Override
	public void modelToUi() {
		// A stored count of 0 is shown as the text 0, not as an empty field.
		mNumStudents.setText(Integer.toString(mRun.getAttendeesReport().count));
	}
}
