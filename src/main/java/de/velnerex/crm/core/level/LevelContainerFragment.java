package de.velnerex.crm.core.level;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.command.CloseLevelCommand;
import de.velnerex.crm.core.level.command.OpenEntityLevelCommand;
import de.velnerex.crm.core.level.command.ReloadLevelContainerTabsCommand;
import de.velnerex.crm.core.level.command.SwitchToLevelCommand;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One container tab of the main screen: a row of level tabs over the pages of its levels, the first
 * of which it is created with. Selecting a level tab closes the levels to its right.
 */
public class LevelContainerFragment extends Fragment implements TabLayout.OnTabSelectedListener, ConfirmMessageDialogFragment.ConfirmMessageDialogFragmentListener {

    public DefaultFragmentPagerAdapter<AbstractLevelFragment> mLevelPagerAdapter;
    public TabLayout mTabLayout;

    AbstractLevelFragment mRootLevelFragment;

    public static LevelContainerFragment newInstance(AbstractLevelFragment rootLevelFragment, int fragmentTagIndex) {
        LevelContainerFragment fragment = new LevelContainerFragment();
        Bundle args = new Bundle();
        args.putString(DefaultFragmentPagerAdapter.FRAGMENT_TAG, String.valueOf(fragmentTagIndex));
        fragment.setArguments(args);
        fragment.mRootLevelFragment = rootLevelFragment;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_level_container, container, false);
        mTabLayout = view.findViewById(R.id.level_tabs);
        ViewPager viewPager = view.findViewById(R.id.level_pager);
        // Every level keeps its view while the container lives.
        viewPager.setOffscreenPageLimit(OpenEntityLevelCommand.MAX_LEVEL_COUNT);
        mLevelPagerAdapter = new DefaultFragmentPagerAdapter<AbstractLevelFragment>(getChildFragmentManager(), viewPager, mTabLayout) {
            @Override
            public void setTabCustomView(TabLayout.Tab tab, AbstractLevelFragment fragment, Context context) {
                setTabView(tab, fragment, context, null);
            }
        };
        mTabLayout.setupWithViewPager(viewPager);
        mLevelPagerAdapter.addItem(mRootLevelFragment, this);
        return view;
    }

    /**
     * The container's levels are shown only while it is the current container.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mLevelPagerAdapter != null) {
            for (AbstractLevelFragment levelFragment : mLevelPagerAdapter.mFragments)
                levelFragment.updatePageState(levelFragment.isResumed());
        }
    }

    /**
     * Closes the levels right of tabPosition (the last first), then shows that tab and redraws the
     * container's tabs.
     */
    public List<AbstractCommand> resolveCloseLevelCommands(int tabPosition) {
        List<AbstractCommand> commands = new ArrayList<>();
        for (int i = mLevelPagerAdapter.getCount() - 1; i > tabPosition; i--)
            commands.add(new CloseLevelCommand(i, this));
        commands.add(new SwitchToLevelCommand(tabPosition));
        commands.add(new ReloadLevelContainerTabsCommand(((CursorMainFragment) getParentFragment()).mLevelContainerPagerAdapter.mFragments.indexOf(this)));
        return commands;
    }

    private void executeCommands(List<AbstractCommand> commands) {
        RetainedFragment retainedFragment = ((CursorMainFragment) getParentFragment()).mRetainedFragment;
        retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, commands);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        executeCommands(resolveCloseLevelCommands(tab.getPosition()));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * The answer to the dialog shown at the level limit: yes closes every level but the first.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        dialog.dismiss();
        executeCommands(resolveCloseLevelCommands(0));
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onDialogNeutralClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    /**
     * Shows the level's name (none with compact tabs) and icons in the tab, which is tagged with the
     * level type. Without a close listener the tab has no close button.
     */
    static void setTabView(TabLayout.Tab tab, AbstractLevelFragment levelFragment, Context context, View.OnClickListener closeListener) {
        if (tab == null)
            return;

        View view = LayoutInflater.from(context).inflate(R.layout.view_level_tab, null);
        TextView textView = view.findViewById(R.id.text_item);
        textView.setText(PersistenceLogicController.getBoolean(context, "useCompactTabs", false) ? null : levelFragment.getDisplayName(context));
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(levelFragment.getLevelIcon(context), null, levelFragment.getExtendedLevelIcon(context), null);
        View closeView = view.findViewById(R.id.close_item);
        if (closeListener == null)
            ((ViewGroup) view).removeView(closeView);
        else
            closeView.setOnClickListener(closeListener);
        // The tab keeps an old custom view beside a new one unless it is removed first.
        tab.setCustomView(null);
        tab.setCustomView(view);
        tab.setTag(levelFragment.getLevelType());
    }
}
