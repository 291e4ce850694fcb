package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.entity.parcelable.DependentContextListParcelable;
import de.velnerex.crm.module.resolver.WorkSpaceResolverParcelable;

/**
 * Describes a workspace list level: the entity and its icon name, the title, the row to select and
 * whether to open it at once, the level's fragment tag, the resolver that loads the workspace and
 * the context the list is opened in.
 */
public class WorkSpaceTableModelParcelable implements Parcelable {

    public String entity;
    public String drawableId;
    public String displayName;
    public int selectedIndex;
    public boolean isAutoOpen;
    public String fragmentTag;
    public WorkSpaceResolverParcelable mContextWorkSpaceResolver;
    public DependentContextListParcelable context;

    public WorkSpaceTableModelParcelable() {
        // Default Constructor
    }

    protected WorkSpaceTableModelParcelable(Parcel in) {
        entity = in.readString();
        drawableId = in.readString();
        displayName = in.readString();
        selectedIndex = in.readInt();
        isAutoOpen = in.readByte() == 1;
        fragmentTag = in.readString();
        mContextWorkSpaceResolver = in.readParcelable(WorkSpaceTableModelParcelable.class.getClassLoader());
        context = in.readParcelable(WorkSpaceTableModelParcelable.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(entity);
        out.writeString(drawableId);
        out.writeString(displayName);
        out.writeInt(selectedIndex);
        out.writeByte((byte) (isAutoOpen ? 1 : 0));
        out.writeString(fragmentTag);
        out.writeParcelable(mContextWorkSpaceResolver, flags);
        out.writeParcelable(context, flags);
    }

    public static final Creator<WorkSpaceTableModelParcelable> CREATOR = new Creator<WorkSpaceTableModelParcelable>() {
        @Override
        public WorkSpaceTableModelParcelable createFromParcel(Parcel source) {
            return new WorkSpaceTableModelParcelable(source);
        }

        @Override
        public WorkSpaceTableModelParcelable[] newArray(int size) {
            return new WorkSpaceTableModelParcelable[size];
        }
    };
}
