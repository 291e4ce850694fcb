package de.velnerex.crm.module.entity.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.sql.Timestamp;

/**
 * Metadata of a document: its file name, its size in bytes and the time of its last change.
 */
public class FileMetaDataParcelable implements Parcelable {

    /** The file name. */
    public String name;

    /** The size in bytes; 0 means the document is not available. */
    public long size;

    /** The update date. */
    public Timestamp updateDate;

    public FileMetaDataParcelable() {
        // Default Constructor
    }

    protected FileMetaDataParcelable(Parcel in) {
        name = in.readString();
        size = in.readLong();
        updateDate = (Timestamp) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeLong(size);
        out.writeSerializable(updateDate);
    }

    public static final Creator<FileMetaDataParcelable> CREATOR = new Creator<FileMetaDataParcelable>() {
        @Override
        public FileMetaDataParcelable createFromParcel(Parcel source) {
            return new FileMetaDataParcelable(source);
        }

        @Override
        public FileMetaDataParcelable[] newArray(int size) {
            return new FileMetaDataParcelable[size];
        }
    };
}
