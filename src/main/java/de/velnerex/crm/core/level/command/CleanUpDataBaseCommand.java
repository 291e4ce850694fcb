package de.velnerex.crm.core.level.command;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.persistence.DatabaseManager;

import java.util.ArrayList;

/**
 * Wipes the local database: with wipe set every table of the app is emptied in one transaction (a new user or
 * server must not see the data of the last one); without it the stored data stays for the next offline login.
 */
public class CleanUpDataBaseCommand extends AbstractCommand
{
	private final boolean mWipe;

	public CleanUpDataBaseCommand(boolean wipe)
	{
		mWipe = wipe;
	}

	@Override
	protected boolean runCommandCall()
	{
		if (mWipe)
		{
			SQLiteDatabase transaction = DatabaseManager.getInstance().openTransaction();
			ArrayList<String> tables = new ArrayList<>();
			Cursor cursor = transaction.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%'", null);
			while (cursor.moveToNext())
			{
				tables.add(cursor.getString(0));
			}
			cursor.close();
			for (String table : tables)
			{
				DatabaseManager.getInstance().truncateTable(table, transaction);
			}
			DatabaseManager.getInstance().closeTransaction(transaction);
		}
		return super.runCommandCall();
	}
}
