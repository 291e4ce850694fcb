/*
 * Shows a list of T items in a RecyclerView, with row selection, a long-press contextual action
 * bar, text filtering and state that survives recreation. onCreateView finds the list views and
 * installs the adapter from createListAdapter. onActivityCreated restores content from the
 * retained cache (keyed by getListContentId) or reads the selection from arguments.
 * updateListContent pushes items into the adapter, sorts them, reapplies filter and selection and
 * updates the count label. onSaveInstanceState moves the list into the cache and nulls
 * mListContentParcelables, which onResumeFragment takes as the signal to reload it. Listeners are
 * attached on resume and detached on pause.
 */
package de.velnerex.crm.core.level;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.command.SaveListStateParcelableCacheAccessor;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.view.DefaultActionModeCallback;
import de.velnerex.crm.module.view.DefaultSelectableListAdapter;
import de.velnerex.crm.module.view.DependentContextListViewItem;
import de.velnerex.crm.module.view.HidingViewScrollListener;
import de.velnerex.crm.module.view.ItemClickSupport;
import de.velnerex.crm.module.view.SelectableListAdapter;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own click, long-click and filter TextWatcher listener; filtering relies on
 * each item's getDisplay text.
 */
public abstract class AbstractListLevelFragment<T extends DependentContextListViewItem> extends AbstractEntryLevelFragment<T>

    implements ItemClickSupport.OnItemClickListener, ItemClickSupport.OnItemLongClickListener, TextWatcher {

  // views
  protected View         mListContainerView;
  public RecyclerView    mRecyclerView;
  protected TextView     mRecyclerViewFilterCount;

  // setup
  public ArrayList<T>    mListContentParcelables = new ArrayList<T> ();
  /**
   * Whether the adapter sorts new content; saved as byte 1 or 0 under "doSortList".
   */
  private boolean        mDoSortList;

  // item selection + event handling
  public int             mSelectedPos;
  /**
   * When true, handleListRowSelection also highlights the current row; when false it only scrolls
   * to it.
   */
  public boolean         mUseRowSelection;
  /**
   * Non-null only while the contextual action bar is open; onItemClicked uses its presence to
   * choose selection mode over normal clicks.
   */
  public ActionMode      mLongTouchActionMode;


  @Override
  protected int getLayoutResourceId () {
    return R.layout.fragment_level_list;
  }


  @Override
  public AbstractLevelFragment getDelegateContext () {
    return this;
  }

  protected abstract int getListContainerId ();

  protected int getListViewId () {
    return R.id.listView_list;
  }

  /**
   * Takes the cached list for the tag and then clears that cache entry, so a cached list is handed
   * out only once.
   */
  public ArrayList<T> getListContent (String tag) {
    RetainedFragment retainedFragment =  getRetainedVO().mRetainedFragment;
    ArrayList<T> list = new SaveListStateParcelableCacheAccessor<T> (retainedFragment).getCache ().get (tag);
    new SaveListStateParcelableCacheAccessor<T> (retainedFragment).getCache ().clearCacheEntry (tag);
    return list;
  }

  @Override
  @Nullable
  public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = super.onCreateView (inflater, container, savedInstanceState);

    // A null root leaves every view field unset and skips adapter setup.
    if (rootView == null)
      return null;

    // With a list container, the filter count, hiding scroll listener and swipe refresh are set
    // up; without one, only the list view is looked up from the root.
    mListContainerView = rootView.findViewById (getListContainerId ());
    if (mListContainerView != null) {
      mRecyclerView = mListContainerView.findViewById (getListViewId ());
      mRecyclerViewFilterCount = mListContainerView.findViewById (R.id.listView_filter_count);

      // While scrolling, the filter container (if present) is registered to hide upward and the
      // FAB container downward.
      HidingViewScrollListener.HidingListenerVO hslVo = new HidingViewScrollListener.HidingListenerVO ();
      hslVo.scrollingView = mRecyclerView;
      if (mListContainerView.findViewById (R.id.listView_filter_container) != null)
        hslVo.hidingUpViews.add (mListContainerView.findViewById (R.id.listView_filter_container));
      hslVo.hidingDownViews.add (rootView.findViewById (R.id.fab_container));
      mHidingScrollListener = new HidingViewScrollListener (hslVo);

      mSwipeRefreshLayout = mListContainerView.findViewById (R.id.swipe_content_view_list);
      if (mSwipeRefreshLayout != null)
        mSwipeRefreshLayout.setColorSchemeColors (ContextCompat.getColor (getContext (), R.color.colorPrimary));
    } else
      mRecyclerView = rootView.findViewById (getListViewId ());

    // The list view id must resolve in one of the branches above, otherwise mRecyclerView is null
    // here and setAdapter throws.
    mRecyclerView.setAdapter (createListAdapter ());
    mRecyclerView.setLayoutManager (new LinearLayoutManager (getActivity ()));

    return rootView;
  }

  @Override
  public void onActivityCreated (@Nullable Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      mSelectedPos = savedInstanceState.getInt ("selectedListIndex");
      // The items come from the retained cache filled by persistLocalContent in
      // onSaveInstanceState, not from the Bundle.
      ArrayList<T> listContent = getListContent (getListContentId ());

      // With no cached content only mSelectedPos is restored, and neither FAB actions nor the
      // action mode are set up.
      if (listContent != null) {
        boolean doSortList = savedInstanceState.getByte ("doSortList") == 1;
        updateListContent (listContent, doSortList);
        initFabActions (getView ());

        boolean isActionModeEnabled = savedInstanceState.getByte ("isActionModeEnabled") == 1;
        if (isActionModeEnabled) {
          // The action mode is restarted and each saved position is toggled again; this works
          // because onSaveInstanceState cleared the selections first. Example: saved [2, 5]
          // toggles both and the bar shows "2".
          mLongTouchActionMode = ((CursorMainActivity) getActivity ()).startSupportActionMode (resolveActionModeCallback ());
          DefaultSelectableListAdapter adapter = (DefaultSelectableListAdapter) mRecyclerView.getAdapter ();
          ArrayList<Integer> selectedItems = savedInstanceState.getIntegerArrayList ("selectedListItems");
          for (int i = 0; i < selectedItems.size (); i ++)
            adapter.toggleSelection (selectedItems.get (i));
          ((TextView) mLongTouchActionMode.getCustomView ()).setText (String.valueOf (adapter.getSelectedItemCount ()));
          mLongTouchActionMode.invalidate ();
        }
      }
    } else {
      // On a fresh start the arguments must exist; FAB actions are only initialised here when
      // offline mode is on.
      mSelectedPos = getArguments ().getInt ("selectedListIndex");
      if (mOfflineEnabled)
        initFabActions (getView ());
    }

    super.onActivityCreated (savedInstanceState);
  }

  /**
   * The cache key defaults to the fragment tag; subclasses sharing a tag can override it.
   */
  protected String getListContentId () {
    return getTag ();
  }

  public void updateListContent (ArrayList<T> _listContent, boolean _doSortList) {
        updateListContent (_listContent, _doSortList, true);
  }
  
  /**
   * Order matters: items are set and sorted before the selection is mapped to a view index, and
   * the filter is reapplied last over the new items.
   */
  public void updateListContent (ArrayList<T> _listContent, boolean _doSortList, boolean _startWatcher) {
    mListContentParcelables = _listContent;
    mDoSortList = _doSortList;

    // Adapter which holds the items
    DefaultSelectableListAdapter adapter = (DefaultSelectableListAdapter) mRecyclerView.getAdapter ();

    // Show data
    adapter.setItems (mListContentParcelables);

    // Sorting contents when requested
    if (mDoSortList)
      adapter.sortItems (adapter.mAscSorting);

    // Offline flag from network reachability; setOfflineEnabled(true) at the end overrides it when
    // the main fragment is in offline mode.
    adapter.setOfflineStateEnabled (!Utilities.isReachable (getActivity ()));

    // Mark list row as selected
    handleListRowSelection (adapter);

    // Restore / update filtering, if needed
    if (mListContainerView != null) {
      // True when onTextChanged will recompute the count from the restored filter, so the
      // unfiltered count below is skipped.
      boolean filterValueRestoredFromView = false;
      View filterField = getListFilterView ();
      if (filterField instanceof TextView) {
        TextView filterView = (TextView) filterField;
        CharSequence filterText = filterView.getText ();

        // Check if a filter value exists and is not empty
        if (filterText != null && !Utilities.isEmpty (filterText.toString ())) {
          // The watcher is removed first so that clearing the text does not filter with an empty
          // query.
          filterView.removeTextChangedListener (this);
          filterView.setText ("");
          // Register the filter watcher before restoring the text only when
          // requested, so that restoring the text re-applies the filter.
          if (_startWatcher) {
            filterView.addTextChangedListener (this);
            filterValueRestoredFromView = true;
          }
          // With the watcher attached, this setText fires onTextChanged, which filters the new
          // items by the old text.
          filterView.setText (filterText);

          // Otherwise register the watcher after restoring the text,
          // so that restoring does not trigger filtering.
          if (!_startWatcher) {
            // When the filter text is empty, the watcher is neither removed nor added in this
            // method.
            filterView.addTextChangedListener (this);
          }
        }

        // Update the header filter count
        if (!filterValueRestoredFromView && mRecyclerViewFilterCount != null) {
          // A null list counts as zero; for 12 items the plural resource is chosen for 12 and
          // formatted with 12.
          int size = (mListContentParcelables != null) ? mListContentParcelables.size () : 0;
          mRecyclerViewFilterCount.setText (String.format (getResources ().getQuantityString (R.plurals.workSpaceTableView_unfiltered, size), size));
        }
      }
    }

    // **** Make action bar dissappear ****
    if (shouldCloseActionMode ())
      finishActionMode ();

    // Apply offline mode if it is enabled
    if (getRetainedVO ().mCursorMainFragment.mIsOfflineModeEnabled)
      setOfflineEnabled (true);
  }

  /**
   * Subclasses may return another view; anything that is not a TextView skips filter restoration.
   * onPauseFragment and onResumeFragment look up listView_filter directly, not through this
   * method.
   */
  protected View getListFilterView () {
    return mListContainerView.findViewById (R.id.listView_filter);
  }

  /**
   * Stores a view position (not a model index) in the adapter and redraws every row.
   */
  public void markListRowSelected (int newlySelected) {
    DefaultSelectableListAdapter adapter = (DefaultSelectableListAdapter) mRecyclerView.getAdapter ();
    adapter.mSelectedPos = newlySelected;
    adapter.notifyDataSetChanged ();
  }

  @Override
  protected void initFabActions (View view) {
    super.initFabActions (view);
    if (isLongTouchAvailable ()) {
      ItemClickSupport.addTo (mRecyclerView).setOnItemLongClickListener (null);
      ItemClickSupport.addTo (mRecyclerView).setOnItemLongClickListener (AbstractListLevelFragment.this);
    }
  }

  @Override
  protected void onPauseFragment () {
    super.onPauseFragment ();

    // Click listeners and the text watcher are detached so events while paused do not reach the
    // fragment; onResumeFragment attaches them again.
    if (mRecyclerView != null) {
      ItemClickSupport.addTo (mRecyclerView).setOnItemClickListener (null);
      if (isLongTouchAvailable ())
        ItemClickSupport.addTo (mRecyclerView).setOnItemLongClickListener (null);
    }

    if (mListContainerView != null) {
      View filterField = mListContainerView.findViewById (R.id.listView_filter);
      if (filterField instanceof EditText)
        ((EditText) filterField).removeTextChangedListener (this);
    }
  }

  @Override
  protected void onResumeFragment () {
    super.onResumeFragment ();

    if (mRecyclerView != null) {
      ItemClickSupport.addTo (mRecyclerView).setOnItemClickListener (this);
      if (isLongTouchAvailable ())
        ItemClickSupport.addTo (mRecyclerView).setOnItemLongClickListener (this);
    }

    if (mListContainerView != null) {
      View filterField = mListContainerView.findViewById (R.id.listView_filter);
      if (filterField instanceof EditText)
        ((EditText) filterField).addTextChangedListener (this);
    }

    // Restore the list content from the cache if it was released on save
    if (getArguments () != null && mListContentParcelables == null) {
      // The sort flag comes from the arguments here, not from the saved state as in
      // onActivityCreated.
      ArrayList<T> listContent = getListContent (getListContentId ());

      // An empty cached list leaves mListContentParcelables null, so the next resume tries the
      // cache again.
      if (listContent != null && listContent.size () > 0) {
        if (mRecyclerView != null)
          updateListContent (listContent, getArguments ().getByte ("doSortList") == 1);
      }
    }
  }

  @Override
  public void onSaveInstanceState (Bundle outState) {
    // Persist list content in the retained cache
    persistLocalContent (this, getListContentId (), mListContentParcelables);
    // Nulling the field marks the content as released, which onResumeFragment checks before
    // reloading from the cache.
    mListContentParcelables = null;

    outState.putInt ("selectedListIndex", mSelectedPos);
    outState.putByte ("doSortList", (byte) (mDoSortList ? 1 : 0));
    // The action mode counts as active only if multi-action is supported, so onActivityCreated
    // restarts it only then.
    outState.putByte ("isActionModeEnabled", (byte) (mLongTouchActionMode != null && isMultiActionSupported () ? 1 : 0));
    DefaultSelectableListAdapter adapter = (DefaultSelectableListAdapter) mRecyclerView.getAdapter ();
    if (adapter != null) {
      // Selected positions are saved before the adapter is emptied and cleared; onActivityCreated
      // toggles them back on.
      outState.putIntegerArrayList ("selectedListItems", adapter.getSelectedItems ());
      adapter.setItems (new ArrayList<T> ());
      adapter.clearSelections ();
    }

    super.onSaveInstanceState (outState);
  }

  @Override
  public void onDestroy () {
    super.onDestroy ();

    finishActionMode ();

    if (mRecyclerView != null) {
      // removeFrom detaches the click helper; its listeners are cleared so the helper keeps no
      // reference to this fragment.
      ItemClickSupport support = ItemClickSupport.removeFrom (mRecyclerView);
      if (support != null) {
        support.setOnItemClickListener (null);
        support.setOnItemLongClickListener (null);
      }
      mRecyclerView = null;
    }

    mListContainerView = null;
  }

  /**
   * Does nothing when no mode is active; nulling the field returns clicks to normal mode.
   */
  public void finishActionMode () {
    if (mLongTouchActionMode != null) {
      mLongTouchActionMode.finish ();
      mLongTouchActionMode = null;
    }
  }

  @Override
  public void onItemClicked (RecyclerView recyclerView, int position, View v) {
    DefaultSelectableListAdapter adapter = (DefaultSelectableListAdapter) mRecyclerView.getAdapter ();
    // Selection mode: toggle the row, show the count in the bar's custom view and invalidate it to
    // refresh the menu. Example: with single selection, item 3 selected and item 5 tapped, 3 is
    // cleared, 5 toggled, and the bar shows "1".
    if (mLongTouchActionMode != null) {
      // //////////////// Selection mode vs. normal mode //////////////////////
      // If enabled, remove all previous selection.
      if (isSingleSelectionEnabled ())
        adapter.clearSelections ();

      adapter.toggleSelection (position);
      ((TextView) mLongTouchActionMode.getCustomView ()).setText (String.valueOf (adapter.getSelectedItemCount ()));
      mLongTouchActionMode.invalidate ();
      
      // Deselecting the last item closes the action bar.
      if (adapter.getSelectedItemCount () == 0) {
        finishActionMode ();
      }
    } else {
      // The row is toggled only for the duration of handleItemClicked and cleared afterwards; the
      // returned model index becomes mSelectedPos.
      adapter.toggleSelection (position);
      mSelectedPos = handleItemClicked (recyclerView, position, v);
      adapter.clearSelections ();
    }
  }

  @Override
  public boolean onItemLongClicked (RecyclerView recyclerView, int pos, View v) {
    // A long click starts selection mode only when multi-action is supported and no mode is open;
    // it returns true only in that case.
    if (isMultiActionSupported () && mLongTouchActionMode == null) {

      // //////////////// Selection mode vs. normal mode //////////////////////
      DefaultSelectableListAdapter adapter = (DefaultSelectableListAdapter) mRecyclerView.getAdapter ();
      adapter.toggleSelection (pos);

      // Start the contextual action bar
      mLongTouchActionMode = ((CursorMainActivity) getActivity ()).startSupportActionMode (resolveActionModeCallback ());
      return true;
    }

    return false;
  }

    /**
     * A new callback bound to the current adapter is built for each action mode start.
     */
    private ActionMode.Callback resolveActionModeCallback() {
        return new DefaultActionModeCallback(this, (DefaultSelectableListAdapter) mRecyclerView.getAdapter());
    }

    protected boolean shouldCloseActionMode () {
    return true;
  }

  /**
   * Default is off: long clicks never open the action bar and the saved action-mode flag stays 0.
   */
  protected boolean isMultiActionSupported () {
    return false;
  }

  protected boolean isSingleSelectionEnabled () {
    return false;
  }

  /**
   * Converts the view position to a model index when the adapter is a
   * DefaultSelectableListAdapter, otherwise returns the position unchanged.
   */
  protected int handleItemClicked (RecyclerView recyclerView, int position, View v) {
    return recyclerView.getAdapter () instanceof DefaultSelectableListAdapter ? ((DefaultSelectableListAdapter) recyclerView.getAdapter ()).getModelIndex (position) : position;
  }


  @Override
  public void afterTextChanged (Editable s) {/* unused */}

  @Override
  public void beforeTextChanged (CharSequence s, int start, int count, int after) {/* unused */}


  @Override
  public void onTextChanged (CharSequence s, int start, int before, int count) {
    if (mRecyclerView.getAdapter () instanceof DefaultSelectableListAdapter) {
      DefaultSelectableListAdapter adapter = (DefaultSelectableListAdapter) mRecyclerView.getAdapter ();
      // The typed text is matched against the adapter's filtered item container list, and the
      // result replaces the shown items.
      List<T> filteredItems = filter (adapter.getFilteredItemContainerList (), s.toString ());

      // Make actions bar invisible
      finishActionMode ();

      // Fill items to list
      adapter.setFilter (filteredItems);
      handleListRowSelection (adapter);

      // Update the header filter count
      if (mRecyclerViewFilterCount != null) {
        // Equal counts show the unfiltered message; otherwise the filtered message gets the shown
        // and total counts, e.g. 3 and 12.
        if (adapter.getItemCount () == adapter.getItems ().size ()) {
          mRecyclerViewFilterCount.setText (String.format (getResources ().getQuantityString (R.plurals.workSpaceTableView_unfiltered, adapter.getItemCount ()), adapter.getItemCount ()));
        } else {
          mRecyclerViewFilterCount.setText (getString (R.string.workSpaceTableView_filtered, adapter.getItemCount (), adapter.getItems ().size ()));
        }
      }
    }
  }

  /**
   * Mark the currently viewed list item in the list
   */
  private void handleListRowSelection (DefaultSelectableListAdapter adapter) {
    // An empty list skips this; otherwise mSelectedPos is mapped to its current view position,
    // highlighted if enabled, and scrolled to.
    if (adapter.getItemCount () > 0) {
      int newViewPos = adapter.getViewIndex (mSelectedPos);
      if (mUseRowSelection)
        markListRowSelected (newViewPos);
      mRecyclerView.scrollToPosition (newViewPos);
    }
  }

  @Override
  protected void setOfflineEnabled (boolean isOfflineMode) {
    super.setOfflineEnabled (isOfflineMode);

    // **** Make action bar dissappear *****
    finishActionMode ();

    // Only a DefaultSelectableListAdapter receives the offline flag.
    if (mRecyclerView.getAdapter () instanceof DefaultSelectableListAdapter)
      ((DefaultSelectableListAdapter) mRecyclerView.getAdapter ()).setOfflineStateEnabled (isOfflineMode);
  }

  /**
   * Case-insensitive substring match of the query against each item's getDisplay in the default
   * locale, keeping input order. An empty query matches every item, because every string contains
   * "".
   */
  protected List<T> filter (List<T> modelList, String query) {
    // **** Make action bar dissappear ****
    finishActionMode ();

    String lowerCaseQuery = query.toLowerCase (Locale.getDefault ());

    final List<T> filteredModelList = new ArrayList<T> ();

    for (T model : modelList) {
      final String text = model.getDisplay ().toLowerCase (Locale.getDefault ());
      if (text.contains (lowerCaseQuery)) {
        filteredModelList.add (model);
      }
    }

    return filteredModelList;
  }

  /**
   * updateListContent, onSaveInstanceState and the click handlers cast the adapter to
   * DefaultSelectableListAdapter, so an override must return that type.
   */
  protected RecyclerView.Adapter createListAdapter () {
    return new SelectableListAdapter<T> (new ArrayList<T> (), true);
  }

  @Override
  public WorkSpaceParcelable getWorkSpace () {
    return null;
  }

  /**
   * List levels report no workspace and no selected entries by default; isListLevel returns true.
   */
  @Override
  public List<T> getSelectedEntries () {
    return null;
  }

  @Override
  public boolean isListLevel () {
    return true;
  }

}
