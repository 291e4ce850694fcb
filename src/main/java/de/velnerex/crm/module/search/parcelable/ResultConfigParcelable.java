package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The Class ResultConfig. */
public class ResultConfigParcelable implements Parcelable {

    /** The result type. */
    public ResultType resultType;

    /** The field type. */
    public FieldConfigType fieldType;

    /** The additional fields. */
    public List<String> additionalFields;

    /** Include the base64 encoded image values in the Result. */
    public boolean includeBase64ImageValues;

    /** The display name Type. */
    public FieldConfigType displayNameType;

    /** The additional display name Fields. */
    public List<String> additionalDisplayNameFields;

    /** The column info type. */
    public ColumnInfoType columnInfoType;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Enums are written by constant name and restored with valueOf. Renaming or removing a
     * constant makes stored parcels fail to read, and every enum field must be non-null when
     * writing. Field order must match the Parcel constructor, with the image flag last.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(resultType.name());
        out.writeString(fieldType.name());
        out.writeList(additionalFields);
        out.writeString(displayNameType.name());
        out.writeList(additionalDisplayNameFields);
        out.writeString(columnInfoType.name());
        out.writeByte((byte)(includeBase64ImageValues ? 1 : 0));
    }

    protected ResultConfigParcelable(Parcel in) {
        resultType = ResultType.valueOf(in.readString());
        fieldType = FieldConfigType.valueOf(in.readString());
        // Lists read from a parcel are mutable ArrayLists, unlike the defaults of the no-argument
        // constructor.
        additionalFields = new ArrayList<String>();
        in.readList(additionalFields, ResultConfigParcelable.class.getClassLoader());
        displayNameType = FieldConfigType.valueOf(in.readString());
        additionalDisplayNameFields = new ArrayList<String>();
        in.readList(additionalDisplayNameFields, ResultConfigParcelable.class.getClassLoader());
        columnInfoType = ColumnInfoType.valueOf(in.readString());
        includeBase64ImageValues = in.readByte() == 1;
    }

    /**
     * Defaults are JSON results, no extra fields, display names from the result fields, and no
     * column info. The empty lists are immutable, so assign a new list instead of adding to them.
     */
    public ResultConfigParcelable() {
        resultType = ResultType.JSON;
        fieldType = FieldConfigType.NONE;
        additionalFields = Collections.emptyList();
        displayNameType = FieldConfigType.RESULT_FIELDS;
        additionalDisplayNameFields = Collections.emptyList();
        columnInfoType = ColumnInfoType.NONE;
        includeBase64ImageValues = false;
    }

    /** The Enum ResultType. */
    public enum ResultType {

        /** The json. */
        JSON,
        /** The CSV. */
        CSV,
        /** The map. */
        MAP;
    }

    /** The Enum FieldConfigType. */
    public enum FieldConfigType {

        /** The none. */
        NONE,
        /** The List fields. */
        LIST_FIELDS,
        /** The result fields. */
        RESULT_FIELDS,
        /** The id fields. */
        ID_FIELDS,
        /** The all fields */
        ALL;
    }

    /** The Enum ColumnInfoType. */
    public enum ColumnInfoType {
        /** No column info is added to the result. */
        NONE,
        /** Basic set of column info is added to the result. */
        BASIC,
        /** All available column info is added to the result. */
        ALL;
    }

    public static final Creator<ResultConfigParcelable> CREATOR = new Creator<ResultConfigParcelable>() {
        @Override
        public ResultConfigParcelable createFromParcel(Parcel source) {
            return new ResultConfigParcelable(source);
        }

        @Override
        public ResultConfigParcelable[] newArray(int size) {
            return new ResultConfigParcelable[size];
        }
    };
}
