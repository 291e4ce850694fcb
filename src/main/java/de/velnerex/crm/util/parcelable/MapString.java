/*
 * Writes a string map as its size followed by alternating keys and values, and the Parcel
 * constructor reads them back into a new HashMap. Null keys and values come back as null, because
 * writeString and readString both carry null.
 */
package de.velnerex.crm.util.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries a map of strings through a Parcel.
 */
public class MapString implements Parcelable
{
	private Map<String, String>	mDataMap;

	public static final Creator<MapString>	CREATOR	= new Creator<MapString>()
	{

		@Override
		public MapString createFromParcel(Parcel source)
		{
			return new MapString(source);
		}

		@Override
		public MapString[] newArray(int size)
		{
			return new MapString[size];
		}
	};

	public MapString(final Map<String, String> pDataMap)
	{
		mDataMap = pDataMap;
	}

	protected MapString(Parcel in)
	{
		int size = in.readInt();
		mDataMap = new HashMap<String, String>();
		for (int i = 0; i < size; i++)
		{
			String key = in.readString();
			// The key is read before the value, the same order writeToParcel uses.
			mDataMap.put(key, in.readString());
		}
	}

	public Map<String, String> getDataMap()
	{
		return mDataMap;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// For example, the map {"k": "v"} is written as 1, "k", "v"; the size tells the reader
		// when to stop.
		dest.writeInt(mDataMap.size());
		for (Map.Entry<String, String> entry : mDataMap.entrySet())
		{
			dest.writeString(entry.getKey());
			dest.writeString(entry.getValue());
		}
	}
}
