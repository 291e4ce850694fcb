/*
 * Routes messages that carry a REST command. On a success message it runs the command's UI result
 * handling and then turns global offline mode off when the command reached the server, or on when
 * it did not. If that handling fails, the same command is re-posted as an error message, which
 * runs the command's error handling. storeMessage returns true for every message.
 */
package de.velnerex.crm.core.command.rest;

import android.os.Message;
import android.support.v4.app.Fragment;

import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.view.handler.PauseHandler;

public class RestPauseHandler extends PauseHandler
{

	public static final int	MSG_SUCCESS	= 1;

	public static final int	MSG_ERROR	= 2;

	@Override
	protected void processMessage(Message pMsg)
	{
		if (pMsg.obj instanceof AbstractRestCommand<?, ?>)
		{
			final AbstractRestCommand<?, ?> cmd = (AbstractRestCommand<?, ?>) pMsg.obj;

			switch (pMsg.what)
			{
				case MSG_SUCCESS:
					if (cmd.handleResultInUI())
					{
						if (cmd.mReachable)
						{
							final Fragment targetFragment = cmd.mRetainedFragment.getTargetFragment();
							// Offline mode is only switched off when the target fragment currently
							// shows it as enabled and the command allows mode changes.
							if (targetFragment instanceof CursorMainFragment
									&& ((CursorMainFragment) targetFragment).mIsOfflineModeEnabled
									&& cmd.shouldChangeOfflineMode())
							{
								DefaultObservable.getInstance().setOfflineEnabled(false);
							}
						}
						else
						{
							// switch to offline mode
							if (cmd.shouldChangeOfflineMode())
							{
								DefaultObservable.getInstance().setOfflineEnabled(true);
							}
						}
					}
					else
					{
						// Re-posting as MSG_ERROR sends the command through handleErrorInUI on a
						// later pass instead of handling the error inline.
						sendMessage(obtainMessage(MSG_ERROR, cmd));
					}
					break;
				case MSG_ERROR:
					cmd.handleErrorInUI();
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected boolean storeMessage(final Message pMsg)
	{
		return true;
	}
}
