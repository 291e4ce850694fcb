/*
 * Opens a date picker whose chosen date goes to the level fragment that asked for it.
 * onCreateDialog searches every level pager for the fragment whose tag equals the
 * fragmentCallerTag argument and uses it as the OnDateSetListener. It then seeds the picker from
 * the YEAR, MONTH and DAY arguments. onDetach drops the listener reference again.
 */
package de.velnerex.crm.module.view.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;

public class DateDialogFragment extends DialogFragment {
	
	public final static String YEAR = "year";
	public final static String MONTH = "month";
	public final static String DAY = "day";
	public final static String CLOSEABLE_ON_TOUCH_OUTSIDE = "closeable";
	
	/**
	 * Stays null when the activity is not a CursorMainActivity or no tag matches, so the picker
	 * then reports to no one.
	 */
	DatePickerDialog.OnDateSetListener mListener;
	
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		try {
			if (getActivity() instanceof CursorMainActivity)
				for (LevelContainerFragment levelContainerFragment : ((CursorMainFragment) getActivity()
							.getSupportFragmentManager().findFragmentByTag(CursorMainFragment.class.getName())).mLevelContainerPagerAdapter.mFragments) {

					for (AbstractLevelFragment levelFragment : levelContainerFragment.mLevelPagerAdapter.mFragments)
						if (levelFragment.getTag().equals(getArguments().getString("fragmentCallerTag"))) {
							mListener = (DatePickerDialog.OnDateSetListener) levelFragment;
							// The break ends only the inner scan, and later containers are still
							// checked, so a later match replaces this one.
							break;
						}
				}
		} catch (ClassCastException e) {
			// Also catches a failed cast of the fragment found under the CursorMainFragment tag,
			// not only the cast to the listener.
			throw new ClassCastException(getActivity().toString() + " must implement DatePickerDialog.OnDateSetListener");
		}
		
		int year = getArguments().getInt(YEAR);
		// Missing keys read as 0. DatePickerDialog counts months from zero, so MONTH 0 is January.
		int month = getArguments().getInt(MONTH);
		int day = getArguments().getInt(DAY);
		// A touch outside leaves the dialog open unless the argument turns this on.
		boolean closeable = false;
		if (getArguments().containsKey(CLOSEABLE_ON_TOUCH_OUTSIDE))
			closeable = getArguments().getBoolean(CLOSEABLE_ON_TOUCH_OUTSIDE);

		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), 0, mListener, year, month, day) {
			@Override
			protected void onStop() {
				// Deliberately does not call super.
			}
		};

		datePickerDialog.setCanceledOnTouchOutside(closeable);
		return datePickerDialog;
	}
	
}
