/*
 * Describes a workspace made of given records of one entity, named by their pks. Online, the
 * command from getWorkSpaceCommand posts the entity and the pk list to workspace/v1/search.
 * Offline, it builds the workspace itself from the record each pk resolves to on the device,
 * skipping pks that resolve to nothing. The entity and pks are parceled after the inherited
 * resolver state.
 */
package de.velnerex.crm.module.resolver;

import android.os.Parcel;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.module.search.command.AbstractWorkSpaceCommand;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceMetaDataParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

import java.util.ArrayList;

/**
 * Resolves the workspace of given records of an entity (e.g. the ones the server asks the app to open). Offline the
 * records stored on the device are shown.
 */
public class SingleEntryWorkSpaceResolverParcelable extends WorkSpaceResolverParcelable {

    public String mEntity;

    public ArrayList<String> mPks;

    public SingleEntryWorkSpaceResolverParcelable() {
        super();
    }

    protected SingleEntryWorkSpaceResolverParcelable(Parcel in) {
        super(in);
        mEntity = in.readString();
        // createStringArrayList mirrors writeStringList, so a null list that was written reads
        // back as null.
        mPks = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mEntity);
        out.writeStringList(mPks);
    }

    @Override
    public AbstractCommand getWorkSpaceCommand() {
        return new AbstractWorkSpaceCommand("workspace/v1/search", RestHttpRequestMethod.POST, WorkSpaceParcelable.class,
                mFragmentTag, false, mEntity) {
            {
                mQueryParams.put("entity", mEntity);
                // The whole list goes in as one parameter value. The initializer runs when the
                // command is built, so mEntity and mPks must be set before getWorkSpaceCommand is
                // called.
                mQueryParams.put("pks", mPks);
            }

            @Override
            public boolean executeOfflineRequest() {
                WorkSpaceParcelable workSpace = new WorkSpaceParcelable();
                workSpace.metaData = new WorkSpaceMetaDataParcelable(mEntity);
                workSpace.elements = new ArrayList<>();
                for (String pk : mPks) {
                    // A pk with no stored record is left out, so the offline workspace can hold
                    // fewer rows than mPks, or none at all.
                    AttributeContainerParcelable entry = AttributeContainerLogicController.resolveAttributeContainer(pk, null);
                    if (entry != null) {
                        workSpace.elements.add(entry);
                    }
                }
                mResultParcelable = workSpace;
                // mResultParcelable is filled before the superclass call, whose return value
                // becomes this method's result.
                return super.executeOfflineRequest();
            }
        };
    }

    public static final Creator<SingleEntryWorkSpaceResolverParcelable> CREATOR = new Creator<SingleEntryWorkSpaceResolverParcelable>() {
        @Override
        public SingleEntryWorkSpaceResolverParcelable createFromParcel(Parcel source) {
            return new SingleEntryWorkSpaceResolverParcelable(source);
        }

        @Override
        public SingleEntryWorkSpaceResolverParcelable[] newArray(int size) {
            return new SingleEntryWorkSpaceResolverParcelable[size];
        }
    };
}
