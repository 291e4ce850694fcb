package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.IFieldView;
import de.velnerex.crm.module.entity.parcelable.StatusParcelable;
import de.velnerex.crm.module.session.parcelable.FragmentFinderParcelable;
import de.velnerex.crm.module.session.parcelable.WorkSpaceRecoveryParcelable;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Holds a workspace result: metadata, rows, config and the entry being edited. It observes
 * DefaultObservable to pick up changes to the metadata id.
 */
public class WorkSpaceParcelable extends FragmentFinderParcelable implements Observer, Cloneable {

    /** The metaData. */
    public WorkSpaceMetaDataParcelable metaData;

    /** The status. */
    public StatusParcelable status;

    /** The entries. */
    public ArrayList<AttributeContainerParcelable> elements;

    /** The result config parcelable. */
    public ResultConfigParcelable config;

    /** The current entry. */
    @JsonIgnore
    public AttributeContainerParcelable mCurrentEntry;

    @JsonIgnore
    public String lookupParentPk;

    @JsonIgnore
    public String lookupRelation;

    /** Instantiates a new work space parcelable. */
    public WorkSpaceParcelable() {
        // Registers with the shared observable. Call dispose when finished, or the singleton keeps
        // this instance reachable.
        DefaultObservable.getInstance().addObserver(this);
    }

    /**
     * Instantiates a new work space parcelable.
     * 
     * @param in the in
     */
    protected WorkSpaceParcelable(Parcel in) {
        // Superclass fields come first in the parcel, and writeToParcel writes them first too.
        // Unlike the no-argument constructor, this constructor and the fragment tag one do not
        // register as observer, so they never receive id updates.
        super(in);
        metaData = in.readParcelable(WorkSpaceParcelable.class.getClassLoader());
        status = in.readParcelable(WorkSpaceParcelable.class.getClassLoader());
        elements = new ArrayList<AttributeContainerParcelable>();
        in.readList(elements, WorkSpaceParcelable.class.getClassLoader());
        config = in.readParcelable(WorkSpaceParcelable.class.getClassLoader());
        mCurrentEntry = in.readParcelable(WorkSpaceParcelable.class.getClassLoader());
        lookupParentPk = in.readString();
        lookupRelation = in.readString();
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(metaData, flags);
        out.writeParcelable(status, flags);
        out.writeList(elements);
        out.writeParcelable(config, flags);
        // The current entry is parcelled even though JSON skips it.
        out.writeParcelable(mCurrentEntry, flags);
        out.writeString(lookupParentPk);
        out.writeString(lookupRelation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Instantiates a new work space parcelable.
     * 
     * @param fragmentTag the fragment tag
     */
    public WorkSpaceParcelable(String fragmentTag) {
        mFragmentTag = fragmentTag;
    }

    /**
     * Instantiates a new work space parcelable.
     * 
     * @param result the result
     */
    public WorkSpaceParcelable(WorkSpaceResultContainerParcelable result) {
        DefaultObservable.getInstance().addObserver(this);
        metaData = result.metaData;
        config = result.config;
        // The rows list is shared with the result, not copied, so changes show in both.
        elements = result.data.rows;
    }

    /**
     * Update.
     * 
     * @param observable the observable
     * @param data the data
     */
    @Override
    public void update(Observable observable, Object data) {
        // Swaps in the new id when the recovery's old id equals the current metadata id. Two null
        // ids also count as equal. Other notifications are ignored.
        if ((data instanceof WorkSpaceRecoveryParcelable) && (metaData != null)
                && (((metaData.id == null) && (((WorkSpaceRecoveryParcelable) data).oldMetaData.id == null))
                        || ((metaData.id != null)
                                && metaData.id.equals(((WorkSpaceRecoveryParcelable) data).oldMetaData.id)))) {
            metaData.id = ((WorkSpaceRecoveryParcelable) data).newId;
        }
    }

    /** Dispose. */
    @JsonIgnore
    public void dispose() {
        DefaultObservable.getInstance().deleteObserver(this);
    }

    public static final Parcelable.Creator<WorkSpaceParcelable> CREATOR = new Parcelable.Creator<WorkSpaceParcelable>() {
        @Override
        public WorkSpaceParcelable createFromParcel(Parcel source) {
            return new WorkSpaceParcelable(source);
        }

        @Override
        public WorkSpaceParcelable[] newArray(int size) {
            return new WorkSpaceParcelable[size];
        }
    };

    /** gets the values from the views of the current entry. */
    @JsonIgnore
    public void updateCurrentEntry(AbstractLevelFragment levelFragment) {
        // Needs mCurrentEntry and a created fragment view. Only views tagged with an attribute
        // name of the entry's entity that implement IFieldView are read (a list may hold records
        // of several entities). Other attributes keep their stored values.
        for (String attributeName : AttributeMetaDataLogicController.resolveAttributeNamesFor(mCurrentEntry.entity,
                AttributeContainerLogicController.isQuickEntry(mCurrentEntry))) {
            View view = levelFragment.getView().findViewWithTag(attributeName);
            if (view instanceof IFieldView) {
                mCurrentEntry.values.put(attributeName, ((IFieldView) view).getValue());
            }
        }
    }
}
