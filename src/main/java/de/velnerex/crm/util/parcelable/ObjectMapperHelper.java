package de.velnerex.crm.util.parcelable;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * The app's one Jackson mapper, for JSON from the server and JSON kept in the database and the
 * preferences. Server objects carry more fields than the parcelables, so unknown fields are skipped.
 */
public enum ObjectMapperHelper
{
	INSTANCE;

	public final ObjectMapper	OBJECT_MAPPER	= new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * @return the object read from the given JSON, or null if the JSON is empty or can not be read.
	 */
	public <T> T getMappedParcelable(final String pJson, final Class<T> pClassType)
	{
		if (pJson == null || pJson.isEmpty())
		{
			return null;
		}
		try
		{
			return OBJECT_MAPPER.readValue(pJson, pClassType);
		}
		catch (IOException e)
		{
			Log.e(ObjectMapperHelper.class.getName(), "Error while trying to read " + pClassType.getName() + " from JSON.", e);
			return null;
		}
	}

	/**
	 * @return the JSON of the given object, or null if it can not be written.
	 */
	public String getMappedJson(final Object pObject)
	{
		try
		{
			return OBJECT_MAPPER.writeValueAsString(pObject);
		}
		catch (JsonProcessingException e)
		{
			Log.e(ObjectMapperHelper.class.getName(), "Error while trying to write JSON.", e);
			return null;
		}
	}
}
