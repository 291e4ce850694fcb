package de.velnerex.crm.module.commandsearch.command;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.commandsearch.parcelable.SearchHistoryContainerParcelable;
import de.velnerex.crm.module.entity.field.DefaultObservable;

/**
 * Loads the user's command search history and hands it to the main screen.
 */
public class LoadSearchHistoryCommand extends AbstractRestCommand<SearchHistoryContainerParcelable, String> {

    public LoadSearchHistoryCommand(String fragmentTag) {
        super("search/v1/history", RestHttpRequestMethod.GET, SearchHistoryContainerParcelable.class, fragmentTag);
    }

    @Override
    protected boolean handleResultInUI() {
        // Offline there is no result: nothing is shown.
        if (mResultParcelable != null) {
            DefaultObservable.getInstance().handleSearchHistory(mResultParcelable);
        }
        return super.handleResultInUI();
    }
}
