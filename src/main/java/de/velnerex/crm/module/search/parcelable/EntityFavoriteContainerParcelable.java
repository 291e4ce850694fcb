/*
 * Bundles one set of favorite records, a result configuration and a data container, with the
 * primary keys listed as new and as updated, and moves them through a Parcel. writeToParcel emits
 * newPks, updatePks, config and data in that order, and the Parcel constructor reads them back in
 * the same order.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EntityFavoriteContainerParcelable implements Parcelable {

    public ResultConfigParcelable config;
    public JsonDataContainerParcelable data;

    public List<String> newPks;
    public List<String> updatePks;

    public EntityFavoriteContainerParcelable() {
        // Default Constructor
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(newPks);
        dest.writeList(updatePks);
        dest.writeParcelable(config, flags);
        dest.writeParcelable(data,flags);
    }

    protected EntityFavoriteContainerParcelable(Parcel source) {
        // Each list is read into a fresh ArrayList, so the read order must match the write order
        // of the two lists.
        newPks = new ArrayList<String>();
        source.readList(newPks, EntityFavoriteContainerParcelable.class.getClassLoader());
        updatePks = new ArrayList<String>();
        source.readList(updatePks, EntityFavoriteContainerParcelable.class.getClassLoader());
        // This class's loader is passed so readParcelable can find the nested config and data
        // classes.
        config = source.readParcelable(EntityFavoriteContainerParcelable.class.getClassLoader());
        data = source.readParcelable(EntityFavoriteContainerParcelable.class.getClassLoader());
    }

    public static final Creator<EntityFavoriteContainerParcelable> CREATOR = new Creator<EntityFavoriteContainerParcelable>() {
        @Override
        public EntityFavoriteContainerParcelable createFromParcel(Parcel source) {
            return new EntityFavoriteContainerParcelable(source);
        }

        @Override
        public EntityFavoriteContainerParcelable[] newArray(int size) {
            return new EntityFavoriteContainerParcelable[size];
        }
    };
}
