/*
 * Fetches the initial selection list for a lookup field before anything has been typed, from the
 * "lookup/v1/preselection" REST endpoint or, offline, from the field's locally stored key range.
 * The constructor sets the field parameters and builds the payload from the workspace's current
 * entry, as the suggestions command does. Offline, every key range entry becomes a select item
 * without filtering. handleResultInUI publishes whatever result is present as a LOOKUP_RESULT
 * LookupEvent.
 */
package de.velnerex.crm.module.lookup.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.MetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.LookupEvent;
import de.velnerex.crm.module.entity.field.vo.KeytabSetParcelable;
import de.velnerex.crm.module.lookup.parcelable.LookupResultContainerParcelable;
import de.velnerex.crm.module.lookup.parcelable.LookupSelectItemParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceWriteParameterParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

import java.util.ArrayList;

public class LookupPreselectionCommand extends AbstractRestCommand<LookupResultContainerParcelable , LookupResultContainerParcelable > {

    private final String mFieldName;

    public LookupPreselectionCommand(WorkSpaceParcelable workSpace, String fieldName, String fragmentTag) {
        super("lookup/v1/preselection" , RestHttpRequestMethod.POST, LookupResultContainerParcelable.class, fragmentTag);
        // Unlike the suggestions request, no query, picklist or focus-lost parameters are sent.
        mQueryParams.put("field", fieldName);
        mQueryParams.put("includeValues", "true");
        mFieldName = fieldName;
        // A null workspace gives a payload with a null entry; status messages are cleared before
        // it becomes the request body.
        WorkSpaceWriteParameterParcelable payload = WorkSpaceLogicController.createWriteParameter(workSpace,
                workSpace != null ? workSpace.mCurrentEntry : null);
        WorkSpaceLogicController.clearStatusMessages(payload.entry);
        mPayload = payload;
    }

    @Override
    protected boolean handleResultInUI() {
        if(mResultParcelable != null && mResultParcelable.items != null){
            // The focus-lost flag is always false because this command has no typing context.
            LookupEvent event = new LookupEvent(mFieldName, mResultParcelable, LookupEvent.Kind.LOOKUP_RESULT, false, mFragmentTag);
            DefaultObservable.getInstance().handleLookup(event);
        }
        return super.handleResultInUI();
    }

    @Override
    public boolean executeOfflineRequest() {
        SQLiteDatabase db = DatabaseManager.getInstance().openTransaction();
        AttributeMetaDataParcelable metaData = AttributeMetaDataLogicController.resolveAttributeMetaData(mFieldName);
        // Resolves keyRange without first checking whether it is empty, unlike the suggestions
        // command.
        ArrayList<KeytabSetParcelable> keytabSet = MetaDataLogicController.resolveArrayList(metaData.keyRange, KeytabSetParcelable.class);
        DatabaseManager.getInstance().closeTransaction(db);
        // There is no filtering and no free-text fallback, so an empty key range produces an empty
        // item list.
        LookupResultContainerParcelable resultContainer = new LookupResultContainerParcelable();
        ArrayList<LookupSelectItemParcelable> lookupItems = new ArrayList<>();

        for (KeytabSetParcelable keytabSetEntry : keytabSet) {
            lookupItems.add(new LookupSelectItemParcelable(keytabSetEntry));
        }

        resultContainer.items = lookupItems;
        mResultParcelable = resultContainer;
        return super.executeOfflineRequest();
    }
}
