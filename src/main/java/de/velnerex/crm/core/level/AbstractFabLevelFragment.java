/*
 * Inflates the level's layout and sets up its floating action button from the action strategy.
 * initFabActions lets the subclass set actionResolverStrategy, keeps the actions allowed in the
 * current offline state, and shows or hides the button container. The click listener holds that
 * filtered list, so a change of offline state rebuilds the list and the listener through
 * setOfflineEnabled.
 */
package de.velnerex.crm.core.level;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.strategy.AbstractEntryActionStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * A level with its own layout and a floating action button. The button offers the actions of the
 * level's action strategy; while offline only those available offline. One action runs on a tap,
 * several are offered in a menu.
 */
public abstract class AbstractFabLevelFragment extends AbstractLevelFragment {

    protected AbstractEntryActionStrategy actionResolverStrategy;

    protected abstract int getLayoutResourceId();

    /**
     * Sets actionResolverStrategy; may leave it null when the level has no actions.
     */
    protected abstract void resolveActionStrategy(View rootView);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    protected void initFabActions(View view) {
        // getView() is null until onCreateView has run, so a call from setOfflineEnabled before
        // then changes nothing.
        View fabContainer = view != null ? view.findViewById(R.id.fab_container) : null;
        if (fabContainer == null)
            return;

        // Each call resolves the strategy again before reading it.
        resolveActionStrategy(view);
        final List<IButtonAction> actions = new ArrayList<>();
        if (actionResolverStrategy != null) {
            for (IButtonAction action : actionResolverStrategy.resolveActions(false)) {
                if (!mOfflineEnabled || action.isAvailableOffline())
                    actions.add(action);
            }
        }

        // The container is hidden when no action is left, e.g. when offline and no action is
        // available offline.
        fabContainer.setVisibility(actions.isEmpty() ? View.GONE : View.VISIBLE);
        if (actions.isEmpty())
            return;

        ImageView fab = fabContainer.findViewById(R.id.fab_main);
        // The button shows the first action's icon and description, even when a tap offers several
        // in a menu.
        fab.setImageResource(actions.get(0).getDrawableRes());
        fab.setContentDescription(getString(actions.get(0).getStringRes()));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actions.size() == 1) {
                    actions.get(0).execute(getRetainedVO().mRetainedFragment);
                    return;
                }
                PopupMenu menu = new PopupMenu(v.getContext(), v);
                // Each menu item's id and order are the action's index in the list, e.g. three
                // actions get ids 0, 1 and 2, which onMenuItemClick uses to pick the action.
                for (int i = 0; i < actions.size(); i++)
                    menu.getMenu().add(0, i, i, actions.get(i).getStringRes()).setIcon(actions.get(i).getDrawableRes());
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The retained fragment is looked up at the time of the tap, not when the
                        // listener was set.
                        actions.get(item.getItemId()).execute(getRetainedVO().mRetainedFragment);
                        return true;
                    }
                });
                menu.show();
            }
        });
    }

    @Override
    protected void setOfflineEnabled(boolean isOfflineEnabled) {
        super.setOfflineEnabled(isOfflineEnabled);
        // The offered actions depend on the offline state.
        initFabActions(getView());
    }
}
