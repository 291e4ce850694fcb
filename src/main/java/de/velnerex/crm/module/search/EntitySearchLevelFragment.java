/*
 * Opens a search of one entity as a list level and lets the user narrow it from a text field.
 * newInstance builds a table model whose resolver is an ExtendedSearchWorkSpaceResolverParcelable
 * over a search of that entity, with results kept for offline use. On the keyboard's search
 * action, the trimmed text becomes the resolver's query and resolveWorkSpace reloads the list,
 * clearing the shown rows first. The entity's metadata decides whether a new entry can be created.
 */
package de.velnerex.crm.module.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.action.CreateNewEntryAction;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.strategy.AbstractEntryActionStrategy;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.module.resolver.ExtendedSearchWorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.SearchParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The search of one entity opened from the main menu: it lists the entity's records, and the text sent from its
 * search field narrows them on the server. A row opens the record's detail.
 */
public class EntitySearchLevelFragment extends WorkSpaceListLevelFragment implements TextView.OnEditorActionListener {

    public static EntitySearchLevelFragment newInstance(EntityMetaDataParcelable entityMetaData, String title, int fragmentTagIndex) {
        // Only the entity is set on the search; the resolver's command adds a search parameter
        // only when displayName is non-null.
        SearchParcelable search = new SearchParcelable();
        search.entity = entityMetaData.id;
        WorkSpaceTableModelParcelable model = new WorkSpaceTableModelParcelable();
        model.entity = entityMetaData.id;
        // The entity id also serves as the drawable id, which getLevelIcon resolves through
        // Utilities.resolveDrawable.
        model.drawableId = entityMetaData.id;
        model.displayName = title;
        model.fragmentTag = String.valueOf(fragmentTagIndex);
        // true stores the result for offline use and reads it from storage while offline.
        model.mContextWorkSpaceResolver = new ExtendedSearchWorkSpaceResolverParcelable(search, true);
        EntitySearchLevelFragment fragment = new EntitySearchLevelFragment();
        fragment.setTableModel(model);
        return fragment;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_level_entity_search;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass inflates the layout from getLayoutResourceId, which must contain the
        // search_query field used next.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((EditText) view.findViewById(R.id.search_query)).setOnEditorActionListener(this);
        return view;
    }

    /**
     * A creatable entity offers a new entry.
     */
    @Override
    protected void resolveActionStrategy(View rootView) {
        actionResolverStrategy = new AbstractEntryActionStrategy() {
            @Override
            protected List<IButtonAction> resolveLevelFragmentFABs(boolean isReadOnly) {
                List<IButtonAction> actions = new ArrayList<>();
                // This check runs each time the actions are resolved, so it uses whatever entity
                // the model holds then; openWorkSpaceAt overwrites that entity with the opened
                // record's.
                if (EntityMetaDataLogicController.isCreatable(mWorkSpaceTableModel.entity)) {
                    actions.add(new CreateNewEntryAction(EntitySearchLevelFragment.this, mWorkSpaceTableModel.entity));
                }
                return actions;
            }
        };
    }

    /**
     * Searches the entered text (all records when it is empty).
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        // Trimming makes whitespace-only input empty, which is sent as no query so that all
        // records return. For example, "  abc " is sent as "abc".
        String query = view.getText().toString().trim();
        ((ExtendedSearchWorkSpaceResolverParcelable) getWorkSpaceResolver()).mQuery = Utilities.isEmpty(query) ? null : query;
        Utilities.hideKeyBoardFrom(getContext(), view);
        // false keeps the selected record from opening automatically, and true clears the rows
        // until the new workspace arrives.
        executeCommand(resolveWorkSpace(getWorkSpaceResolver(), false, true));
        return true;
    }
}
