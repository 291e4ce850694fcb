/*
 * Builds the classic cockpit level inside a database transaction. It parses the persisted app
 * settings, resolves the entity metadata for the default cockpit search's entity, closes the
 * transaction and then hands both to the new fragment along with the next tag index.
 */
package de.velnerex.crm.module.cockpit.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.command.AbstractOpenLevelContainerCommand;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.cockpit.CockpitClassicLevelFragment;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

public class OpenCockpitClassicLevelContainerCommand extends AbstractOpenLevelContainerCommand {

	@Override
	protected AbstractLevelFragment getLevelFragment(final CursorMainFragment mainFragment) {
        // Both the settings read and the metadata lookup run while this transaction is open.
        SQLiteDatabase transaction = DatabaseManager.getInstance().openTransaction();
        AppSettingsParcelable appSettings;
        EntityMetaDataParcelable defaultEntityMetaData;
        try {
            appSettings = ObjectMapperHelper.INSTANCE.getMappedParcelable(PersistenceLogicController.getString(mContext, "AppSettings", ""), AppSettingsParcelable.class);
            defaultEntityMetaData = EntityMetaDataLogicController.resolveEntityMetaData(mainFragment.mRetainedFragment, appSettings.defaultCockpitSearch.entity);
        } finally {
            // closed even when the lookup throws, so the transaction does not block later work
            DatabaseManager.getInstance().closeTransaction(transaction);
        }
        // When the try block throws, the exception leaves this method after the transaction is
        // closed, so no fragment is created and the tag counter is not advanced.
        return CockpitClassicLevelFragment.newInstance(mainFragment.mFragmentTagIndex++, defaultEntityMetaData, appSettings);
    }
}
