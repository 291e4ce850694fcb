/*
 * Shows one level of the MyCrm tree as a RecyclerView list. The root level is made from app
 * settings and sub-levels from a folder's children. Clicking a folder opens a new level of this
 * class through a command chain; other entries become a command item run by the matching search
 * strategy. The list survives recreation through a retained cache keyed by the level's tag, which
 * onSaveInstanceState writes and onCreateView reads once. While resumed, the level listens to
 * DefaultObservable.
 */
package de.velnerex.crm.module.mycrm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.SaveListStateCache;
import de.velnerex.crm.core.command.SaveListStateParcelableCacheAccessor;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.level.command.OpenEntityLevelCommand;
import de.velnerex.crm.core.persistence.controller.MetaDataLogicController;
import de.velnerex.crm.module.commandsearch.CommandSearchController;
import de.velnerex.crm.module.commandsearch.CommandSearchStrategy;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.mycrm.parcelable.AbstractMyCrmParcelable;
import de.velnerex.crm.module.mycrm.parcelable.MyCrmContainerParcelable;
import de.velnerex.crm.module.mycrm.parcelable.MyCrmFolderParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.module.view.ItemClickSupport;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * One level of the MyCrm tree. Folders open a new level of this class, other entries run their
 * command, and sync status updates rebuild the root level's list.
 */
public class MyCrmLevelFragment extends AbstractLevelFragment implements ItemClickSupport.OnItemClickListener,Observer{

