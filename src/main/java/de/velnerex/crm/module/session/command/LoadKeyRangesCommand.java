/*
 * Gathers every lookup attribute's key range, requests their values, and stores each range's value
 * list as JSON in the metadata store. For ranges whose field should show lookup symbols, it
 * collects the image ids of entries whose symbol type is IMAGE_ID. It then appends one
 * LoadLookupSymbolCommand per such range after this command. mFieldNames, filled during the
 * request, maps each key range back to its attribute id for that symbol check.
 */
package de.velnerex.crm.module.session.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.MetaDataLogicController;
import de.velnerex.crm.module.entity.command.LoadLookupSymbolCommand;
import de.velnerex.crm.module.entity.field.vo.KeytabSetParcelable;
import de.velnerex.crm.module.entity.field.vo.LookupSymbolParcelable;
import de.velnerex.crm.module.lookup.parcelable.KeyRangeContainerParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Load all keyranges --- possible enumeration values via REST from the server.
 * 
 *
 */
public class LoadKeyRangesCommand extends AbstractLoginCommand<KeyRangeContainerParcelable> {

	/**
	 * Maps key range name to attribute id; written in executeRestRequest and read in
	 * writeToOfflineStorage.
	 */
	private Map<String, String> mFieldNames = new HashMap<String, String>();

	public LoadKeyRangesCommand() {
		super("lookup/v1/keyranges",
				RestHttpRequestMethod.GET,
				KeyRangeContainerParcelable.class, "");
	}

	@Override
	protected void executeRestRequest() throws IOException {
		ArrayList<String> keyRanges = new ArrayList<String>();
		// If two attributes share a key range, the range is sent twice and the later attribute's
		// id wins in mFieldNames.
		for(AttributeMetaDataParcelable attribute : AttributeMetaDataLogicController.resolveLookupKeyRanges()) {
			keyRanges.add(attribute.keyRange);
			mFieldNames.put(attribute.keyRange, attribute.id);
		}
		mQueryParams.put("ranges", keyRanges);
		super.executeRestRequest();
	}

	@Override
	protected void writeToOfflineStorage(String jsonResult) {
		// A response without keyRanges stores nothing and queues no symbol commands.
		if (mResultParcelable.keyRanges == null) {
			return;
		}
		ArrayList<AbstractCommand> lookupSymbolsCommands = new ArrayList<AbstractCommand>();
		SQLiteDatabase transaction = DatabaseManager.getInstance().openTransaction();
		for (Map.Entry<String, ArrayList<KeytabSetParcelable>> keyRange : mResultParcelable.keyRanges.entrySet()) {
			String keyRangeName = keyRange.getKey();
			// Every range is stored, whether or not it shows symbols.
			MetaDataLogicController.set(keyRangeName, ObjectMapperHelper.INSTANCE.getMappedJson(keyRange.getValue()), false);
			// Uses the attribute id recorded for this range during the request, so ranges missing
			// from mFieldNames look up null.
			if (AttributeMetaDataLogicController.shouldDisplayLookupSymbol(mFieldNames.get(keyRangeName))) {
				ArrayList<KeytabSetParcelable> keyTabs = keyRange.getValue();
				ArrayList<String> imageIds = new ArrayList<String>();
				for(KeytabSetParcelable keyTab : keyTabs) {
					// Only IMAGE_ID symbols are collected; the id is read from the symbol's data
					// map under the type's name.
					if(keyTab.symbol.type == LookupSymbolParcelable.LookupSymbolType.IMAGE_ID) {
						imageIds.add(keyTab.symbol.data.get(LookupSymbolParcelable.LookupSymbolType.IMAGE_ID.toString()).toString());
					}
				}
				// A range whose entries have no image symbols gets no command. For example, three
				// entries with two image ids yield one command for those two ids.
				if(imageIds.size() > 0) {
					String[] imageIdArray = imageIds.toArray(new String[imageIds.size()]);
					// load the symbols for all image ids of this key range
					lookupSymbolsCommands.add(new LoadLookupSymbolCommand(imageIdArray, mContext));
				}
			}
		}
		// Closed before the symbol commands are appended, so the metadata writes end before those
		// commands are queued.
		DatabaseManager.getInstance().closeTransaction(transaction);
		if(lookupSymbolsCommands.size()!=0) {
			// The symbol commands are attached after this command in its chain, not run here.
			CommandLogicController.getINSTANCE().appendCommandsTo(LoadKeyRangesCommand.this, lookupSymbolsCommands );
		}
	}

	@Override
	protected boolean shouldShowProgressIndicator() {
		// No progress indicator is shown for this command.
		return false;
	}
}
