/*
 * Parcels a session as three strings in a fixed order: the token, the short name and the locale.
 * The same order is used both ways, and any of the strings may be null.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A session: the token used for every later call, the user's short name and the locale.
 */
public class SessionParcelable implements Parcelable
{
	public String sessionToken;
	public String shortCut;
	public String locale;
	
	public static final Creator<SessionParcelable> CREATOR = new Creator<SessionParcelable>()
	{

		@Override
		public SessionParcelable createFromParcel(Parcel source)
		{
			return new SessionParcelable(source);
		}

		@Override
		public SessionParcelable[] newArray(int size)
		{
			return new SessionParcelable[size];
		}
	};
	
	public SessionParcelable()
	{
		super();
	}
	
	private SessionParcelable(Parcel in)
	{
		// The read order must match writeToParcel; swapping two lines would put the token in the
		// wrong field.
		this.sessionToken = in.readString();
		this.shortCut = in.readString();
		this.locale = in.readString();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.sessionToken);
		dest.writeString(this.shortCut);
		dest.writeString(this.locale);
	}
}
