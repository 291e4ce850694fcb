/*
 * Writes a string-keyed map of parcelables as an entry count followed by key and value pairs. The
 * Parcel constructor reads that same sequence back into a new HashMap. The map passed to the
 * public constructor is kept as it is, and getDataMap returns that same map.
 */
package de.velnerex.crm.util.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries a map of parcelables through a Parcel. Each value is written with its class name, so
 * subclasses of the value type come back as themselves.
 */
public class MapParcelable<T extends Parcelable> implements Parcelable
{
	private Map<String, T>	mDataMap;

	public static final Creator<MapParcelable>	CREATOR	= new Creator<MapParcelable>()
	{

		@Override
		public MapParcelable createFromParcel(Parcel source)
		{
			return new MapParcelable(source);
		}

		@Override
		public MapParcelable[] newArray(int size)
		{
			return new MapParcelable[size];
		}
	};

	public MapParcelable(final Map<String, T> pDataMap)
	{
		mDataMap = pDataMap;
	}

	protected MapParcelable(Parcel in)
	{
		int size = in.readInt();
		mDataMap = new HashMap<String, T>();
		for (int i = 0; i < size; i++)
		{
			String key = in.readString();
			// Values are loaded with this class's class loader. Keys and values must be read in
			// exactly the order writeToParcel wrote them, or every later entry is misread.
			T value = in.readParcelable(MapParcelable.class.getClassLoader());
			mDataMap.put(key, value);
		}
	}

	public Map<String, T> getDataMap()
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
		// The map must be non-null here; an empty map writes only the count 0.
		dest.writeInt(mDataMap.size());
		for (Map.Entry<String, T> entry : mDataMap.entrySet())
		{
			dest.writeString(entry.getKey());
			dest.writeParcelable(entry.getValue(), flags);
		}
	}
}
