/*
 * Keeps favorite containers keyed by string together with the time of the last sync, and passes
 * them through a Parcel. The sync time goes first as a long, then a presence byte and, when the
 * map is non-null, a MapParcelable wrapping it; the Parcel constructor reads them in that order.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.parcelable.MapParcelable;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class FavoriteContainerParcelable implements Parcelable {

    public Map<String, EntityFavoriteContainerParcelable> favorites = new HashMap<>();
    public Timestamp lastSyncDate;

    public FavoriteContainerParcelable() {
        // Default Constructor
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // lastSyncDate must not be null; its milliseconds are zeroed before writing, so
        // 10:15:30.789 comes back as 10:15:30.000.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(lastSyncDate.getTime());
        c.set(Calendar.MILLISECOND, 0);
        out.writeLong(c.getTime().getTime());
        out.writeByte((byte) (favorites != null ? 1 : 0));
        if (favorites != null) {
            out.writeParcelable(new MapParcelable<>(favorites), flags);
        }
    }

    protected FavoriteContainerParcelable(Parcel in) {
        lastSyncDate = new Timestamp(in.readLong());
        // Byte 1 means a MapParcelable follows and its data map becomes favorites; any other byte
        // leaves favorites null.
        favorites = in.readByte() == 1 ? ((MapParcelable<EntityFavoriteContainerParcelable>) in
                .<MapParcelable> readParcelable(AttributeContainerParcelable.class.getClassLoader())).getDataMap() : null;
    }

    public static final Creator<FavoriteContainerParcelable> CREATOR = new Creator<FavoriteContainerParcelable>() {
        @Override
        public FavoriteContainerParcelable createFromParcel(Parcel source) {
            return new FavoriteContainerParcelable(source);
        }

        @Override
        public FavoriteContainerParcelable[] newArray(int size) {
            return new FavoriteContainerParcelable[size];
        }
    };
}
