/*
 * Carries a workspace query, made of a result config and an optional dependent parameter, across
 * an Android Parcel. Each part is written as a nested Parcelable with its class name, so either
 * part may be null.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A workspace query: the result config and the query parameter.
 */
public class QueryContainerParcelable implements Parcelable {

    /** The result config. */
    public ResultConfigParcelable config;

    /** The query parameter. */
    public DependentWorkSpaceQueryParameterParcelable parameter;

    /**
     * Keeps both objects by reference. parameter is null for a plain query, as
     * AbstractWorkSpaceCommand builds one.
     */
    public QueryContainerParcelable(ResultConfigParcelable config, DependentWorkSpaceQueryParameterParcelable parameter) {
        this.config = config;
        this.parameter = parameter;
    }

    protected QueryContainerParcelable(Parcel in) {
        // Reads config and then parameter, the order writeToParcel uses. The class loader lets
        // readParcelable find each nested type's CREATOR.
        config = in.readParcelable(QueryContainerParcelable.class.getClassLoader());
        parameter = in.readParcelable(QueryContainerParcelable.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(config, flags);
        out.writeParcelable(parameter, flags);
    }

    public static final Creator<QueryContainerParcelable> CREATOR = new Creator<QueryContainerParcelable>() {
        @Override
        public QueryContainerParcelable createFromParcel(Parcel source) {
            return new QueryContainerParcelable(source);
        }

        @Override
        public QueryContainerParcelable[] newArray(int size) {
            return new QueryContainerParcelable[size];
        }
    };
}
