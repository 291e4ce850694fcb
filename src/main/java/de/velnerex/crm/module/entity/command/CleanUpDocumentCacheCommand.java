/*
 * Clears the local document cache and then the image cache once the base command has handled its
 * result. Both cleanups get the activity of the retained fragment's target and the initial-login
 * flag passed to the constructor.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.module.entity.localCache.DocumentHelper;
import de.velnerex.crm.module.entity.localCache.ImageHelper;

public class CleanUpDocumentCacheCommand extends AbstractCommand {
    private boolean mInitialLogin;

    public CleanUpDocumentCacheCommand(boolean inInitialLogin) {
        mInitialLogin = inInitialLogin;
    }

    @Override
    protected void handleResultCommandCall(boolean inDetailView) {
        super.handleResultCommandCall(inDetailView);

        DocumentHelper.cleanupDocumentCache(mRetainedFragment.getTargetFragment().getActivity(), mInitialLogin);
        ImageHelper.cleanupImageCache(mRetainedFragment.getTargetFragment().getActivity(), mInitialLogin);
    }
}
