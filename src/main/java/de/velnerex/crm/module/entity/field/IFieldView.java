package de.velnerex.crm.module.entity.field;

import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

/**
 * A field of an entity mask: created from its attribute metadata, initialised for its level,
 * holding a base value (as loaded) and the current value.
 *
 * @param <T> the type of the field's value
 */
public interface IFieldView<T extends AbstractAttributeValueParcelable> {

    void create(AttributeMetaDataParcelable attributeProperties, WorkSpaceTableModelParcelable workSpaceTableModel);

    void init(String fragmentTag);

    AttributeMetaDataParcelable getAttributeProperties();

    void setBaseValue(T value, FieldChangeReason reason);

    T getBaseValue();

    void setValue(T value, FieldChangeReason reason);

    T getValue();

    void setName(String name);

    String getName();

    void dispose();

    ValidVO isValid(T value);

    void setEditable(boolean editable);

    boolean isEditable();

    boolean isChangedFromBaseValue();
}
