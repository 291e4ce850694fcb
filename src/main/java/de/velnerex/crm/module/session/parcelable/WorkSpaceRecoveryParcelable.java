package de.velnerex.crm.module.session.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.search.parcelable.WorkSpaceMetaDataParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

/**
 * One workspace to recover after a new session: the metadata it had in the old session, and the
 * id the server gives it in the new one.
 */
public class WorkSpaceRecoveryParcelable implements Parcelable
{
	public WorkSpaceMetaDataParcelable oldMetaData;
	public String newId;
	
	public static final Creator<WorkSpaceRecoveryParcelable> CREATOR = new Creator<WorkSpaceRecoveryParcelable>()
	{

		@Override
		public WorkSpaceRecoveryParcelable createFromParcel(Parcel source)
		{
			return new WorkSpaceRecoveryParcelable(source);
		}

		@Override
		public WorkSpaceRecoveryParcelable[] newArray(int size)
		{
			return new WorkSpaceRecoveryParcelable[size];
		}
	};
	
	public WorkSpaceRecoveryParcelable()
	{
		super();
	}
	
	public WorkSpaceRecoveryParcelable(WorkSpaceParcelable workSpace)
	{
		this.oldMetaData = workSpace.metaData;
	}
	
	private WorkSpaceRecoveryParcelable(Parcel in)
	{
		this.oldMetaData = in.readParcelable(WorkSpaceRecoveryParcelable.class.getClassLoader());
		this.newId = in.readString();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(this.oldMetaData, flags);
		dest.writeString(this.newId);
	}
}
