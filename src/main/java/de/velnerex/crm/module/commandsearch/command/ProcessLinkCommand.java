/*
 * A command that does no background work. When its result is handled on the UI thread, it passes
 * the stored link string and the main fragment to LinkHandler.
 */
package de.velnerex.crm.module.commandsearch.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.util.LinkHandler;

/**
 * Opens a CRM link on the main screen (see {@link LinkHandler#openLink}).
 */
public class ProcessLinkCommand extends AbstractCommand {

    private final CursorMainFragment mCursorMainFragment;

    /**
     * Passed to LinkHandler unchanged.
     */
    private final String mLinkUri;

    public ProcessLinkCommand(CursorMainFragment cursorMainFragment, String linkUri) {
        mCursorMainFragment = cursorMainFragment;
        mLinkUri = linkUri;
    }

    @Override
    protected boolean handleResultInUI() {
        LinkHandler.openLink(mCursorMainFragment, mLinkUri);
        return super.handleResultInUI();
    }
}
