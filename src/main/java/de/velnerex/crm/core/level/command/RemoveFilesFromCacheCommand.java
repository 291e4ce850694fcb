package de.velnerex.crm.core.level.command;

import android.content.Context;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.util.Utilities;

import java.io.File;

/**
 * Deletes cached HTML documents under the app's files dir. An empty key removes the whole htmlDocs
 * folder, not just one subfolder.
 */
public class RemoveFilesFromCacheCommand extends AbstractCommand
{
	private Context mContext;

	private final String key;

	public RemoveFilesFromCacheCommand(Context context, final String key)
	{
		this.mContext = context;

		this.key = key;
	}

	@Override
	public void handleResultCommandCall(final boolean isFromServer)
	{
		super.handleResultCommandCall(isFromServer);

		// delete the cached html documents, restricted to the key's folder if a key is given
		Utilities.deleteRecursive(new File(mContext.getFilesDir(), "htmlDocs" + (Utilities.isEmpty(key) ? "" : "/" + key)));
	}
}
