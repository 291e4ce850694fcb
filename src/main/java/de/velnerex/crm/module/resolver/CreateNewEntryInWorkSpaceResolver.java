/*
 * Describes a workspace that is loaded by creating a new entry. It parcels the inherited resolver
 * state, then the write parameter, then the index. getWorkSpaceCommand combines these with the
 * inherited fragment tag into a CreateNewEntryCommand.
 */
package de.velnerex.crm.module.resolver;

import android.os.Parcel;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.module.entity.command.CreateNewEntryCommand;
import de.velnerex.crm.module.search.parcelable.WorkSpaceWriteParameterParcelable;

/**
 * Resolves a workspace holding a new entry at mIndexOfNewEntry: the entry the server (or, offline, the device)
 * creates with the write parameter's entity and workspace.
 */
public class CreateNewEntryInWorkSpaceResolver extends WorkSpaceResolverParcelable {

    /**
     * Parceled as a nested parcelable after the superclass fields, so a null value comes back as
     * null.
     */
    public WorkSpaceWriteParameterParcelable mWorkSpaceWriteParam;

    public int mIndexOfNewEntry;

    public CreateNewEntryInWorkSpaceResolver() {
        super();
    }

    protected CreateNewEntryInWorkSpaceResolver(Parcel in) {
        super(in);
        mWorkSpaceWriteParam = in.readParcelable(CreateNewEntryInWorkSpaceResolver.class.getClassLoader());
        // Reads must follow the write order of writeToParcel: superclass fields first, then the
        // write parameter, then the index.
        mIndexOfNewEntry = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(mWorkSpaceWriteParam, flags);
        out.writeInt(mIndexOfNewEntry);
    }

    @Override
    public AbstractCommand getWorkSpaceCommand() {
        // mFragmentTag is inherited, and the list fragments set it on the resolver right before
        // calling this, so the command is tied to their level.
        return new CreateNewEntryCommand(mWorkSpaceWriteParam, mIndexOfNewEntry, mFragmentTag);
    }

    public static final Creator<CreateNewEntryInWorkSpaceResolver> CREATOR = new Creator<CreateNewEntryInWorkSpaceResolver>() {
        @Override
        public CreateNewEntryInWorkSpaceResolver createFromParcel(Parcel source) {
            return new CreateNewEntryInWorkSpaceResolver(source);
        }

        @Override
        public CreateNewEntryInWorkSpaceResolver[] newArray(int size) {
            return new CreateNewEntryInWorkSpaceResolver[size];
        }
    };
}
