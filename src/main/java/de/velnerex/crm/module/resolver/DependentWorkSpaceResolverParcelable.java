/*
 * Describes the workspace of records reached from a master workspace through one relation. The
 * constructor stores both, and the Parcel round trip writes them after the inherited resolver
 * state. getWorkSpaceCommand hands them, together with the level's fragment tag, to
 * LoadDependentWorkSpaceCommand.
 */
package de.velnerex.crm.module.resolver;

import android.os.Parcel;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.module.entity.command.LoadDependentWorkSpaceCommand;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.RelationMetaDataParcelable;

/**
 * Resolves the workspace of the records related through a relation to the current entry of a master workspace (the
 * record open in a detail level). Offline the stored copy of the relation is shown.
 */
public class DependentWorkSpaceResolverParcelable extends WorkSpaceResolverParcelable {

    public WorkSpaceParcelable mMasterWorkSpace;

    public RelationMetaDataParcelable mRelation;

    /**
     * The superclass constructor registers this resolver with DefaultObservable, so it stays
     * registered until dispose is called.
     */
    public DependentWorkSpaceResolverParcelable(WorkSpaceParcelable masterWorkSpace, RelationMetaDataParcelable relation) {
        super();
        mMasterWorkSpace = masterWorkSpace;
        mRelation = relation;
    }

    /**
     * Same order as writeToParcel: inherited fields, then the master workspace, then the relation.
     * Swapping the two reads would give each field a parcelable of the other type.
     */
    protected DependentWorkSpaceResolverParcelable(Parcel in) {
        super(in);
        mMasterWorkSpace = in.readParcelable(DependentWorkSpaceResolverParcelable.class.getClassLoader());
        mRelation = in.readParcelable(DependentWorkSpaceResolverParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(mMasterWorkSpace, flags);
        out.writeParcelable(mRelation, flags);
    }

    @Override
    public AbstractCommand getWorkSpaceCommand() {
        // mRelation must not be null here, since its slave field is read for the command's last
        // argument.
        return new LoadDependentWorkSpaceCommand(mMasterWorkSpace, mRelation, mFragmentTag, false, mRelation.slave);
    }

    public static final Creator<DependentWorkSpaceResolverParcelable> CREATOR = new Creator<DependentWorkSpaceResolverParcelable>() {
        @Override
        public DependentWorkSpaceResolverParcelable createFromParcel(Parcel source) {
            return new DependentWorkSpaceResolverParcelable(source);
        }

        @Override
        public DependentWorkSpaceResolverParcelable[] newArray(int size) {
            return new DependentWorkSpaceResolverParcelable[size];
        }
    };
}
