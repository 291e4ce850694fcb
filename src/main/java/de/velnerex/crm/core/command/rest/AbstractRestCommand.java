package de.velnerex.crm.core.command.rest;

import android.content.Context;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.session.command.LogoutCommand;
import de.velnerex.crm.module.session.command.RecoverSessionCommand;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.module.settings.GlobalSettingsActivity;
import de.velnerex.crm.module.view.ProgressIndicatorObserver;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.ConnectionSettings;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;
import de.velnerex.crm.util.vo.DialogConfigurationVO;
import de.velnerex.crm.util.vo.OfflineErrorVO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public abstract class AbstractRestCommand<P extends Parcelable, S> extends AbstractCommand
{
	/**
	 * Base url path of the service called
	 */
	private String								mUrlPath;

	/**
	 * The payload sent to the called webservice
	 */
	protected Object							mPayload;

	protected Map<String, Object>				mQueryParams;

	protected Map<String, Map<String, String>>	mMatrixParams;

	protected List<String>						mPathParams;

	/**
	 * Flag: whether to presented credentials should be used during webservice call or session token.
	 */
	private boolean								mUseCredentials;

	/**
	 * The http request method (e.g. PUT or GET)
	 */
	private RestHttpRequestMethod				mRequestMethod;

	/**
	 * Contains the response object
	 */
	public S									mResponse;

	/**
	 * Contains the result object (parsed response)
	 */
	public P									mResultParcelable;

	/**
	 * Contains the parameter class type for resolving the result parcelable
	 */
	public Class<P>								mParameterClassType;

	/**
	 * Contains the http response code.
	 */
	public int									mResponseCode	= -1;

	protected boolean							mIsOfflineRequest;

	protected OfflineErrorVO					mOfflineErrorVO;

	protected CommandRestTask<P, S>				mRestCall;

	public AbstractRestCommand(final String pUrlPath, final RestHttpRequestMethod pRequestMethod,
			final Class<P> pParameterClassType, final String pIdentifier)
	{
		mFragmentTag = pIdentifier;
		mUrlPath = pUrlPath;
		mRequestMethod = pRequestMethod;
		mUseCredentials = false;
		mParameterClassType = pParameterClassType;
		mQueryParams = new HashMap<String, Object>();
		mMatrixParams = new HashMap<String, Map<String, String>>();
		mPathParams = new ArrayList<String>();
		mRestCall = new CommandRestTask<P, S>(this);
	}

	/**
	 * @return true if the current command was executed correctly. Otherwise return false.
	 */
	public boolean isResponseOk()
	{
		return mResponseCode == RestStatus.RESPONSE_OK.getStatusCode() || mIsOfflineRequest;
	}

	/**
	 * Creates the result parcelable from the given JSON response string by using the parameter class type
	 */
	protected void resolveParcelable(final S pResponse)
	{
		if (pResponse instanceof String && !pResponse.equals(""))
		{
			mResultParcelable = ObjectMapperHelper.INSTANCE.getMappedParcelable((String) pResponse, mParameterClassType);
		}
	}

	@Override
	protected boolean runCommandCall()
	{
		super.runCommandCall();

		mContext.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (shouldShowProgressIndicator())
				{
					handleProgressIndicator(true);
				}
			}
		});
		final boolean restSuccess = mRestCall.doBackgroundStuff();

		if (shouldRecoverSession())
		{
			RecoverSessionCommand recoverSessionCmd = new RecoverSessionCommand(true, false)
			{
				@Override
				public void run()
				{
					boolean success = runCommandCall();

					if (success && !(AbstractRestCommand.this instanceof RecoverSessionCommand))
					{
						AbstractRestCommand.this.runCommandCall();
					}

					handleResultCommandCall(success);
				}
			};
			recoverSessionCmd.mRetainedFragment = mRetainedFragment;
			recoverSessionCmd.mContext = mContext;
			recoverSessionCmd.run();
			return isResponseOk();
		}
		else if (!restSuccess)
		{
			nextCommand = null;
		}

		return restSuccess;
	}

	/**
	 * @return true if the session was rejected and has to be recovered before the call is repeated.
	 */
	private boolean shouldRecoverSession()
	{
		return mResponseCode == RestStatus.AUTH_FAILED.getStatusCode() && !isUseCredentials() && !(this instanceof LogoutCommand);
	}

	@Override
	protected void handleResultCommandCall(final boolean isCallSuccessful)
	{
		mContext.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mRestCall.doUIStuff(isCallSuccessful);
				mRestCall.dispose();
				mRestCall = null;
			}
		});
		if (!isCallSuccessful)
		{
			nextCommand = null;
		}
	}

	@Override
	@UiThread
	protected boolean handleResultInUI()
	{
		if (shouldShowProgressIndicator())
		{
			handleProgressIndicator(false);
		}

		return super.handleResultInUI();
	}

	protected void handleProgressIndicator(final boolean showProgress)
	{
		ProgressIndicatorObserver.getInstance().showProgressIndicator(showProgress, mFragmentTag);
	}

	/**
	 * @return true, if also the progressIndicator has to be shown within the UI. Otherwise false.
	 */
	protected boolean shouldShowProgressIndicator()
	{
		return mReachable;
	}

	@UiThread
	public void handleErrorInUI()
	{
		if (shouldShowProgressIndicator())
		{
			handleProgressIndicator(false);
		}

		nextCommand = null;

		if (mRetainedFragment != null && mRetainedFragment.getCommandLogicController() != null)
		{
			mRetainedFragment.getCommandLogicController().disposeCommandChain(getCommandChain());
		}

		final FragmentActivity activity = mRetainedFragment.getTargetFragment().getActivity();

		if (!shouldRecoverSession() && activity != null && mResponseCode != RestStatus.RESPONSE_OK.getStatusCode())
		{
			DialogConfigurationVO data = new DialogConfigurationVO();
			data.mIsCloseable = true;
			data.mDialogTagForListener = mFragmentTag;
			data.mDialogCallerId = DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT;

			if (mOfflineErrorVO != null)
			{
				data.mTitle = mOfflineErrorVO.mOfflineErrorTitle;
				data.mMessage = mOfflineErrorVO.mOfflineErrorMessage;
				data.mPositiveButtonText = activity.getString(R.string.ok);
			}

			else
			{
				data.mTitle = activity.getString(R.string.error_title);
				data.mPositiveButtonText = activity.getString(R.string.ok);
				int resId = 0;
				if (!isResponseOk())
				{
					resId = activity.getResources().getIdentifier("error_http_" + mResponseCode, "string",
							activity.getPackageName());
				}
				data.mMessage = resId != 0 ? activity.getString(resId) : (String) mResponse;
			}

			ConfirmMessageDialogFragment.newInstance(data).show(
					mRetainedFragment.getTargetFragment().getFragmentManager(),
					mOfflineErrorVO != null ? "OFFLINE_FAILURE" : getCallerId(mResponseCode));
		}
	}

	/**
	 * Builds the caller ID depending on the given response code.
	 * 
	 * @param pResponseCode
	 * @return "CERTIFICATE_FAILURE" if the response code is RestStatus.CERTIFICATE_FAILURE. <br />
	 *         "REST_TIMED_OUT" if the response code is RestStatus.TIMED_OUT. <br />
	 *         "HTTP_ERROR" otherwise.
	 */
	private String getCallerId(final int pResponseCode)
	{
		if (pResponseCode == RestStatus.CERTIFICATE_FAILURE.getStatusCode())
		{
			return "CERTIFICATE_FAILURE";
		}

		if (pResponseCode == RestStatus.TIMED_OUT.getStatusCode())
		{
			return "REST_TIMED_OUT";
		}

		return "HTTP_ERROR";
	}

	/**
	 * @return the password that is Stored in SharedPreferences for login
	 */
	protected String getPassword()
	{
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString("Password", "");
	}

	/**
	 * @return the username that is created by combining the domain and the login name for logging in
	 */
	protected String getUsername()
	{
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString("EnteredUsername", "");
	}

	/**
	 * Returns the sessionToken from the SharedPreferences
	 */
	protected String getSessionToken(final Context pContext)
	{
		return PreferenceManager.getDefaultSharedPreferences(pContext).getString("sessionToken", "");
	}

	/**
	 * Tries to execute a REST call (see {@link AbstractRestCommand}).
	 * 
	 * @throws IOException
	 *             thrown if connection can not be established.
	 */
	@WorkerThread
	protected void executeRestRequest() throws IOException
	{
		final String httpsRestUrl = getHttpsRestUrl();
		HttpsURLConnection connection = null;
		try
		{
			final URL url = new URL(httpsRestUrl);
			
			connection = (HttpsURLConnection) url.openConnection();
			
			connection.setRequestMethod(mRequestMethod.name());
			connection.setConnectTimeout(60 * 1000);
			connection.setReadTimeout(60 * 1000);
			boolean hasPayload = mPayload != null;
			connection.setDoOutput(hasPayload || mRequestMethod.name().equals(RestHttpRequestMethod.DELETE.name()));
			connection.setDoInput(true);

			setRestRequestHeaderFields(connection);

			if (hasPayload)
			{
				try
				{
					connection.getOutputStream().write(ObjectMapperHelper.INSTANCE.getMappedJson(mPayload).getBytes());
				}
				catch (IOException e)
				{
					Log.e(this.getClass().getName(), "Error while trying to call webservice " + resolveRestUrlPath() + "]");
				}
			}

			try
			{
				connection.connect();
				mResponseCode = connection.getResponseCode();
				mResponse = handleResponse(connection);
			}
			catch (IOException e)
			{
				if (Utilities.isReachable(mRetainedFragment.getTargetFragment().getActivity()))
				{
					throw e;
				}
				else
				{
					mResponse = (S) "";
				}
			}
		}
		finally
		{
			Log.d(this.getClass().getName(), "[Executed RestService]: " + httpsRestUrl);
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}

	protected S handleResponse(final HttpURLConnection pConnection) throws IOException
	{
		InputStream is = isResponseOk() ? pConnection.getInputStream() : pConnection.getErrorStream();

		final S result = convertStreamToString(pConnection, is);
		is.close();

		return result;
	}

	private String resolveRestUrlPath()
	{
		String urlPath = mUrlPath;
		try
		{
			urlPath += this.resolvePathParams() + this.resolveMatrixPathParams() + this.resolveQueryPathParams();
		}
		catch (UnsupportedEncodingException e)
		{
			Log.e(this.getClass().getName(), "Error while trying to create params for [" + mUrlPath + "]", e);
		}
		return urlPath;
	}

	/**
	 * Resolves all query path params.
	 * 
	 * @return a String containing all query path params beginning with '?', e.g. ?key1=value1&key2=value2 .
	 * @throws UnsupportedEncodingException
	 */
	@NonNull
	private String resolveQueryPathParams() throws UnsupportedEncodingException
	{
		String urlPath = "";
		if (mQueryParams != null && !mQueryParams.isEmpty())
		{
			urlPath = urlPath + "?";
			for (Map.Entry<String, Object> entry : mQueryParams.entrySet())
			{
				if (entry.getValue() instanceof ArrayList<?>)
				{
					for (@SuppressWarnings("unchecked")
					final String value : (ArrayList<String>) entry.getValue())
					{
						urlPath = getParamString(urlPath, entry, value);
					}
				}
				else
				{
					urlPath = getParamString(urlPath, entry, (String) entry.getValue());
				}
			}
		}
		return urlPath;
	}

	/**
	 * Creates a String containing a key-value pair.
	 * 
	 * @param pQueryPathParams
	 *            the query path params already set.
	 * @param pEntry
	 *            the Map entry containing the query path param key.
	 * @param pValue
	 *            the query path param value.
	 * @return a String containing a key-value pair.
	 * @throws UnsupportedEncodingException
	 */
	@NonNull
	private String getParamString(final String pQueryPathParams, final Map.Entry<String, Object> pEntry, final String pValue)
			throws UnsupportedEncodingException
	{
		final String encodedParam = pEntry.getKey() + "=" + URLEncoder.encode(pValue, "UTF-8").replace("+", "%20");
		String urlPath = pQueryPathParams;
		if (urlPath.length() > 1)
		{
			urlPath = urlPath + "&" + encodedParam;
		}
		else
		{
			urlPath = urlPath + encodedParam;
		}
		return urlPath;
	}

	@NonNull
	private String resolveMatrixPathParams() throws UnsupportedEncodingException
	{
		StringBuilder urlPath = new StringBuilder();

		if (mMatrixParams != null && !mMatrixParams.isEmpty())
		{
			for (Map.Entry<String, Map<String, String>> entry : mMatrixParams.entrySet())
			{
				StringBuilder path = new StringBuilder("/" + entry.getKey());
				for (Map.Entry<String, String> subEntry : entry.getValue().entrySet())
				{
					path.append(";");
					path.append(subEntry.getKey());
					path.append("=");
					path.append(URLEncoder.encode(subEntry.getValue(), "UTF-8").replace("+", "%20"));
				}
				urlPath.append(path);
			}
		}

		return urlPath.toString();
	}

	/**
	 * Resolves all path params (each prefixed by a '/').
	 * 
	 * @return the encoded path params, or an empty String if none are set.
	 * @throws UnsupportedEncodingException
	 */
	private String resolvePathParams() throws UnsupportedEncodingException
	{
		StringBuilder urlPath = new StringBuilder();

		if (mPathParams == null)
		{
			return urlPath.toString();
		}

		for (String pathParam : mPathParams)
		{
			urlPath.append("/");
			urlPath.append(URLEncoder.encode(pathParam, "UTF-8").replace("+", "%20"));
		}
		return urlPath.toString();
	}

	/**
	 * Sets the http request header fields on the given HttpURLConnection.
	 * 
	 * @param pConnection
	 *            the https url connection.
	 */
	protected void setRestRequestHeaderFields(final HttpURLConnection pConnection)
	{
		final String token = getSessionToken(mContext);
		// credentials are used if the command was set to useCredentials, otherwise the session token
		final String username = (isUseCredentials() ? getUsername() : token) + ":";
		final String password = (isUseCredentials() ? getPassword() : token);
		final byte[] value = (username + password).getBytes();

		pConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(value, Base64.NO_WRAP));
		pConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		pConnection.setRequestProperty("Accept", "application/json; charset=utf-8");
		pConnection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
		// the server version info from the stored app settings is sent within the user agent
		final String appSettings = PersistenceLogicController.getString(mContext, "AppSettings", "");
		final String versionInfo = !Utilities.isEmpty(appSettings) ? GlobalSettingsActivity
										.getServerVersionInfo(ObjectMapperHelper.INSTANCE.getMappedParcelable(appSettings,
												AppSettingsParcelable.class).versionInfo) : "";
		pConnection.setRequestProperty("User-Agent",
				System.getProperty("http.agent") + " CURSOR-CRM/" + versionInfo + " (App, Android)");
	}

	protected String getHttpsRestUrl()
	{
		return !Utilities.isEmpty(ConnectionSettings.getMobileServerUrl(mContext)) ? ConnectionSettings
				.getMobileServerUrl(mContext) + resolveRestUrlPath() : null;
	}

	protected S convertStreamToString(final HttpURLConnection pConnection, final InputStream pInputStream)
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(pInputStream));
		StringBuilder sb = new StringBuilder();
		String line;

		try
		{
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
		}
		catch (IOException e)
		{
			Log.e(AbstractRestCommand.class.getName(), "Error while trying to convert given InputStream to String.", e);
		}
		finally
		{
			try
			{
				pInputStream.close();
			}
			catch (IOException e)
			{
				Log.e(AbstractRestCommand.class.getName(), "Error while trying to close given InputStream.", e);
			}
		}
		return (S) sb.toString();
	}

	public boolean isUseCredentials()
	{
		return mUseCredentials;
	}

	public void setUseCredentials(boolean pUseCredentials)
	{
		mUseCredentials = pUseCredentials;
	}

	@Override
	public void dispose()
	{
		super.dispose();
		if (mQueryParams != null)
		{
			mQueryParams.clear();
			mQueryParams = null;
		}
		if (mMatrixParams != null)
		{
			mMatrixParams.clear();
			mMatrixParams = null;
		}
		if (mPathParams != null)
		{
			mPathParams.clear();
			mPathParams = null;
		}
	}

	/**
	 * Hook for subclasses to persist the result in the respective offline storage.
	 * 
	 * @param pResult
	 *            the result to be persisted in the respective entity storage.
	 */
	@WorkerThread
	protected void writeToOfflineStorage(final S pResult)
	{}

	/**
	 * @return true
	 */
	@WorkerThread
	public boolean executeOfflineRequest()
	{
		// meant to be overridden by subclass
		return true;
	}

	/**
	 * Whether the offline flag is set regardless of the reachable flag of the application. This method is meant to be overridden
	 * by subclass.
	 */
	protected boolean forceOfflineRequest()
	{
		// meant to be overridden by subclass
		return false;
	}

	
	protected boolean shouldChangeOfflineMode()
	{
		return true;
	}
	
}
