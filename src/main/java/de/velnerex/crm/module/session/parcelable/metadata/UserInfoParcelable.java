/*
 * Parcels the user information as one string, the full user name. LoadUserInformationCommand uses
 * this type as its result.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Information about the logged-in user.
 */
public class UserInfoParcelable implements Parcelable
{
	public String fullUserName;
	
	public static final Creator<UserInfoParcelable> CREATOR = new Creator<UserInfoParcelable>()
	{

		@Override
		public UserInfoParcelable createFromParcel(Parcel source)
		{
			return new UserInfoParcelable(source);
		}

		@Override
		public UserInfoParcelable[] newArray(int size)
		{
			return new UserInfoParcelable[size];
		}
	};
	
	public UserInfoParcelable()
	{
		super();
	}
	
	private UserInfoParcelable(Parcel in)
	{
		// A null name written by writeToParcel comes back as null.
		this.fullUserName = in.readString();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.fullUserName);
	}
}
