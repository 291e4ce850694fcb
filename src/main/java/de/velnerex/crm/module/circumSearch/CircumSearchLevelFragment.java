/*
 * Reads the app settings stored as a string under "AppSettings" and lists the display names of
 * their circum searches. A click opens a workspace list level for the chosen search in the current
 * level container. mSearches holds the searches in the same order as the adapter's names, so a
 * clicked position indexes both.
 */
package de.velnerex.crm.module.circumSearch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.level.command.OpenEntityLevelCommand;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.resolver.ExtendedSearchWorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.WorkSpaceListLevelFragment;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.SearchParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;

/**
 * Lists the circum searches of the app settings; a click runs the search in a workspace list level of this
 * container.
 */
public class CircumSearchLevelFragment extends AbstractLevelFragment implements AdapterView.OnItemClickListener {

    /**
     * Filled in onCreateView; row i of the list shows entry i, which onItemClick relies on when it
     * looks up the clicked position.
     */
    private ArrayList<SearchParcelable> mSearches;

    /**
     * The tag index is stored as a string argument under "fragmentTag" for the level framework to
     * read.
     */
    public static CircumSearchLevelFragment newInstance(int fragmentTagIndex) {
        CircumSearchLevelFragment fragment = new CircumSearchLevelFragment();
        Bundle args = new Bundle();
        args.putString("fragmentTag", String.valueOf(fragmentTagIndex));
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_level_circum_search, container, false);
        AppSettingsParcelable appSettings = ObjectMapperHelper.INSTANCE.getMappedParcelable(PersistenceLogicController.getString(getContext(), "AppSettings", ""), AppSettingsParcelable.class);
        // Missing settings, settings the mapper could not read, or settings without circum
        // searches all give an empty list, so the list shows no rows and mSearches is not null
        // after this line.
        mSearches = appSettings != null && appSettings.circumSearches != null ? appSettings.circumSearches : new ArrayList<SearchParcelable>();
        ArrayList<String> names = new ArrayList<>();
        for (SearchParcelable search : mSearches) {
            names.add(search.getDisplay());
        }
        ListView listView = view.findViewById(R.id.circum_search_list);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchParcelable search = mSearches.get(position);
        RetainedVO vo = getRetainedVO();
        WorkSpaceTableModelParcelable model = new WorkSpaceTableModelParcelable();
        model.entity = search.entity;
        // The entity name also serves as the drawable id of the new level's icon.
        model.drawableId = search.entity;
        model.displayName = search.getDisplay();
        // Takes the main fragment's tag counter and then increments it, so each opened level gets
        // its own tag; e.g. a counter of 7 gives this level "7" and leaves 8 for the next one.
        model.fragmentTag = String.valueOf(vo.mCursorMainFragment.mFragmentTagIndex++);
        // The list level gets its records through a resolver built on the chosen search, with
        // false as the second argument.
        model.mContextWorkSpaceResolver = new ExtendedSearchWorkSpaceResolverParcelable(search, false);
        executeCommand(new OpenEntityLevelCommand(WorkSpaceListLevelFragment.newInstance(model), vo.mLevelContainerFragment));
    }

    @Override
    public String getDisplayName(Context context) {
        return context.getString(R.string.circumSearch_title);
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_circum_search);
    }

    @Override
    public LevelType getLevelType() {
        return LevelType.ENTITY;
    }
}
