package de.velnerex.crm.module.lookup.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.entity.field.vo.KeytabSetParcelable;

import java.util.ArrayList;
import java.util.Map;

/**
 * The entries of several key ranges, keyed by the key range name.
 */
public class KeyRangeContainerParcelable implements Parcelable {

    public Map<String, ArrayList<KeytabSetParcelable>> keyRanges;

    public KeyRangeContainerParcelable() {
        // Default Constructor
    }

    private KeyRangeContainerParcelable(Parcel source) {
        // The lists come back as ArrayLists of the parcelled entries; a null map stays null.
        this.keyRanges = source.readHashMap(KeyRangeContainerParcelable.class.getClassLoader());
    }

    public static final Creator<KeyRangeContainerParcelable> CREATOR
            = new Creator<KeyRangeContainerParcelable>() {
        public KeyRangeContainerParcelable createFromParcel(Parcel in) {
            return new KeyRangeContainerParcelable(in);
        }

        public KeyRangeContainerParcelable[] newArray(int size) {
            return new KeyRangeContainerParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(this.keyRanges);
    }
}
