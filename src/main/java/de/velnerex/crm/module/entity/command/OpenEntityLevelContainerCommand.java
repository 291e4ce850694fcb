/*
 * Opens a level container with a search fragment for one entity type, built from the given
 * metadata and title. The cursor fragment's tag index is passed and then post-incremented, so each
 * level opened this way gets a distinct index.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.command.AbstractOpenLevelContainerCommand;
import de.velnerex.crm.module.search.EntitySearchLevelFragment;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;

public class OpenEntityLevelContainerCommand extends AbstractOpenLevelContainerCommand {

    private final EntityMetaDataParcelable mEntityMetaData;
    private final String title;

    public OpenEntityLevelContainerCommand(EntityMetaDataParcelable entityMetaData, String title) {
        super();
        this.mEntityMetaData = entityMetaData;
        this.title = title;
    }

    @Override
    protected AbstractLevelFragment getLevelFragment(CursorMainFragment cursorMainFragment) {
        return EntitySearchLevelFragment.newInstance(mEntityMetaData, title, cursorMainFragment.mFragmentTagIndex++);
    }

}