	/**
	 * Created in onCreateView and set to null in onDestroy; the pause and resume hooks check it
	 * for null.
	 */
	private RecyclerView mRecyclerView;
    private MyCrmRecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Root level factory. Only this factory stores appSettings, and getLevelIcon and update use
     * its presence to tell the root level from a folder level.
     */
    public static MyCrmLevelFragment newInstance(int fragmentTagIndex, AppSettingsParcelable appSettings) {
        final MyCrmLevelFragment fragment = new MyCrmLevelFragment();
        Bundle args = new Bundle();
        args.putString("fragmentTag", String.valueOf(fragmentTagIndex));
        //This one will be null anyway, but just to be safe for saved savedInstanceState restore
        args.putParcelableArrayList("children_list", null);
        // The root level's display name is the MyCrm title from the app settings.
        args.putString("root_folder_displayname", appSettings.myCrmTitle);
        args.putParcelable("appSettings", appSettings);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Folder level factory. It stores no appSettings, so this level gets the folder icon and
     * ignores sync updates.
     */
    public static MyCrmLevelFragment newInstance(int fragmentTagIndex, String folderDisplayName, ArrayList<AbstractMyCrmParcelable> children) {
        final MyCrmLevelFragment fragment = new MyCrmLevelFragment();
        final Bundle args = new Bundle();
        args.putString("fragmentTag", String.valueOf(fragmentTagIndex));
        args.putParcelableArrayList("children_list", children);
        args.putString("root_folder_displayname", folderDisplayName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_level_mycrm, container, false);
        mRecyclerView = view.findViewById(R.id.mycrmlist);
        mLinearLayoutManager = new LinearLayoutManager(this.getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // A list cached by onSaveInstanceState (under this level's tag) takes precedence over the
        // arguments and is removed after reading, so it is restored only once.
        final SaveListStateCache listStateCache = new SaveListStateParcelableCacheAccessor<>(getRetainedVO().mRetainedFragment).getCache();
        // The key is "children_list" plus the fragment tag, the same key onSaveInstanceState
        // writes; for example, tag "3" reads "children_list3".
        ArrayList restoredChildrenList = listStateCache.get("children_list" + getArguments().getString("fragmentTag"));
        listStateCache.clearCacheEntry("children_list" + getArguments().getString("fragmentTag"));

        // An empty cached list counts as absent, so the argument list is used instead. For the
        // root level that list is null, and the adapter shows zero rows until update fills it.
        restoredChildrenList = (restoredChildrenList == null || restoredChildrenList.size() == 0 ? this.getArguments().getParcelableArrayList("children_list") : restoredChildrenList);

        // The offline flag is the opposite of reachability at the moment the view is created.
        this.mAdapter = new MyCrmRecyclerViewAdapter(restoredChildrenList,!Utilities.isReachable(getActivity()));

        mRecyclerView.setAdapter(mAdapter);
        // The click listener is attached here and again on resume, and removed on pause.
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(this);


        return view;
    }

    @Override
    public void onDestroyView(){
        Utilities.hideKeyBoardFrom(this.getContext(), this.getView());
        super.onDestroyView();
    }

    @Override
    public String getDisplayName(Context context){
        return this.getArguments().getString("root_folder_displayname");
    }

    @Override
    public Drawable getLevelIcon(Context context){
    	// Only the root level has appSettings, so it gets the MyCrm icon; folder levels get the
    	// folder icon.
    	return (this.getArguments().getParcelable("appSettings") != null ? ContextCompat.getDrawable(context,R.mipmap.ic_mycrm) : ContextCompat.getDrawable(context,R.mipmap.ic_mycrmfolder));
    }

    @Override
    public LevelType getLevelType(){
        return LevelType.SINGLETON_MYCRM;
    }

    @Override
    protected void onPauseFragment() {
        super.onPauseFragment();
        // Stops sync updates and clicks while paused; onResumeFragment turns both back on.
        DefaultObservable.getInstance().deleteObserver(MyCrmLevelFragment.this);
        if (mRecyclerView != null){
            ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(null);
        }
    }

    @Override
    protected void onResumeFragment() {
        super.onResumeFragment();
        if (mRecyclerView != null){
            ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(this);
        }
        DefaultObservable.getInstance().addObserver(MyCrmLevelFragment.this);
    }

    @Override
    public void onDestroy(){
        // java.util.Observable ignores removing an observer that is not registered, so this does
        // nothing if pausing already removed it.
        DefaultObservable.getInstance().deleteObserver(MyCrmLevelFragment.this);
    	super.onDestroy();
        mRecyclerView = null;
        mLinearLayoutManager = null;
        mAdapter = null;
    }
	
	@Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // The position indexes the adapter's current list, which update may have replaced.
        final AbstractMyCrmParcelable abstractChildParcelable = mAdapter.mItems.get(position);

        // When offline, only folders react. Command entries are ignored, and they are also drawn
        // disabled.
        if (mAdapter.mOfflineState && !(abstractChildParcelable instanceof MyCrmFolderParcelable)){
            return;
        }
        if(abstractChildParcelable instanceof MyCrmFolderParcelable){
            final RetainedVO retainedVO = getRetainedVO();
            // The shared tag counter is read and then incremented, so the new folder level gets
            // its own tag and its own list cache key.
            final OpenEntityLevelCommand createNewExplorer = new OpenEntityLevelCommand(newInstance(retainedVO.mCursorMainFragment.mFragmentTagIndex++, abstractChildParcelable.displayName, ((MyCrmFolderParcelable)abstractChildParcelable).children), retainedVO.mLevelContainerFragment);
            retainedVO.mRetainedFragment.getCommandLogicController().createCommandChain(retainedVO.mRetainedFragment, createNewExplorer);
            // The offline flag is refreshed after the folder opens, so this level's entries match
            // current reachability.
            this.mAdapter.setOfflineStateEnabled(!Utilities.isReachable(retainedVO.mCursorMainFragment.getActivity()));
        }else{
            CommandItemParcelable commandItem = abstractChildParcelable.convertTo();
            if (commandItem != null){
                // The command item's action type names a CommandSearchStrategy constant;
                // Enum.valueOf throws for any name that is not one.
                CommandSearchController commandSearch = new CommandSearchController(CommandSearchStrategy.valueOf(commandItem.actionType));
                commandSearch.doAction(commandItem, getRetainedVO());
            }
        }
    }

	@Override
	protected void setOfflineEnabled(boolean enabled){
		super.setOfflineEnabled(enabled);
		// Passes the state on to the adapter, which then redraws every row.
		this.mAdapter.setOfflineStateEnabled(enabled);
	}

	/**
	 * Refresh mycrm on sync end!
	 */
	@Override
	public void update(Observable observable, Object data){
		super.update(observable, data);
		// On sync end the root level's list is replaced by the root children from metadata; a
		// sub-folder level keeps its folder's entries.
		if (data instanceof MyCrmStatus && ((MyCrmStatus)data).isUpdateFinished() && getArguments().getParcelable("appSettings") != null) {
			// The root children come from the MyCrm metadata entry.
			final MyCrmContainerParcelable myCrmContainer = MetaDataLogicController.resolve("MyCrm", MyCrmContainerParcelable.class);
			// A new adapter replaces the old one, so the clicks and the saved state now use the
			// new list through mAdapter.mItems.
			this.mAdapter = new MyCrmRecyclerViewAdapter(myCrmContainer.root.children, !Utilities.isReachable(getActivity()));
            mRecyclerView.setAdapter(mAdapter);
		}
	}

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        final SaveListStateCache listStateCache = new SaveListStateParcelableCacheAccessor<>(getRetainedVO().mRetainedFragment).getCache();
        // Saves the current list, including one replaced by update, for onCreateView to restore
        // under the same key.
        listStateCache.put("children_list" + getArguments().getString("fragmentTag"), this.mAdapter.mItems);
    }
}
