package de.velnerex.crm.core.command.rest;

/**
 * The HTTP methods of the REST calls; the names are sent as they are.
 */
public enum RestHttpRequestMethod
{
	GET, POST, DELETE
}
