package de.velnerex.crm.core.level.command;

import android.view.View;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.module.entity.field.IFieldView;

import java.util.List;

/**
 * Re-initialises the named field views of a level's mask, so that their editable state and status
 * follow the current entry. Names without a matching IFieldView are skipped.
 */
public class MaskReloadCommand extends AbstractCommand
{
	private final List<String> mFieldNames;
	private final AbstractLevelFragment mLevelFragment;

	public MaskReloadCommand(List<String> fieldNames, AbstractLevelFragment levelFragment)
	{
		mFieldNames = fieldNames;
		mLevelFragment = levelFragment;
	}

	@Override
	protected boolean handleResultInUI()
	{
		if (mLevelFragment.getView() != null)
		{
			for (String fieldName : mFieldNames)
			{
				View child = mLevelFragment.getView().findViewWithTag(fieldName);
				if (child instanceof IFieldView)
				{
					((IFieldView) child).init(mLevelFragment.getTag());
				}
			}
		}
		return super.handleResultInUI();
	}
}
