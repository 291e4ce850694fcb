package de.velnerex.crm.module.resolver;

import android.os.Parcel;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.search.command.AbstractWorkSpaceCommand;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.SearchParcelable;

/**
 * Resolves the workspace of a search of the app settings (e.g. the default cockpit search) or of an entity search:
 * the server runs the search named by the search's display name (without one: all records) on its entity, narrowed
 * by mQuery when one is set.
 */
public class ExtendedSearchWorkSpaceResolverParcelable extends WorkSpaceResolverParcelable {

    public SearchParcelable mSearch;

    /** Whether the result is stored for offline use and shown from the storage while offline. */
    public boolean mOfflineAvailable;

    /** The text the records must contain; null for all records of the search. */
    public String mQuery;

    public ExtendedSearchWorkSpaceResolverParcelable(SearchParcelable search, boolean offlineAvailable) {
        super();
        mSearch = search;
        mOfflineAvailable = offlineAvailable;
    }

    protected ExtendedSearchWorkSpaceResolverParcelable(Parcel in) {
        super(in);
        mSearch = in.readParcelable(ExtendedSearchWorkSpaceResolverParcelable.class.getClassLoader());
        mOfflineAvailable = in.readByte() == 1;
        mQuery = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(mSearch, flags);
        out.writeByte((byte) (mOfflineAvailable ? 1 : 0));
        out.writeString(mQuery);
    }

    @Override
    public AbstractCommand getWorkSpaceCommand() {
        return new AbstractWorkSpaceCommand("workspace/v1/search", RestHttpRequestMethod.POST, WorkSpaceParcelable.class,
                mFragmentTag, false, mSearch.entity) {
            {
                mOfflineWorkSpaceId = mOfflineAvailable ? mWorkSpaceId : null;
                mQueryParams.put("entity", mSearch.entity);
                if (mSearch.displayName != null) {
                    mQueryParams.put("search", mSearch.displayName);
                }
                if (mQuery != null) {
                    mQueryParams.put("query", mQuery);
                }
            }

            @Override
            protected void writeToOfflineStorage(String pResult) {
                if (mOfflineAvailable) {
                    super.writeToOfflineStorage(pResult);
                }
            }
        };
    }

    public static final Creator<ExtendedSearchWorkSpaceResolverParcelable> CREATOR = new Creator<ExtendedSearchWorkSpaceResolverParcelable>() {
        @Override
        public ExtendedSearchWorkSpaceResolverParcelable createFromParcel(Parcel source) {
            return new ExtendedSearchWorkSpaceResolverParcelable(source);
        }

        @Override
        public ExtendedSearchWorkSpaceResolverParcelable[] newArray(int size) {
            return new ExtendedSearchWorkSpaceResolverParcelable[size];
        }
    };
}
