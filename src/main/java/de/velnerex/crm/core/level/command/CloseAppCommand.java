package de.velnerex.crm.core.level.command;

import android.content.Intent;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.module.session.LoginActivity;

/**
 * Last step of the exit chain: closes the app. LoginActivity, started with EXIT over the screens
 * above it, finishes at once, and so does the activity the chain runs in.
 */
public class CloseAppCommand extends AbstractCommand
{
	@Override
	protected boolean handleResultInUI()
	{
		mContext.startActivity(new Intent(mContext, LoginActivity.class).putExtra("EXIT", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		mContext.finish();
		return super.handleResultInUI();
	}
}
