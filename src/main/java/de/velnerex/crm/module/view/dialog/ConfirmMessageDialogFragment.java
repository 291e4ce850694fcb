/*
 * Builds a confirmation dialog from a DialogConfigurationVO and passes button clicks to a listener
 * fragment that it finds by tag. newInstance copies the configuration into the arguments bundle,
 * and onCreateDialog reads it back from there. One click listener serves all buttons and looks up
 * its target again through findListener on every click. The closeable flag controls both the back
 * key and closing by a touch outside the dialog.
 */
package de.velnerex.crm.module.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import de.velnerex.crm.util.vo.DialogConfigurationVO;

/**
 * A dialog with title, message and up to three buttons (each shown if it has a text). A click goes to the listener:
 * the fragment tagged mDialogTagForListener, searched in the activity's fragments and their child fragments; without
 * one a click only closes the dialog.
 */
public class ConfirmMessageDialogFragment extends DialogFragment {

	public interface ConfirmMessageDialogFragmentListener {

		void onDialogPositiveClick(DialogFragment dialog);

		void onDialogNegativeClick(DialogFragment dialog);

		void onDialogNeutralClick(DialogFragment dialog);
	}

	/**
	 * Only strings and one boolean are stored, under keys that onCreateDialog and findListener
	 * read back by the same names; renaming a key on one side only breaks the other side.
	 */
	public static ConfirmMessageDialogFragment newInstance(DialogConfigurationVO vo) {
		Bundle arguments = new Bundle();
		arguments.putString("title", vo.mTitle);
		arguments.putString("message", vo.mMessage);
		arguments.putString("positive", vo.mPositiveButtonText);
		arguments.putString("negative", vo.mNegativeButtonText);
		arguments.putString("neutral", vo.mNeutralButtonText);
		arguments.putString("listenerTag", vo.mDialogTagForListener);
		arguments.putBoolean("closeable", vo.mIsCloseable);
		ConfirmMessageDialogFragment fragment = new ConfirmMessageDialogFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		// When closeable is false, neither the back key nor a touch outside closes the dialog, so
		// only a button can end it.
		setCancelable(arguments.getBoolean("closeable"));
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(arguments.getString("title"))
				.setMessage(arguments.getString("message"));
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The target is looked up at click time rather than kept, so a listener fragment
				// that was recreated after the dialog opened is still found. Any button other than
				// positive or negative goes to the neutral callback.
				ConfirmMessageDialogFragmentListener target = findListener(getActivity().getSupportFragmentManager());
				if (target == null) {
					dismiss();
				} else if (which == DialogInterface.BUTTON_POSITIVE) {
					target.onDialogPositiveClick(ConfirmMessageDialogFragment.this);
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					target.onDialogNegativeClick(ConfirmMessageDialogFragment.this);
				} else {
					target.onDialogNeutralClick(ConfirmMessageDialogFragment.this);
				}
			}
		};
		// A button is added only when its text is non-null; an empty string still produces a
		// button.
		if (arguments.getString("positive") != null) {
			builder.setPositiveButton(arguments.getString("positive"), listener);
		}
		if (arguments.getString("negative") != null) {
			builder.setNegativeButton(arguments.getString("negative"), listener);
		}
		if (arguments.getString("neutral") != null) {
			builder.setNeutralButton(arguments.getString("neutral"), listener);
		}
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(arguments.getBoolean("closeable"));
		return dialog;
	}

	/**
	 * @return the listener fragment tagged mDialogTagForListener in the given manager or below, or null.
	 */
	private ConfirmMessageDialogFragmentListener findListener(FragmentManager fragmentManager) {
		String tag = getArguments().getString("listenerTag");
		// The search is depth-first: each fragment is checked, then its child fragments before its
		// next sibling, and the first match wins. A null listener tag matches nothing.
		for (Fragment fragment : fragmentManager.getFragments()) {
			if (fragment instanceof ConfirmMessageDialogFragmentListener && tag != null && tag.equals(fragment.getTag())) {
				return (ConfirmMessageDialogFragmentListener) fragment;
			}
			// Child managers are searched only for fragments that are non-null and added.
			ConfirmMessageDialogFragmentListener listener = fragment != null && fragment.isAdded() ? findListener(fragment.getChildFragmentManager()) : null;
			if (listener != null) {
				return listener;
			}
		}
		return null;
	}
}
