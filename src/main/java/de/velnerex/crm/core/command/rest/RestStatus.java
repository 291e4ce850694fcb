package de.velnerex.crm.core.command.rest;

/**
 * Status codes of a REST call: HTTP codes, and codes above 1000 for failures found by the app itself (each has its
 * error_http_&lt;code&gt; text).
 */
public enum RestStatus
{
	RESPONSE_OK(200),

	AUTH_FAILED(401),

	/**
	 * The server's certificate was refused.
	 */
	CERTIFICATE_FAILURE(1001),

	/**
	 * The server did not answer in time.
	 */
	TIMED_OUT(1002),

	/**
	 * No server is reachable under the configured name and port.
	 */
	INVALID_CONNECTION_SETTINGS(1003);

	private final int	mStatusCode;

	RestStatus(final int pStatusCode)
	{
		mStatusCode = pStatusCode;
	}

	public int getStatusCode()
	{
		return mStatusCode;
	}
}
