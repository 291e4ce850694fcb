/*
 * Carries one field of a mask, made of an attribute name, a type string and a height factor,
 * across Android parcels. The private constructor reads the values in the same order that
 * writeToParcel writes them: two strings, then an int. Changing one side without the other
 * misreads every later value.
 */
package de.velnerex.crm.module.session.parcelable.mask;

import android.os.Parcel;
import android.os.Parcelable;

public class AppMaskFieldParcelable implements Parcelable
{
	public String attributeName;
	public String type;
	public int heightFactor;
	
	
	public static final Creator<AppMaskFieldParcelable> CREATOR = new Creator<AppMaskFieldParcelable>()
	{

		@Override
		public AppMaskFieldParcelable createFromParcel(Parcel source)
		{
			return new AppMaskFieldParcelable(source);
		}

		@Override
		public AppMaskFieldParcelable[] newArray(int size)
		{
			return new AppMaskFieldParcelable[size];
		}
	};
	
	public AppMaskFieldParcelable()
	{
		super();
	}
	
	private AppMaskFieldParcelable(Parcel in)
	{
		this.attributeName = in.readString();
		this.type = in.readString();
		this.heightFactor = in.readInt();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(attributeName);
		dest.writeString(type);
		dest.writeInt(heightFactor);
	}
	
}
