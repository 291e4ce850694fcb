package de.velnerex.crm.module.session.parcelable.mask;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One column of a mask group: its title, its width as a fraction of the group, its position when
 * columns are stacked on a phone (-1 for none), and its fields.
 */
public class AppMaskColumnParcelable implements Parcelable
{
	public String title;
	public float width;
	public int verticalPos = -1;
	public ArrayList<AppMaskFieldParcelable> fields;
	
	public static final Creator<AppMaskColumnParcelable> CREATOR = new Creator<AppMaskColumnParcelable>()
	{

		@Override
		public AppMaskColumnParcelable createFromParcel(Parcel source)
		{
			return new AppMaskColumnParcelable(source);
		}

		@Override
		public AppMaskColumnParcelable[] newArray(int size)
		{
			return new AppMaskColumnParcelable[size];
		}
	};
	
	public AppMaskColumnParcelable()
	{
		super();
	}
	
	private AppMaskColumnParcelable(Parcel in)
	{
		this.title = in.readString();
		this.width = in.readFloat();
		this.verticalPos = in.readInt();
		this.fields = in.createTypedArrayList(AppMaskFieldParcelable.CREATOR);
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.title);
		dest.writeFloat(this.width);
		dest.writeInt(this.verticalPos);
		dest.writeTypedList(this.fields);
	}
}
