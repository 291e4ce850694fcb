package de.velnerex.crm.module.masklogic;

import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;

import java.util.List;

/**
 * The fields of a mask, found from its table model: the attributes of the entity's mask, or of its
 * quick mask for a quick entry.
 */
public class FieldUtils {

    private final WorkSpaceTableModelParcelable mWorkSpaceTableModel;

    public FieldUtils(WorkSpaceTableModelParcelable workSpaceTableModel) {
        mWorkSpaceTableModel = workSpaceTableModel;
    }

    public List<String> getAllFieldNames() {
        return AttributeMetaDataLogicController.resolveAttributeNamesFor(mWorkSpaceTableModel.entity,
                AttributeContainerLogicController.isQuickEntry(mWorkSpaceTableModel.mContextWorkSpaceResolver.mCurrentEntry));
    }
}
