/*
 * One value-list entry, parcelled field by field. writeToParcel and the Parcel constructor both
 * use the order pk, key, description, active, symbol. Change both of them together, or the fields
 * will be read into the wrong places.
 */
package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a key range (a value list): pk, key, description, whether it may still be chosen,
 * and an optional symbol.
 */
public class KeytabSetParcelable implements Parcelable {

    public String pk;
    public String key;
    public String description;
    public boolean active;
    public LookupSymbolParcelable symbol;

    public KeytabSetParcelable() {
        // Default Constructor
    }

    protected KeytabSetParcelable(Parcel in) {
        pk = in.readString();
        key = in.readString();
        description = in.readString();
        // active travels as one byte: 1 for true, 0 for false. Any other byte reads back as false.
        active = in.readByte() == 1;
        // The class loader lets the symbol's own creator be found. A null symbol written by
        // writeParcelable reads back as null.
        symbol = in.readParcelable(KeytabSetParcelable.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(pk);
        out.writeString(key);
        out.writeString(description);
        // The byte written here must be read back by the comparison with 1 in the Parcel
        // constructor.
        out.writeByte((byte) (active ? 1 : 0));
        out.writeParcelable(symbol, flags);
    }

    public static final Creator<KeytabSetParcelable> CREATOR = new Creator<KeytabSetParcelable>() {
        @Override
        public KeytabSetParcelable createFromParcel(Parcel source) {
            return new KeytabSetParcelable(source);
        }

        @Override
        public KeytabSetParcelable[] newArray(int size) {
            return new KeytabSetParcelable[size];
        }
    };
}
