/*
 * Parcels a string-to-string map of entity icons. A presence byte comes first, so a null map is
 * written as a lone 0 and read back as null. Otherwise the map follows inside a MapString wrapper,
 * which the reader unwraps with getDataMap.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.parcelable.MapString;

import java.util.Map;

public class EntityIconsParcelable implements Parcelable 
{
    public Map<String, String> icons;
    
	public static final Creator<EntityIconsParcelable> CREATOR = new Creator<EntityIconsParcelable>()
	{

		@Override
		public EntityIconsParcelable createFromParcel(Parcel source)
		{
			return new EntityIconsParcelable(source);
		}

		@Override
		public EntityIconsParcelable[] newArray(int size)
		{
			return new EntityIconsParcelable[size];
		}
	};
	
	public EntityIconsParcelable()
	{
		super();
	}
	
	private EntityIconsParcelable(Parcel in)
	{
		boolean hasData = in.readByte() == 1;
		// The cast relies on the parcelable that follows a 1 byte being a MapString, which is what
		// writeToParcel puts there.
		this.icons = hasData ? ((MapString)in.readParcelable(EntityIconsParcelable.class.getClassLoader())).getDataMap() : null;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeByte((byte)(this.icons != null ? 1 : 0));
		if (this.icons != null)
		{
			dest.writeParcelable(new MapString(this.icons), flags);
		}
	}   
}
