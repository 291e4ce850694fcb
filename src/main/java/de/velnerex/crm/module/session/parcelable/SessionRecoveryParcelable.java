/*
 * Moves a session recovery through a Parcel: the new session first, then the typed list of
 * workspaces. The Parcel constructor reads in the same order writeToParcel writes, so changing one
 * order without the other misreads the data.
 */
package de.velnerex.crm.module.session.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.session.parcelable.metadata.SessionParcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A session recovery. The request lists the workspaces of the old session; the answer carries the
 * new session and each workspace with its new id.
 */
public class SessionRecoveryParcelable implements Parcelable
{
	public SessionParcelable newSession;
	/**
	 * In a request, each entry holds a workspace's old metadata; in the answer, each entry also
	 * holds its new id.
	 */
	public List<WorkSpaceRecoveryParcelable> workSpacesToRecover;
	
	public static final Creator<SessionRecoveryParcelable> CREATOR = new Creator<SessionRecoveryParcelable>()
	{

		@Override
		public SessionRecoveryParcelable createFromParcel(Parcel source)
		{
			return new SessionRecoveryParcelable(source);
		}

		@Override
		public SessionRecoveryParcelable[] newArray(int size)
		{
			return new SessionRecoveryParcelable[size];
		}
	};
	
	public SessionRecoveryParcelable()
	{
		super();
	}
	
	/**
	 * A request built here carries only the old workspaces, and newSession stays null.
	 */
	public SessionRecoveryParcelable(ArrayList<WorkSpaceRecoveryParcelable> workSpacesToRecover)
	{
		this.workSpacesToRecover = workSpacesToRecover;
	}
	
	private SessionRecoveryParcelable(Parcel in)
	{
		this.newSession = in.readParcelable(SessionRecoveryParcelable.class.getClassLoader());
		// Reads the list written by writeTypedList through the element CREATOR; a null list
		// written comes back as null.
		this.workSpacesToRecover = in.createTypedArrayList(WorkSpaceRecoveryParcelable.CREATOR);
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(this.newSession, flags);
		dest.writeTypedList(this.workSpacesToRecover);
	}
}
