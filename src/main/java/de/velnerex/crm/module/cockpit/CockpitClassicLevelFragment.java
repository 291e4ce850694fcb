/*
 * Shows the default cockpit search from the app settings as a workspace list level and opens the
 * chosen workspace as an entity list. The settings are read from two places: the parcelable stored
 * in the arguments by newInstance (closability, the entity and name of the opened list) and the
 * persisted "AppSettings" string, parsed again on each use (the title, the resolver). A tap
 * reaches openWorkSpaceAt, which builds a fresh resolver through getWorkSpaceResolver and runs an
 * open-list command on the main fragment held in the retained VO.
 */
package de.velnerex.crm.module.cockpit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.entity.command.OpenWorkSpaceListLevelContainerCommand;
import de.velnerex.crm.module.resolver.ExtendedSearchWorkSpaceResolverParcelable;
import de.velnerex.crm.module.resolver.WorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.AbstractWorkSpaceLevelFragment;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.SearchParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

public class CockpitClassicLevelFragment extends AbstractWorkSpaceLevelFragment {

    /**
     * The arguments hold the metadata id under "entityName", the settings parcelable and the tag
     * index as a string. metaData must not be null because its id is read here, and settings must
     * not be null for the later isClosable and openWorkSpaceAt calls.
     */
    public static CockpitClassicLevelFragment newInstance(final int fragmentTagIndex, final EntityMetaDataParcelable metaData, final AppSettingsParcelable settings) {
        CockpitClassicLevelFragment fragment = new CockpitClassicLevelFragment();
        Bundle args = new Bundle();
        args.putString("entityName", metaData.id);
        args.putParcelable("appSettings", settings);
        args.putString("fragmentTag", String.valueOf(fragmentTagIndex));
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        // The inherited view is extended, not replaced: only the list title is made visible and
        // filled in.
        final View lView = super.onCreateView(inflater, container, savedInstanceState);

        TextView lQueryTitle = lView.findViewById(R.id.tv_title_list);
        lQueryTitle.setVisibility(View.VISIBLE);
        // The title comes from the persisted settings at view creation time, not from the
        // arguments bundle, so it follows whatever is stored when the view is built.
        AppSettingsParcelable appSettings = ObjectMapperHelper.INSTANCE.getMappedParcelable(PersistenceLogicController.getString(getContext(), "AppSettings", ""), AppSettingsParcelable.class);
        lQueryTitle.setText(appSettings.defaultCockpitSearch.getDisplay());

        return lView;

    }

    @Override
    public String getDisplayName(Context context) {
        return context.getResources().getString(R.string.defaultCockpitView_title);
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_cockpit);
    }

    @Override
    public LevelType getLevelType() {
        return LevelType.DEFAULT_COCKPIT;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_level_cockpit;
    }

    @Override
    protected boolean useSpecialOfflineHandling() {
        return false;
    }

    /**
     * Whether the user may close this level follows the showInfoboardDesktop flag of the settings
     * given to newInstance.
     */
    @Override
    public boolean isClosable() {
        Bundle bundle = getArguments();
        AppSettingsParcelable appSettings = bundle.getParcelable("appSettings");

        return appSettings.showInfoboardDesktop;
    }

    @Override
    public WorkSpaceResolverParcelable getWorkSpaceResolver() {
        // Each call parses the persisted settings again and returns a new resolver for the default
        // cockpit search, so callers may change the result without affecting later calls.
        AppSettingsParcelable appSettings = ObjectMapperHelper.INSTANCE.getMappedParcelable(PersistenceLogicController.getString(getContext(), "AppSettings", ""), AppSettingsParcelable.class);
        SearchParcelable search = appSettings.defaultCockpitSearch;
        ExtendedSearchWorkSpaceResolverParcelable workSpaceResolverParcelable = new ExtendedSearchWorkSpaceResolverParcelable(search, true);
        // The resolver carries this fragment's tag as assigned when the fragment was added.
        workSpaceResolverParcelable.mFragmentTag = this.getTag();

        return workSpaceResolverParcelable;
    }

    @Override
    protected void openWorkSpaceAt(WorkSpaceParcelable workSpace, int position) {
        // The retained VO supplies the main fragment that the open command is run against.
        final AbstractLevelFragment.RetainedVO vo = getRetainedVO();

        Bundle bundle = getArguments();
        AppSettingsParcelable appSettings = bundle.getParcelable("appSettings");
        SearchParcelable search = appSettings.defaultCockpitSearch;

        int adjustedPosition = position;
        // A new resolver is built on each open, so setting the workspace id below changes only
        // this command's copy.
        WorkSpaceResolverParcelable resolver = getWorkSpaceResolver();
        // offline the list shows the stored copy of the shown workspace
        resolver.mWorkSpaceId = workSpace.metaData.id;
        // The list opens for the entity and display name of the argument settings' default search,
        // at the tapped position, with the hosting activity's connection state. getActivity must
        // be a CursorMainActivity or the cast throws.
        OpenWorkSpaceListLevelContainerCommand openEntityList = new OpenWorkSpaceListLevelContainerCommand(search.entity, search.displayName, adjustedPosition, ((CursorMainActivity) getActivity()).isConnected(), resolver, null, vo.mCursorMainFragment);
        executeCommand(openEntityList);
    }
}
