/*
 * Provides field suggestions for a lookup field, either from the "lookup/v1/suggestions" REST
 * endpoint or, offline, from the field's key range metadata stored locally. The constructor fills
 * the query parameters and builds the request payload from the workspace's current entry. Offline,
 * executeOfflineRequest loads the key range entries, filters them against the typed query and
 * wraps them as select items. handleResultInUI reads the result from mResultParcelable, whichever
 * path filled it, and publishes it as a LOOKUP_RESULT LookupEvent through DefaultObservable. When
 * no entry survives the offline path, one writable free-text item that carries the query is
 * returned instead.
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
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.entity.field.vo.KeytabSetParcelable;
import de.velnerex.crm.module.entity.field.vo.LookupVOParcelable;
import de.velnerex.crm.module.lookup.parcelable.LookupResultContainerParcelable;
import de.velnerex.crm.module.lookup.parcelable.LookupSelectItemParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceWriteParameterParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

public class LookupLuceneCommand extends AbstractRestCommand<LookupResultContainerParcelable , LookupResultContainerParcelable > {

    private final boolean mFieldFocusLost;

    private final String mFieldName;
    /**
     * Holds the raw query, which may be null, for offline filtering and for the free-text item;
     * only the request parameter replaces null with "".
     */
    private String mQuery;

    public LookupLuceneCommand(WorkSpaceParcelable workSpace, String fieldName, String query, boolean fieldFocusLost, boolean usePicklist, String fragmentTag) {
        super("lookup/v1/suggestions" , RestHttpRequestMethod.POST, LookupResultContainerParcelable.class, fragmentTag);
        mQuery = query;
        mQueryParams.put("field", fieldName);
        mQueryParams.put("query", query == null ? "" : query);
        mQueryParams.put("includeValues", "true");

        mQueryParams.put("picklistBehavior", String.valueOf(usePicklist));
        mQueryParams.put("fieldFocusLost", String.valueOf(fieldFocusLost));

        // A null workspace yields a payload built with a null entry; the entry's status messages
        // are cleared before the payload is stored as the request body.
        WorkSpaceWriteParameterParcelable payload = WorkSpaceLogicController.createWriteParameter(workSpace,
                workSpace != null ? workSpace.mCurrentEntry : null);
        WorkSpaceLogicController.clearStatusMessages(payload.entry);
        mPayload = payload;

        mFieldFocusLost = fieldFocusLost;
        mFieldName = fieldName;
    }

    @Override
    protected boolean handleResultInUI() {
        // The event is published only when both the result and its item list are non-null; the
        // field name, focus-lost flag and fragment tag are forwarded unchanged.
        if(mResultParcelable != null && mResultParcelable.items != null){
            LookupEvent event = new LookupEvent(mFieldName, mResultParcelable, LookupEvent.Kind.LOOKUP_RESULT, mFieldFocusLost, mFragmentTag);
            DefaultObservable.getInstance().handleLookup(event);
        }
        return super.handleResultInUI();
    }

    @Override
    public boolean executeOfflineRequest() {
        // Only the metadata resolution runs inside the opened transaction; it is closed before
        // filtering, which works on the in-memory list.
        SQLiteDatabase db = DatabaseManager.getInstance().openTransaction();
        AttributeMetaDataParcelable metaData = AttributeMetaDataLogicController.resolveAttributeMetaData(mFieldName);
        ArrayList<KeytabSetParcelable> keytabSet = new ArrayList<KeytabSetParcelable>();
        // With an empty key range, keytabSet stays an empty list, which leads to the free-text
        // item below.
        if (!Utilities.isEmpty(metaData.keyRange))
            keytabSet = MetaDataLogicController.resolveArrayList(metaData.keyRange, KeytabSetParcelable.class);
        DatabaseManager.getInstance().closeTransaction(db);

        // An empty query skips filtering, so every key range entry is offered.
        if (!Utilities.isEmpty(mQuery)) {
            // Iterates backwards so that remove(i) only shifts entries that have already been
            // checked.
            for (int i = keytabSet.size() - 1 ; i >= 0; i--) {
                KeytabSetParcelable keytabSetMetaData = keytabSet.get(i);

                //Suchprefixe bilden um query mit Autocomplete nutzen zu können
                String[] splitQuery = keytabSetMetaData.description.split("\\W+");

                // An entry is kept if its key starts with the query (case-sensitive) or any word
                // of its description starts with it (ignoring case); with description "Main
                // Office" and query "off", the words are "Main" and "Office", and "Office"
                // matches.
                if ((!keytabSetMetaData.key.startsWith(mQuery) && !isContainedIn(splitQuery, mQuery))) {
                    keytabSet.remove(i);
                }
            }
        }

        LookupResultContainerParcelable resultContainer = new LookupResultContainerParcelable();
        ArrayList<LookupSelectItemParcelable> lookupItems = new ArrayList<>();

        for (KeytabSetParcelable keytabSetEntry : keytabSet) {
            lookupItems.add(new LookupSelectItemParcelable(keytabSetEntry));
        }

        //Der Benutzer darf eingeben, was er will
        if (keytabSet.size() == 0) {
            AttributeValueLookupVOParcelable lookupValue = new AttributeValueLookupVOParcelable();
            // The query goes into the same constructor slot that the key range constructor fills
            // with the entry's key, with empty strings on both sides.
            lookupValue.value = new LookupVOParcelable("", mQuery, "");
            lookupValue.writable = true;

            LookupSelectItemParcelable selectItem = new LookupSelectItemParcelable();
            selectItem.lookupValue = lookupValue;

            lookupItems.add(selectItem);
        }

        resultContainer.items = lookupItems;
        mResultParcelable = resultContainer;

        // The result is placed in mResultParcelable before the base class handling runs.
        return super.executeOfflineRequest();
    }

    /**
     * Returns true when any term starts with the query, comparing both in lower case; an empty
     * terms array gives false.
     */
    private boolean isContainedIn(String[] terms, String query) {
        for (String term : terms) {
            if (term.toLowerCase().startsWith(query.toLowerCase()))
                return true;
        }

        return false;
    }

}
