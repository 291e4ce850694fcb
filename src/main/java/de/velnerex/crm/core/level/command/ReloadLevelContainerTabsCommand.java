/*
 * Rebuilds the tab views of the main fragment's level containers and of the levels inside them. A
 * position of -1, the default of the no-argument constructor, reloads every container; any other
 * position reloads that one container. For each container, its tab's custom view is reset, the
 * close button is shown and the text made bold only on the selected tab, and every level tab
 * inside the container is reset as well.
 */
package de.velnerex.crm.core.level.command;

import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;

public class ReloadLevelContainerTabsCommand extends AbstractCommand
{
	/**
	 * Either -1 for all containers, or an index into the container list that must be in range for
	 * get.
	 */
	private final int mPosition;

	public ReloadLevelContainerTabsCommand() {
		this(-1);
	}

	public ReloadLevelContainerTabsCommand(final int position)
	{
		mPosition = position;
	}

	@Override
	protected boolean handleResultInUI()
	{
		final CursorMainFragment mainFragment = (CursorMainFragment) mRetainedFragment.getTargetFragment();
		if (mPosition == -1)
		{
			int index = 0;
			for(LevelContainerFragment fragment : mainFragment.mLevelContainerPagerAdapter.mFragments)
			{
				reloadCustomView(mainFragment, fragment, index);
				index++;
			}
		}
		else
		{
			reloadCustomView(mainFragment, mainFragment.mLevelContainerPagerAdapter.mFragments.get(mPosition), mPosition);
		}
		return super.handleResultInUI();
	}

	private void reloadCustomView(CursorMainFragment mainFragment, LevelContainerFragment fragment, int position)
	{
		mainFragment.mTabLayout.fullScroll(View.FOCUS_RIGHT);
		final TabLayout.Tab tab = mainFragment.mTabLayout.getTabAt(position);

		mainFragment.mLevelContainerPagerAdapter
				.setTabCustomView(tab, fragment,
								  mRetainedFragment.getTargetFragment().getActivity());

		// When there is no tab at this position, only the level tabs below are reset.
		if (tab != null && tab.getCustomView() != null)
		{
			View closeBtn = tab.getCustomView().findViewById(R.id.close_item);
			TextView textView = tab.getCustomView().findViewById(R.id.text_item);

			if (closeBtn instanceof ImageView)
			{
				// With tab 2 selected, tab 2 shows its close button in bold text. The other tabs
				// hide the button as INVISIBLE, which keeps its layout space, and use the regular
				// font.
				closeBtn.setVisibility(position == mainFragment.mTabLayout.getSelectedTabPosition() ? View.VISIBLE : View.INVISIBLE);
			}
			//if tab is selected then set the font to bold

			textView.setTypeface(position == mainFragment.mTabLayout.getSelectedTabPosition() ? Typeface.DEFAULT_BOLD :
						Typeface.DEFAULT);

		}
		int index = 0;
		// Level tabs are matched to levels by index in the level adapter's fragment list.
		for (AbstractLevelFragment abstractLevelFragment : fragment.mLevelPagerAdapter.mFragments)
		{
			fragment.mLevelPagerAdapter.setTabCustomView(fragment.mTabLayout.getTabAt(index), abstractLevelFragment, mContext);
			index++;
		}
	}
}
