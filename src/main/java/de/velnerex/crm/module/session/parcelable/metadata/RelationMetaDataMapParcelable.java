/*
 * Parcels a map from string keys to lists of relation metadata. A presence byte is written first,
 * so a null map goes out as a single 0 and comes back null. A non-null map, even an empty one, is
 * followed by a MapParcelableArray wrapper that the reader unwraps with getDataMap.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.parcelable.MapParcelableArray;

import java.util.List;
import java.util.Map;

public class RelationMetaDataMapParcelable implements Parcelable
{
	public Map<String,List<RelationMetaDataParcelable>> metaData;
	
	public static final Creator<RelationMetaDataMapParcelable> CREATOR = new Creator<RelationMetaDataMapParcelable>()
	{

		@Override
		public RelationMetaDataMapParcelable createFromParcel(Parcel source)
		{
			return new RelationMetaDataMapParcelable(source);
		}

		@Override
		public RelationMetaDataMapParcelable[] newArray(int size)
		{
			return new RelationMetaDataMapParcelable[size];
		}
	};
	
	public RelationMetaDataMapParcelable()
	{
		super();
	}
	
	private RelationMetaDataMapParcelable(Parcel in)
	{
		boolean hasData = in.readByte() == 1;
		// The cast is unchecked. It holds only because writeToParcel puts this wrapper type right
		// after a 1 byte.
		this.metaData = hasData ? ((MapParcelableArray<RelationMetaDataParcelable>)in.readParcelable(RelationMetaDataMapParcelable.class.getClassLoader())).getDataMap() : null;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeByte((byte)(this.metaData != null ? 1 : 0));
		if (this.metaData != null)
		{
			dest.writeParcelable(new MapParcelableArray<RelationMetaDataParcelable>(this.metaData), flags);
		}
	}
}
