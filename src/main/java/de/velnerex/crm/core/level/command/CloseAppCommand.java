package de.velnerex.crm.core.level.command;

import de.velnerex.crm.core.command.AbstractCommand;

/**
 * Last step of the exit chain: finishes the activity the chain runs in.
 */
public class CloseAppCommand extends AbstractCommand
{
	@Override
	protected boolean handleResultInUI()
	{
		mContext.finish();
		return super.handleResultInUI();
	}
}
