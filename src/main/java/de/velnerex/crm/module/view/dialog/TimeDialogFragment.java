/*
 * Opens a time picker whose chosen time goes to the level fragment that asked for it.
 * onCreateDialog searches every level pager for the fragment whose tag equals the
 * fragmentCallerTag argument and casts it to OnTimeSetListener. It seeds the picker from the HOUR
 * and MINUTE arguments, shown in the device's 12- or 24-hour style. onDetach clears the listener.
 */
package de.velnerex.crm.module.view.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;

public class TimeDialogFragment extends DialogFragment {

    /**
     * Remains null if the activity is not a CursorMainActivity or no fragment tag matches. The
     * dialog is then built without a receiver for the chosen time.
     */
    TimePickerDialog.OnTimeSetListener mListener;

	public final static String HOUR = "hour";
	public final static String MINUTE = "minute";
	public final static String CLOSEABLE_ON_TOUCH_OUTSIDE = "closeable";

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
                            mListener = (TimePickerDialog.OnTimeSetListener) levelFragment;
                            // Leaves only the inner loop, so a matching fragment in a later
                            // container overwrites this one.
                            break;
                        }
                }
        } catch (ClassCastException e) {
            // Any failed cast inside the search ends here, including the cast of the fragment
            // found under the CursorMainFragment tag.
            throw new ClassCastException(getActivity().toString() + " must implement TimePickerDialog.OnTimeSetListener");
        }

        int minute = getArguments().getInt(MINUTE);
        // Absent keys give 0, so a bundle without HOUR and MINUTE opens the picker at midnight.
        int hour = getArguments().getInt(HOUR);
		boolean is24HourView = DateFormat.is24HourFormat(getActivity());
        // Stays false unless the argument is present, so by default a touch outside the dialog
        // leaves it open.
        boolean closeable = false;
        if (getArguments().containsKey(CLOSEABLE_ON_TOUCH_OUTSIDE))
			closeable = getArguments().getBoolean(CLOSEABLE_ON_TOUCH_OUTSIDE);

		TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), 0, mListener, hour, minute, is24HourView ) {
            @Override
            protected void onStop() {
                // Deliberately does not call super.
            }
		};
		
		timePickerDialog.setCanceledOnTouchOutside(closeable);
        return timePickerDialog;
	}
	
}
