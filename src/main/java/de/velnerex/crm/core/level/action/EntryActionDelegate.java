package de.velnerex.crm.core.level.action;

import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

import java.util.List;

/**
 * What an entry action needs from the level it works on: the level itself, its entity, its
 * workspace and the entries selected in it.
 */
public interface EntryActionDelegate<T> {

    AbstractLevelFragment getDelegateContext();

    String getEntityName();

    WorkSpaceParcelable getWorkSpace();

    List<T> getSelectedEntries();

    boolean isListLevel();
}
