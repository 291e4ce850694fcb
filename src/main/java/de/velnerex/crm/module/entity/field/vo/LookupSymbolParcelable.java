package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * The symbol shown beside a lookup entry. Its data is keyed by the type name, for example the
 * image id under "IMAGE_ID".
 */
public class LookupSymbolParcelable implements Parcelable {

    public LookupSymbolType type;
    public Map<String, Object> data;

    public LookupSymbolParcelable() {
        // Default Constructor
    }

    protected LookupSymbolParcelable(Parcel in) {
        String tmpType = in.readString();
        type = tmpType != null ? LookupSymbolType.valueOf(tmpType) : null;
        data = in.readHashMap(LookupSymbolParcelable.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type != null ? type.name() : null);
        out.writeMap(data);
    }

    /** The Enum LookupSymbolType. */
    public enum LookupSymbolType {
        IMAGE_ID
    }

    public static final Creator<LookupSymbolParcelable> CREATOR = new Creator<LookupSymbolParcelable>() {
        @Override
        public LookupSymbolParcelable createFromParcel(Parcel source) {
            return new LookupSymbolParcelable(source);
        }

        @Override
        public LookupSymbolParcelable[] newArray(int size) {
            return new LookupSymbolParcelable[size];
        }
    };
}
