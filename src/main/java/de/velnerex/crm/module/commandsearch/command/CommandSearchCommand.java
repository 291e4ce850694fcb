package de.velnerex.crm.module.commandsearch.command;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.commandsearch.parcelable.CommandResultParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.LuceneQueryParcelable;
import de.velnerex.crm.module.entity.field.DefaultObservable;

/**
 * Runs a command search on the server, which keeps it in the user's search history, and hands the result to the
 * main screen.
 */
public class CommandSearchCommand extends AbstractRestCommand<CommandResultParcelable, String> {

    public CommandSearchCommand(LuceneQueryParcelable query, String fragmentTag) {
        super("search/v1/command", RestHttpRequestMethod.POST, CommandResultParcelable.class, fragmentTag);
        mPayload = query;
    }

    @Override
    protected boolean handleResultInUI() {
        // Offline there is no result: nothing is shown.
        if (mResultParcelable != null) {
            DefaultObservable.getInstance().handleCommandResult(mResultParcelable);
        }
        return super.handleResultInUI();
    }
}
