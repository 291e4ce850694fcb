/*
 * Shows a non-cancelable horizontal progress bar from 0 to 100 that advances on Integer
 * notifications from the shared DefaultObservable and dismisses itself when full. newInstance
 * stores the title and message as arguments, and onCreateDialog builds the dialog from them.
 * onResume registers the fragment as an observer and onDestroy removes it. Because registration
 * comes after the dialog is built, update finds mDialog set.
 */
package de.velnerex.crm.module.view.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.velnerex.crm.module.entity.field.DefaultObservable;

import java.util.Observable;
import java.util.Observer;

public class ProgressDialogFragment extends DialogFragment implements Observer{

	private ProgressDialog mDialog;
		
	public static ProgressDialogFragment newInstance(String title, String dialogMessage){
		ProgressDialogFragment dialogFragment = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", dialogMessage);
		dialogFragment.setArguments(args);
		return dialogFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		mDialog = new ProgressDialog(getActivity());
		mDialog.setTitle(getArguments().getString("title"));
		mDialog.setMessage(getArguments().getString("message"));
		mDialog.setMax(100);
		mDialog.setProgress(0);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setIndeterminate(false);
		mDialog.setCancelable(false);
		return mDialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Observes from the first resume until destroyed, so increments sent while paused count
		// too; addObserver ignores an observer that is already registered.
		DefaultObservable.getInstance().addObserver(this);
	}

	@Override
	public void onDestroy() {
		DefaultObservable.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	/**
	 * Other payload types are ignored. With increments of 30 the bar reads 30, 60 and 90, and the
	 * fourth increment reaches at least 100, which dismisses the dialog.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof Integer) {
			mDialog.incrementProgressBy((Integer)data);
			if (mDialog.getProgress() >= mDialog.getMax())
				mDialog.dismiss();
		}
	}

}
