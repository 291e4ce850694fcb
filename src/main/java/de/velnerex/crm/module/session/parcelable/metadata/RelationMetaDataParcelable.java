/*
 * Carries relation metadata through a Parcel as five strings followed by one byte for the flag.
 * The Parcel constructor reads them in exactly the order writeToParcel writes them, so adding a
 * field means changing both methods in the same place of the sequence. Any of the strings may be
 * null.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A relation between two entities: the entity it belongs to, its name, the master and slave
 * entities, its display name, and whether it is hidden in dependent views.
 */
public class RelationMetaDataParcelable implements Parcelable
{
	public String entity;
	public String relation;
	public String master;
	public String slave;
	public String displayName;
	public boolean hiddenInSubView;
	
	public static final Creator<RelationMetaDataParcelable> CREATOR = new Creator<RelationMetaDataParcelable>()
	{

		@Override
		public RelationMetaDataParcelable createFromParcel(Parcel source)
		{
			return new RelationMetaDataParcelable(source);
		}

		@Override
		public RelationMetaDataParcelable[] newArray(int size)
		{
			return new RelationMetaDataParcelable[size];
		}
	};
	
	public RelationMetaDataParcelable()
	{
		super();
	}
	
	private RelationMetaDataParcelable(Parcel in)
	{
		this.entity = in.readString();
		this.relation = in.readString();
		this.master = in.readString();
		this.slave = in.readString();
		this.displayName = in.readString();
		// Only the byte 1 reads as true; any other value reads as false.
		this.hiddenInSubView = in.readByte() == 1;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.entity);
		dest.writeString(this.relation);
		dest.writeString(this.master);
		dest.writeString(this.slave);
		dest.writeString(this.displayName);
		// The boolean travels as a single byte, 1 for true and 0 for false, which is what the
		// constructor above expects.
		dest.writeByte((byte)(this.hiddenInSubView ? 1 : 0));
	}
}
