/*
 * Starts an activity of the given class during the command's UI step, using the activity given to
 * the constructor as the context. The intent carries no extras, and the step's result is whatever
 * the base class returns.
 */
package de.velnerex.crm.module.view.command;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import de.velnerex.crm.core.command.AbstractCommand;

/**
 * Opens the given activity.
 */
public class OpenActivityCommand<T extends Activity> extends AbstractCommand {

	private final Class<T> mActivityClass;

	public OpenActivityCommand(FragmentActivity activity, Class<T> activityClass) {
		mContext = activity;
		mActivityClass = activityClass;
	}

	@Override
	protected boolean handleResultInUI() {
		mContext.startActivity(new Intent(mContext, mActivityClass));
		return super.handleResultInUI();
	}
}
