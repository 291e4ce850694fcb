package de.velnerex.crm.core.command.rest;

import android.os.Parcelable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.util.Log;

import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.module.view.handler.PauseHandler;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Executes the REST call of an {@link AbstractRestCommand} on its worker thread, or its offline request when the
 * server is not to be asked, and hands the result to the {@link RestPauseHandler} of the command's
 * {@link RetainedFragment}.
 */
public class CommandRestTask<P extends Parcelable, S>
{
	private AbstractRestCommand<P, S>	mCommand;

	public CommandRestTask(final AbstractRestCommand<P, S> pCommand)
	{
		mCommand = pCommand;
	}

	/**
	 * @return true if the call (or the offline request) succeeded; the parsed result is then in the command and written
	 *         to its offline storage.
	 */
	@WorkerThread
	public boolean doBackgroundStuff()
	{
		if (!mCommand.mReachable || mCommand.forceOfflineRequest())
		{
			return mCommand.executeOfflineRequest();
		}
		try
		{
			mCommand.executeRestRequest();
		}
		catch (SocketTimeoutException e)
		{
			mCommand.mResponseCode = RestStatus.TIMED_OUT.getStatusCode();
		}
		catch (SSLException e)
		{
			mCommand.mResponseCode = RestStatus.CERTIFICATE_FAILURE.getStatusCode();
		}
		catch (UnknownHostException | ConnectException | MalformedURLException e)
		{
			mCommand.mResponseCode = RestStatus.INVALID_CONNECTION_SETTINGS.getStatusCode();
		}
		catch (IOException e)
		{
			Log.e(CommandRestTask.class.getName(), "Error while executing the REST call.", e);
		}
		if (!mCommand.isResponseOk())
		{
			return false;
		}
		mCommand.resolveParcelable(mCommand.mResponse);
		mCommand.writeToOfflineStorage(mCommand.mResponse);
		return true;
	}

	/**
	 * Hands the command to the handler of its retained fragment, which shows its result or its error now, or once the
	 * screen is resumed.
	 */
	@UiThread
	public void doUIStuff(final boolean pSuccess)
	{
		final RetainedFragment retainedFragment = mCommand.mRetainedFragment;
		if (retainedFragment.getPauseHandler() == null)
		{
			retainedFragment.setPauseHandler(new RestPauseHandler());
		}
		final PauseHandler handler = retainedFragment.getPauseHandler();
		handler.dispatchMessage(handler.obtainMessage(pSuccess ? RestPauseHandler.MSG_SUCCESS : RestPauseHandler.MSG_ERROR, mCommand));
	}

	public void dispose()
	{
		mCommand = null;
	}
}
