/*
 * Routes events arriving at the main fragment to a handler per enum constant, each constant named
 * after the type its handler casts the event to, with the empty handleEvent at the bottom as the
 * fallback. Handlers read and write the fragment's fields directly: navigation menu badges, the
 * draft result counters and their shared delay timer, the notification list adapter, the offline
 * flag and its go-online snackbar, and the command search fragment's result and history lists.
 * Badge and draft notice updates are posted to the fragment's handler. Network and draft work is
 * queued as command chains on the retained fragment's command logic controller, and
 * setOfflineEnabled spreads the offline flag to every open level.
 */
package de.velnerex.crm.core.level;

import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.CommandChain;
import de.velnerex.crm.core.connectivity.ConnectionChangeReceiverActivity;
import de.velnerex.crm.core.notification.AbstractNotificationMessage;
import de.velnerex.crm.core.notification.ErrorNotificationMessage;
import de.velnerex.crm.core.notification.SuccessNotificationMessage;
import de.velnerex.crm.module.bpm.CommandSearchLevelFragment;
import de.velnerex.crm.module.bpm.TaskListLevelFragment;
import de.velnerex.crm.module.bpm.TaskListOpenEvent;
import de.velnerex.crm.module.bpm.command.QueryTaskListCommand;
import de.velnerex.crm.module.commandsearch.CommandResultListAdapter;
import de.velnerex.crm.module.commandsearch.CommandSearchStrategy;
import de.velnerex.crm.module.commandsearch.HistoryResultListAdapter;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.CommandResultParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.SearchHistoryContainerParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.SearchHistoryParcelable;
import de.velnerex.crm.module.entity.command.HandleDraftsCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.DelayTimer;
import de.velnerex.crm.module.entity.field.DraftResultEvent;
import de.velnerex.crm.module.entity.field.NotificationMessageEvent;
import de.velnerex.crm.module.entity.field.UpdateDraftListEvent;
import de.velnerex.crm.module.entity.field.UpdateWorkSpaceEvent;
import de.velnerex.crm.module.entity.field.ValidVO;
import de.velnerex.crm.module.session.NetworkStatus;
import de.velnerex.crm.module.session.command.RecoverSessionCommand;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public enum CursorMainFragmentEventStrategy {

    UpdateWorkSpaceEvent {
        @Override
        public void handleEvent(final CursorMainFragment mainFragment, Object event) {

            UpdateWorkSpaceEvent updateWorkSpaceEvent = (UpdateWorkSpaceEvent) event;

            // Only a workspace whose metadata entity is "Favorite" updates the favorite badge; any
            // other workspace event is ignored.
            if (updateWorkSpaceEvent.getWorkSpace() != null && updateWorkSpaceEvent.getWorkSpace().metaData != null && "Favorite".equals(updateWorkSpaceEvent.getWorkSpace().metaData.entity)) {

                // A null element list counts as zero, which hides the badge instead of showing 0.
                int count = updateWorkSpaceEvent.getWorkSpace().elements == null ? 0 : updateWorkSpaceEvent.getWorkSpace().elements.size();
                // Menu views are changed on the handler's thread, and count is captured as a local
                // before posting.
                mainFragment.mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        // The badge is a TextView inside the menu item's action view, which this
                        // cast expects to be a RelativeLayout.
                        RelativeLayout view = (RelativeLayout) mainFragment.mNavigationView.getMenu().findItem(R.id.favorite).getActionView();
                        view.findViewById(R.id.textView_menuItemCount).setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                        ((TextView) view.findViewById(R.id.textView_menuItemCount)).setText(String.valueOf(count));
                    }
                });
            }
        }
    },

    UpdateDraftListEvent {
        @Override
        public void handleEvent(CursorMainFragment mainFragment, Object event) {

            // The size carried by the event becomes the drafts badge, hidden at 0, the same way
            // the favorite badge is set above.
            final int count = ((UpdateDraftListEvent) event).getSize();
            mainFragment.mHandler.post(new Runnable() {

                @Override
                public void run() {

                    RelativeLayout view = (RelativeLayout) mainFragment.mNavigationView.getMenu().findItem(R.id.drafts).getActionView();
                    view.findViewById(R.id.textView_menuItemCount).setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                    ((TextView) view.findViewById(R.id.textView_menuItemCount)).setText(String.valueOf(count));
                }
            });
        }
    },

    DraftResultEvent {
        @Override
        public void handleEvent(final CursorMainFragment mainFragment, Object event) {

            DraftResultEvent draftResultEvent = (DraftResultEvent) event;
            // Each result raises one of the two counters before the timer is reset, so results
            // that arrive close together are summed into one report.
            if (draftResultEvent.isSuccessful()) {
                mainFragment.mDraftsSuccessfulCount++;
            } else {
                mainFragment.mDraftsFailedCount++;
            }

            // A pending timer from an earlier result is stopped and replaced, so the report below
            // is restarted with every new result rather than sent once per result.
            if (mainFragment.mHandleDraftResultDelayTimer != null) {

                mainFragment.mHandleDraftResultDelayTimer.stopDelayTimer();
                mainFragment.mHandleDraftResultDelayTimer = null;
            }

            mainFragment.mHandleDraftResultDelayTimer = new DelayTimer(mainFragment.getContext());
            mainFragment.mHandleDraftResultDelayTimer.startDelayTimer(mainFragment.getTag(), new TimerTask() {

                @Override
                public void run() {

                    // mIsUserChange set to true together with a status makes the
                    // NotificationMessageEvent handler below add or update the notice instead of
                    // removing it.
                    ValidVO validVO = new ValidVO();
                    validVO.mIsUserChange = true;

                    // The counts reported here are taken off the counters once their notices are
                    // dispatched, so results arriving meanwhile stay counted for the next report.
                    final int successfulCount = mainFragment.mDraftsSuccessfulCount;
                    final int failedCount = mainFragment.mDraftsFailedCount;
                    // No success notice is built when no draft succeeded in this round.
                    if (successfulCount > 0) {

                        validVO.status = ValidVO.STATUS.INFO;
                        // The inner plural builds the count phrase from successfulCount, passed as
                        // both quantity and format argument, and that phrase fills the outer
                        // success message chosen by the same count.
                        final NotificationMessageEvent event = new NotificationMessageEvent(validVO,
                                new SuccessNotificationMessage(
                                        mainFragment.getResources().getQuantityString(
                                                R.plurals.draftHandling_handledSuccess_message,
                                                successfulCount,
                                                mainFragment.getResources().getQuantityString(
                                                        R.plurals.draft,
                                                        successfulCount,
                                                        successfulCount)),
                                        "draftsSuccessCount"
                                ), mainFragment.getTag(), "", true
                        );
                        mainFragment.mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                DefaultObservable.getInstance().handleNotificationMessage(event);
                                // The counter is lowered only after the notice is dispatched on the
                                // handler thread.
                                mainFragment.mDraftsSuccessfulCount -= successfulCount;
                            }
                        });
                    }

                    if (failedCount > 0) {

                        // a notice of its own, as the success notice above still carries its status
                        validVO = new ValidVO();
                        validVO.mIsUserChange = true;
                        validVO.status = ValidVO.STATUS.ERROR;
                        final NotificationMessageEvent event = new NotificationMessageEvent(validVO,
                                new ErrorNotificationMessage(
                                        mainFragment.getResources().getQuantityString(
                                                R.plurals.draftHandling_handledError_message,
                                                failedCount,
                                                mainFragment.getResources().getQuantityString(
                                                        R.plurals.draft,
                                                        failedCount,
                                                        failedCount)),
                                        "draftsErrorCount"
                                ), mainFragment.getTag(), "", true
                        );
                        mainFragment.mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                DefaultObservable.getInstance().handleNotificationMessage(event);
                                // As with the success count, only the reported amount is
                                // subtracted, so failures counted after the snapshot remain.
                                mainFragment.mDraftsFailedCount -= failedCount;
                            }
                        });
                    }
                }
            });
        }
    },

    NotificationMessageEvent {
        @Override
        public void handleEvent(CursorMainFragment fragment, Object event) {

            NotificationMessageEvent notificationMessageEvent = (NotificationMessageEvent) event;
            AbstractNotificationMessage notification = notificationMessageEvent.getNotificationMessage();
            // Without a notification or without an adapter the event is dropped.
            if (notification != null && fragment.mNotificationMessageListAdapter != null) {

                // A user change that carries a status adds or updates the notice; anything else,
                // including a null status, removes it from the list.
                if (notificationMessageEvent.getValidVO().mIsUserChange && notificationMessageEvent.getValidVO().status != null) {

                    // contains decides between refreshing an existing entry and appending a new
                    // one, so a repeated notice is not listed twice.
                    if (fragment.mNotificationMessageListAdapter.contains(notification)) {

                        fragment.mNotificationMessageListAdapter.updateNotificationMessage(notification);
                    } else {

                        fragment.mNotificationMessageListAdapter.addNotificationMessage(notification);
                        // After appending, the new notice is the last item, and its timeout is
                        // started against the adapter; the update branch above does not restart a
                        // timeout.
                        fragment.mNotificationMessageListAdapter.getItem(fragment.mNotificationMessageListAdapter.getCount() - 1).handleTimeOut(fragment.mNotificationMessageListAdapter);
                    }
                } else {

                    fragment.mNotificationMessageListAdapter.removeNotificationMessage(notification);
                }
            }
        }
    },

    AppSettingsParcelable {
        @Override
        public void handleEvent(CursorMainFragment fragment, Object event) {

            // The instanceof check turns an event of another type into a no-op instead of a
            // ClassCastException.
            if (event instanceof AppSettingsParcelable) {

                fragment.handleNavigationView((AppSettingsParcelable) event);
            }
        }
    },

    Boolean {
        @Override
        public void handleEvent(CursorMainFragment fragment, Object event) {

            // true switches to offline mode, false switches back to online.
            if ((Boolean) event) {

                // Repeated true events show the snackbar and switch only once, while each false
                // event reruns setOfflineEnabled(false), which queues draft handling again.
                if (!fragment.mIsOfflineModeEnabled) {

                    Snackbar.make(fragment.getView(), fragment.getString(R.string.switchToOffline_message), Snackbar.LENGTH_LONG).show();
                    fragment.mIsOfflineModeEnabled = true;
                    setOfflineEnabled(fragment, true);
                }
            } else {

                fragment.mIsOfflineModeEnabled = false;
                setOfflineEnabled(fragment, false);
            }
        }
    },

    NetworkStatus {
        @Override
        public void handleEvent(final CursorMainFragment mainFragment, Object event) {

            // Commands collected in this handler run together as one chain at the end; nothing is
            // queued if none were added.
            List commands = new ArrayList<>();

            // While offline, a regained connection offers a go-online snackbar and queues a
            // session recovery without leaving offline mode, and losing the connection again
            // dismisses that snackbar.
            if (mainFragment.mIsOfflineModeEnabled) {

                boolean isConnected = mainFragment.getActivity() instanceof ConnectionChangeReceiverActivity
                        && ((ConnectionChangeReceiverActivity) mainFragment.getActivity()).isConnected();
                // The null check keeps a second snackbar and a second recovery command from being
                // created while one is already shown.
                if (isConnected && mainFragment.mSnackBarGoOnline == null) {

                    mainFragment.mSnackBarGoOnline = Snackbar.make(mainFragment.getView(), mainFragment.getString(R.string.reconnectFromOffline_message), Snackbar.LENGTH_INDEFINITE).setAction(
                            mainFragment.getString(R.string.reconnectFromOffline_button).toUpperCase(),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // Tapping the action leaves offline mode; setOfflineEnabled
                                    // then queues draft handling and dismisses this snackbar.
                                    mainFragment.mIsOfflineModeEnabled = false;
                                    setOfflineEnabled(mainFragment, false);
                                }
                            }).setActionTextColor(ContextCompat.getColor(mainFragment.getContext(), R.color.white));
                    mainFragment.mSnackBarGoOnline.show();
                    commands.add(new RecoverSessionCommand(false, false));
                } else if (!isConnected && mainFragment.mSnackBarGoOnline != null) {

                    mainFragment.mSnackBarGoOnline.dismiss();
                    mainFragment.mSnackBarGoOnline = null;
                }
            }

            boolean includingSyncView = false;
            // The status bar colour serves as the previous network state: red means the last
            // status had no network info.
            if (event instanceof NetworkStatus) {

                NetworkStatus networkStatus = (NetworkStatus) event;
                if (mainFragment.getActivity().getWindow().getStatusBarColor() == ContextCompat.getColor(mainFragment.getContext(), R.color.color_red_A400_transparent)) {

                    // Coming back from the red state sets includingSyncView, so the task list
                    // query below is built with false; otherwise it is built with true.
                    includingSyncView = true;
                }
                // null network info paints the bar red, any other value makes it transparent.
                mainFragment.getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(mainFragment.getContext(), networkStatus.getNetworkInfo() != null ? R.color.transparent : R.color.color_red_A400_transparent));
                if (networkStatus.getNetworkInfo() != null) {

                    boolean queryRunning = false;
                    // Every chain's current command is checked so a task list query is not queued
                    // while one is running.
                    for (CommandChain commandChain : mainFragment.mRetainedFragment.getCommandLogicController().getCommandChains()) {

                        if (commandChain.getCurrentCommand() instanceof QueryTaskListCommand) {

                            Log.d(QueryTaskListCommand.class.getName(), "QueryTaskListCommand is already running!");
                            // No second query is queued; a RecoverSessionCommand queued above
                            // still runs.
                            queryRunning = true;
                        }
                    }
                    if (!queryRunning) {
                        commands.add(new QueryTaskListCommand(!includingSyncView));
                    }
                }
            }

            if (commands.size() > 0) {

                // All collected commands go into a single chain, with the recovery command ahead
                // of the query when both were added.
                mainFragment.mRetainedFragment.getCommandLogicController().createCommandChain(mainFragment.mRetainedFragment, commands);
            }
        }
    },

    CommandResultParcelable {
        @Override
        public void handleEvent(CursorMainFragment fragment, Object event) {

            // This handler needs the fragment tagged "CommandSearchFragment" to be added and to
            // have its view.
            CommandSearchLevelFragment commandSearchLevelFragment = (CommandSearchLevelFragment) fragment.getActivity().getSupportFragmentManager().
                    findFragmentByTag("CommandSearchFragment");
            // Results replace the entity and history cards, and each card's visibility is mirrored
            // in a field of the search fragment.
            commandSearchLevelFragment.getView().findViewById(R.id.search_result_cardview).setVisibility(View.VISIBLE);
            commandSearchLevelFragment.mSearchResultCardViewVisibility = true;
            commandSearchLevelFragment.getView().findViewById(R.id.command_entities_cardview).setVisibility(View.GONE);
            commandSearchLevelFragment.mCommandEntitiesCardViewVisibility = false;
            commandSearchLevelFragment.getView().findViewById(R.id.command_history_cardview).setVisibility(View.GONE);
            commandSearchLevelFragment.mHistoryCardViewVisibility = false;

            commandSearchLevelFragment.mCommandResultList = ((CommandResultParcelable) event).commandItems;
            // The search view is hidden for a null or empty result list.
            if (commandSearchLevelFragment.mCommandResultList == null || commandSearchLevelFragment.mCommandResultList.size() == 0) {

                commandSearchLevelFragment.getView().findViewById(R.id.command_search_view).setVisibility(View.GONE);
                commandSearchLevelFragment.mCommandSearchViewVisibility = false;
            } else {

                commandSearchLevelFragment.getView().findViewById(R.id.command_search_view).setVisibility(View.VISIBLE);
                commandSearchLevelFragment.mCommandSearchViewVisibility = true;
            }

            // A query limited to exactly one entity changes both the filtering and the title
            // below.
            boolean singleLuceneEntity = commandSearchLevelFragment.mLuceneQuery.selectedEntities.size() == 1;
            // Filtering works on this copy, so mCommandResultList keeps the full results.
            ArrayList<CommandItemParcelable> commandResultList = commandSearchLevelFragment.mCommandResultList != null
                    ? new ArrayList<>(commandSearchLevelFragment.mCommandResultList) : new ArrayList<CommandItemParcelable>();
            boolean showCommandList = false;
            if (commandSearchLevelFragment.mCommandResultList != null) {

                // showCommandList is set by the first item that is neither a lucene entry, a
                // divider nor a more-matches row.
                for (CommandItemParcelable commandItem : commandSearchLevelFragment.mCommandResultList) {

                    if (!CommandSearchStrategy.LUCENE_ENTRY.name().equals(commandItem.actionType) && !commandItem.divider && !commandItem.moreMatches) {

                        showCommandList = true;
                        break;
                    }
                }

                // With a single entity, command items and dividers are dropped from the copy while
                // lucene entries and more-matches rows stay; for example [command, divider,
                // lucene, more] becomes [lucene, more].
                if (showCommandList && singleLuceneEntity) {

                    // Looping over the original while removing from the copy keeps the list being
                    // iterated unchanged.
                    for (CommandItemParcelable commandItem : commandSearchLevelFragment.mCommandResultList) {

                        if ((!CommandSearchStrategy.LUCENE_ENTRY.name().equals(commandItem.actionType) || commandItem.divider) && !commandItem.moreMatches) {

                            commandResultList.remove(commandItem);
                        }
                    }
                }
            }

            ((TextView) commandSearchLevelFragment.getView().findViewById(R.id.command_result_title)).setText(
                    fragment.getResources().getString(showCommandList && !singleLuceneEntity ? R.string.COMMANDView_result_title : R.string.luceneResultView_result_title)
            );
            ((CommandResultListAdapter) commandSearchLevelFragment.mCommandListView.getAdapter()).setItems(commandResultList);
        }
    },

    SearchHistoryContainerParcelable {
        @Override
        public void handleEvent(CursorMainFragment fragment, Object event) {

            CommandSearchLevelFragment commandSearchLevelFragment = (CommandSearchLevelFragment) fragment.getActivity().getSupportFragmentManager().
                    findFragmentByTag("CommandSearchFragment");

            // Here the single-entity test reads mLuceneEntities rather than the query's selected
            // entities.
            boolean singleLuceneEntity = commandSearchLevelFragment.mLuceneEntities.size() == 1;
            commandSearchLevelFragment.mHistoryResultList = ((SearchHistoryContainerParcelable) event).data;
            if (singleLuceneEntity) {

                ArrayList<SearchHistoryParcelable> historyResultList = new ArrayList<>(commandSearchLevelFragment.mHistoryResultList);
                for (SearchHistoryParcelable history : commandSearchLevelFragment.mHistoryResultList) {

                    // Only history entries whose saved query selected exactly that one entity are
                    // kept; the empty branch means keep, the other branch removes from the copy.
                    if (history.data.selectedEntities.size() == 1 && history.data.selectedEntities.get(0).equals(commandSearchLevelFragment.mLuceneEntities.get(0))) {

                    } else {

                        historyResultList.remove(history);
                    }
                }
                // The filtered copy replaces the stored list, so the field ends up holding only
                // the matching history.
                commandSearchLevelFragment.mHistoryResultList = historyResultList;
            }
            ((HistoryResultListAdapter) commandSearchLevelFragment.mHistoryListView.getAdapter()).setItems(commandSearchLevelFragment.mHistoryResultList);

            // Visibility follows the adapter's item count after setItems, not the size of the
            // filtered list.
            commandSearchLevelFragment.getView().findViewById(R.id.command_history_cardview).setVisibility(commandSearchLevelFragment.mHistoryListView.getAdapter().getItemCount() == 0 ? View.GONE : View.VISIBLE);
            // The field mirrors the card's visibility from the same adapter count.
            commandSearchLevelFragment.mHistoryCardViewVisibility = commandSearchLevelFragment.mHistoryListView.getAdapter().getItemCount() > 0;
        }
    },

    CommandItemParcelable {
        @Override
        public void handleEvent(CursorMainFragment fragment, Object event) {

            // Only the item's displayName is passed on, together with the retained fragment, to
            // the static opener.
            CursorMainFragment.handleOpenEntityLevelContainer(((CommandItemParcelable) event).displayName, fragment.mRetainedFragment);
        }
    },

    TaskListOpenEvent {
        @Override
        public void handleEvent(CursorMainFragment fragment, Object event) {

            final TaskListOpenEvent taskListOpenEvent = (TaskListOpenEvent) event;
            // The task list opens as a new fragment in the bottom sheet under the tag
            // "TaskListFragment", set up from the event's list type and isShowCtiCalls flag.
            fragment.openLevelInBottomSheet(
                    TaskListLevelFragment.newInstance(taskListOpenEvent.getTaskListType(), taskListOpenEvent.isShowCtiCalls()),
                    "TaskListFragment"
            );
        }
    },

    TaskListEvent {
        @Override
        public void handleEvent(CursorMainFragment fragment, Object event) {

            // The event's content is not read; it only makes the activity rebuild its options
            // menu.
            fragment.getActivity().invalidateOptionsMenu();
        }
    };

    /**
     * Fallback for constants that do not override it: the event is ignored.
     */
    public void handleEvent(CursorMainFragment cursorMainFragment, Object data) {

    }

    /**
     * Shared by the Boolean handler and the go-online snackbar action to apply the offline flag
     * everywhere.
     */
    private static void setOfflineEnabled(CursorMainFragment fragment, boolean isOfflineEnabled) {

        if (!isOfflineEnabled) {

            // Going online queues a draft handling chain; going offline queues nothing.
            fragment.mRetainedFragment.getCommandLogicController().createCommandChain(fragment.mRetainedFragment, new HandleDraftsCommand(true, false));
        }

        // Both directions remove the go-online snackbar, since it no longer applies once the mode
        // is set.
        if (fragment.mSnackBarGoOnline != null) {

            fragment.mSnackBarGoOnline.dismiss();
            fragment.mSnackBarGoOnline = null;
        }

        // The flag reaches every level of every container, and also those child fragments of a
        // level that are levels themselves, one nesting step deep.
        for (LevelContainerFragment levelContainer : fragment.mLevelContainerPagerAdapter.mFragments) {

            for (AbstractLevelFragment level : levelContainer.mLevelPagerAdapter.mFragments) {

                level.setOfflineEnabled(isOfflineEnabled);
                List<Fragment> fragments = level.getChildFragmentManager().getFragments();
                // A null child fragment list is skipped.
                if (fragments != null) {

                    for (Fragment f : fragments) {

                        if (f instanceof AbstractLevelFragment) {

                            ((AbstractLevelFragment) f).setOfflineEnabled(isOfflineEnabled);
                        }
                    }
                }
            }
        }
    }
}
