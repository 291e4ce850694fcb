package de.velnerex.crm.util.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries a map of JSON values (strings, numbers, booleans, lists and maps of these) through a
 * Parcel. A null map is written as an empty one, so reading never gives null.
 */
public class MapStringObjectParcelable implements Parcelable
{
	private Map<String, Object>	mDataMap;

	public static final Creator<MapStringObjectParcelable>	CREATOR	= new Creator<MapStringObjectParcelable>()
	{

		@Override
		public MapStringObjectParcelable createFromParcel(Parcel source)
		{
			return new MapStringObjectParcelable(source);
		}

		@Override
		public MapStringObjectParcelable[] newArray(int size)
		{
			return new MapStringObjectParcelable[size];
		}
	};

	public MapStringObjectParcelable(final Map<String, Object> pDataMap)
	{
		mDataMap = pDataMap != null ? pDataMap : new HashMap<String, Object>();
	}

	protected MapStringObjectParcelable(Parcel in)
	{
		mDataMap = new HashMap<String, Object>();
		in.readMap(mDataMap, MapStringObjectParcelable.class.getClassLoader());
	}

	public Map<String, Object> getDataMap()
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
		dest.writeMap(mDataMap);
	}
}
