/*
 * Disposes the field views of the detail view currently shown in the main fragment. It follows the
 * retained fragment's target to the current level container and then to that container's current
 * level. Only when that level is a DetailViewLevelFragment does it call dispose on each view whose
 * tag is one of the given field names; any other target or level leaves everything as it is.
 */
package de.velnerex.crm.core.level.command;

import android.support.v4.app.Fragment;
import android.view.View;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.field.IFieldView;

import java.util.List;

public class MaskDisposeCommand extends AbstractCommand
{
	private final List<String> allFields;
	/**
	 * Declared here and set from the constructor, so this command uses the retained fragment it
	 * was given rather than the one the base class provides.
	 */
	private RetainedFragment mRetainedFragment;

	public MaskDisposeCommand(final List<String> allFields, RetainedFragment retainedFragment)
	{
		this.allFields = allFields;
		this.mRetainedFragment = retainedFragment;
	}

	@Override
	protected boolean handleResultInUI()
	{
		final Fragment targetFragment = mRetainedFragment.getTargetFragment();
		if(targetFragment instanceof CursorMainFragment)
		{
			CursorMainFragment cursorMainFragment = (CursorMainFragment) targetFragment;
			final LevelContainerFragment currentFragment = cursorMainFragment.mLevelContainerPagerAdapter.getCurrentFragment();
			final AbstractLevelFragment abstractLevelFragment = currentFragment.mLevelPagerAdapter.getCurrentFragment();

			if(abstractLevelFragment instanceof DetailViewLevelFragment)
			{
				for (String field : allFields)
				{
					// Field names with no matching field view are skipped.
					View child = abstractLevelFragment.getView().findViewWithTag(field);

					if (child instanceof IFieldView)
					{
						((IFieldView) child).dispose();
					}
				}
			}
		}

		return super.handleResultInUI();
	}
}
