/*
 * Builds the command-search screen from one layout, with three lists: a horizontal entity-filter
 * row, the search history, and the command results. The history and command lists get their
 * adapters from the public result fields, and the public flags decide which cards show. Submitting
 * text, tapping an entity chip and tapping a history entry all lead to search(). search() puts the
 * trimmed text into mLuceneQuery and then runs either a history-load command or a search command,
 * tagged with this fragment's tag. selectEntities() keeps mLuceneEntities and mLuceneQuery's
 * entity list in step, and tapping a result row runs its strategy and then removes the fragment.
 */
package de.velnerex.crm.module.bpm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.commandsearch.CommandResultListAdapter;
import de.velnerex.crm.module.commandsearch.CommandSearchController;
import de.velnerex.crm.module.commandsearch.CommandSearchStrategy;
import de.velnerex.crm.module.commandsearch.HistoryResultListAdapter;
import de.velnerex.crm.module.commandsearch.command.CommandSearchCommand;
import de.velnerex.crm.module.commandsearch.command.LoadSearchHistoryCommand;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.LuceneQueryParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.SearchHistoryParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.module.view.ItemClickSupport;
import de.velnerex.crm.module.view.TaskFilterSelectableAdapter;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The command search, shown over the main screen (tag "CommandSearchFragment" in the activity's fragment manager).
 * The user picks the entities to search (all lucene entities of the app settings, or one of them), types a text and
 * gets commands and matching records from the server; until then the earlier searches show. The main screen
 * (CursorMainFragmentEventStrategy) fills the results, the history and the visibility of the cards into the public
 * fields, which outlive the view. Running an item closes the search.
 */
public class CommandSearchLevelFragment extends AbstractLevelFragment implements TextView.OnEditorActionListener {

    /**
     * The four card flags are read in onCreateView to choose VISIBLE or GONE. By default only the
     * entities card is visible.
     */
    public boolean mSearchResultCardViewVisibility;
    public boolean mCommandEntitiesCardViewVisibility = true;
    public boolean mHistoryCardViewVisibility;
    public boolean mCommandSearchViewVisibility;

    /**
     * Stays null until it is set from outside. It is handed unchanged to CommandResultListAdapter
     * each time the view is built.
     */
    public ArrayList<CommandItemParcelable> mCommandResultList;
    /**
     * Created with the fragment, not the view, so its query text and selected entities outlive a
     * rebuilt view. onCreateView reads selectedEntities from it to preselect a chip.
     */
    public LuceneQueryParcelable mLuceneQuery = new LuceneQueryParcelable();
    /** The entities searched; the same as mLuceneQuery.selectedEntities. */
    public List<String> mLuceneEntities;
    /**
     * Null means the history was never loaded. onActivityCreated checks this to decide whether to
     * request it.
     */
    public ArrayList<SearchHistoryParcelable> mHistoryResultList;

    /**
     * Assigned anew in every onCreateView, so each one refers to the lists of the current view
     * only.
     */
    public RecyclerView mCommandListView;
    public RecyclerView mHistoryListView;

    private EditText mSearchText;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_command_search, container, false);
        mSearchText = view.findViewById(R.id.command_search_text);
        // Editor actions on the search field, such as the keyboard's search key, lead to
        // onEditorAction.
        mSearchText.setOnEditorActionListener(this);
        view.findViewById(R.id.command_search_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Entry 0 stands for all lucene entities.
        AppSettingsParcelable appSettings = ObjectMapperHelper.INSTANCE.getMappedParcelable(PersistenceLogicController.getString(getContext(), "AppSettings", ""), AppSettingsParcelable.class);
        // The three lists stay index-aligned, one entry per chip. For luceneEntities ["A","B"],
        // entities is ["", "A", "B"] and drawables is ["ic_search", "A", "B"].
        List<String> entities = new ArrayList<>();
        List<String> displayNames = new ArrayList<>();
        List<String> drawables = new ArrayList<>();
        entities.add("");
        displayNames.add(getString(R.string.commandSearch_allEntities));
        drawables.add("ic_search");
        for (String entity : appSettings.luceneEntities) {
            EntityMetaDataParcelable metaData = EntityMetaDataLogicController.resolveEntityMetaData(getRetainedVO().mRetainedFragment, entity);
            entities.add(entity);
            // Without metadata for the entity, the chip shows the raw entity name.
            displayNames.add(metaData != null ? metaData.displayName : entity);
            // For an entity chip, the drawable name is the entity name itself, with no prefix.
            drawables.add(entity);
        }
        // The chip preselected is the single entity chosen before, if exactly one was chosen.
        // Otherwise it is "", the all-entities chip. For selectedEntities ["X","Y"], the
        // all-entities chip is preselected.
        TaskFilterSelectableAdapter entitiesAdapter = new TaskFilterSelectableAdapter(entities, mLuceneQuery.selectedEntities.size() == 1 ? mLuceneQuery.selectedEntities.get(0) : "",
                displayNames, drawables, getContext()) {
            @Override
            protected void handleGridEntryClicked(List<String> selectedItems) {
                // The new selection is stored before search() runs, so the current text is
                // searched in the new entities at once. With an empty text field, the history
                // loads instead.
                selectEntities(selectedItems);
                search();
            }
        };
        RecyclerView entitiesView = view.findViewById(R.id.command_entities_list);
        entitiesView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        entitiesView.setAdapter(entitiesAdapter);
        // Only on the fragment's first view is the adapter's initial selection copied into the
        // query, so a search always has entities. On later views the earlier choice in
        // mLuceneQuery is kept.
        if (mLuceneEntities == null) {
            selectEntities(entitiesAdapter.getSelectedItems());
        }

        mHistoryListView = view.findViewById(R.id.command_history_list);
        mHistoryListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets mHistoryResultList as it is now, which may still be null before the
        // history has loaded.
        mHistoryListView.setAdapter(new HistoryResultListAdapter(mHistoryResultList));
        ItemClickSupport.addTo(mHistoryListView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The tapped entry's query is written into the text field first, because search()
                // reads its text from there.
                mSearchText.setText(((HistoryResultListAdapter) recyclerView.getAdapter()).getItem(position).data.query);
                search();
            }
        });

        mCommandListView = view.findViewById(R.id.command_search_view);
        mCommandListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mCommandListView.setAdapter(new CommandResultListAdapter(getContext(), this, mCommandResultList));
        ItemClickSupport.addTo(mCommandListView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                CommandItemParcelable item = ((CommandResultListAdapter) recyclerView.getAdapter()).getItem(position);
                // Divider rows only separate groups, so a tap on one does nothing.
                if (!item.divider) {
                    // The strategy is the enum constant named by item.actionType. An actionType
                    // that names no constant makes valueOf throw IllegalArgumentException.
                    new CommandSearchController(CommandSearchStrategy.valueOf(item.actionType)).doAction(item, getRetainedVO());
                    // The fragment closes only after the action has been handed its item and the
                    // retained VO.
                    close();
                }
            }
        });

        // The stored flags are applied to the freshly inflated cards.
        view.findViewById(R.id.search_result_cardview).setVisibility(mSearchResultCardViewVisibility ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.command_entities_cardview).setVisibility(mCommandEntitiesCardViewVisibility ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.command_history_cardview).setVisibility(mHistoryCardViewVisibility ? View.VISIBLE : View.GONE);
        mCommandListView.setVisibility(mCommandSearchViewVisibility ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The history is requested only when the fragment instance has no list yet. A view rebuilt
        // on a kept instance reuses the list it has.
        if (mHistoryResultList == null) {
            executeCommand(new LoadSearchHistoryCommand(getTag()));
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action starts a search, whatever actionId and event are. Returning true
        // marks the action as handled.
        search();
        return true;
    }

    /**
     * Searches the entered text in the selected entities; without a text the history of those entities shows.
     */
    private void search() {
        // The text is trimmed, so input of only spaces counts as empty and loads the history
        // rather than searching.
        mLuceneQuery.query = mSearchText.getText().toString().trim();
        Utilities.hideKeyBoardFrom(getContext(), mSearchText);
        // Both commands take getTag(), the tag this fragment was added under.
        executeCommand(Utilities.isEmpty(mLuceneQuery.query) ? new LoadSearchHistoryCommand(getTag()) : new CommandSearchCommand(mLuceneQuery, getTag()));
    }

    /**
     * mLuceneEntities keeps the adapter's own list. The query gets a new ArrayList, so changes to
     * the adapter's list do not reach the query.
     */
    private void selectEntities(List<String> entities) {
        mLuceneEntities = entities;
        mLuceneQuery.selectedEntities = new ArrayList<>(entities);
    }

    private void close() {
        // The keyboard is hidden while mSearchText is still attached, before the remove
        // transaction is committed.
        Utilities.hideKeyBoardFrom(getContext(), mSearchText);
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public String getDisplayName(Context context) {
        return context.getString(R.string.commandSearch_hint);
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_search);
    }

    @Override
    public LevelType getLevelType() {
        return LevelType.COMMAND_SEARCH;
    }
}
