package de.velnerex.crm.module.entity.field;

import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

/**
 * A new value for a field, made outside the mask (memo editor, image level, image download): the
 * level tagged targetFragmentTag sets it into the field of the attribute.
 */
public class ValueChangeEvent {

    private final String mTargetFragmentTag;
    private final AttributeMetaDataParcelable mAttributeMetaData;
    private final AbstractAttributeValueParcelable mValue;

    public ValueChangeEvent(String targetFragmentTag, AttributeMetaDataParcelable attributeMetaData, AbstractAttributeValueParcelable value) {
        mTargetFragmentTag = targetFragmentTag;
        mAttributeMetaData = attributeMetaData;
        mValue = value;
    }

    public String getTargetFragmentTag() {
        return mTargetFragmentTag;
    }

    public AttributeMetaDataParcelable getAttributeMetaData() {
        return mAttributeMetaData;
    }

    public AbstractAttributeValueParcelable getValue() {
        return mValue;
    }
}
