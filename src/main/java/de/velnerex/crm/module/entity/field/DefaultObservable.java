package de.velnerex.crm.module.entity.field;

import android.os.Parcelable;
import android.util.Pair;

import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.CommandResultParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.SearchHistoryContainerParcelable;
import de.velnerex.crm.module.entity.localCache.ImageStatus;
import de.velnerex.crm.module.entity.localCache.LazyLoadImageStatus;
import de.velnerex.crm.module.mycrm.MyCrmStatus;
import de.velnerex.crm.module.search.parcelable.CountResultParcelable;
import de.velnerex.crm.module.session.LoginStatus;
import de.velnerex.crm.module.session.NetworkStatus;
import de.velnerex.crm.module.session.VersionStatus;
import de.velnerex.crm.module.session.parcelable.WorkSpaceRecoveryParcelable;

import java.util.Observable;

/**
 * The app-wide event bus: each handle method hands its event to every registered observer.
 */
public class DefaultObservable extends Observable {

    private static final DefaultObservable INSTANCE = new DefaultObservable();

    public static DefaultObservable getInstance() {
        return INSTANCE;
    }

    private DefaultObservable() {
    }

    /**
     * @param result the parsed result of a login command, may be null
     */
    public void handleLoginResult(Parcelable result) {
        setChanged();
        notifyObservers(result);
    }

    public void handleLogin(LoginStatus status) {
        setChanged();
        notifyObservers(status);
    }

    /**
     * @param status the version conflict found at login; null (no conflict) is not sent
     */
    public void handleVersionConflict(VersionStatus status) {
        if (status != null) {
            setChanged();
            notifyObservers(status);
        }
    }

    public void handleNetworkStatus(NetworkStatus status) {
        setChanged();
        notifyObservers(status);
    }

    /**
     * @param progress the progress made, sent as an Integer
     */
    public void handleProgressChanged(int progress) {
        setChanged();
        notifyObservers(progress);
    }

    /**
     * @param offlineEnabled whether the app works offline now, sent as a Boolean
     */
    public void setOfflineEnabled(boolean offlineEnabled) {
        setChanged();
        notifyObservers(offlineEnabled);
    }

    /**
     * @param recovery a workspace the server re-created under a new id after a session recovery
     */
    public void handleSessionRecovery(WorkSpaceRecoveryParcelable recovery) {
        setChanged();
        notifyObservers(recovery);
    }

    public void handleLookup(LookupEvent event) {
        setChanged();
        notifyObservers(event);
    }

    public void handleLinkedLookupWorkSpace(LookupEvent event) {
        setChanged();
        notifyObservers(event);
    }

    public void handleVerifyInput(VerifyEvent event) {
        setChanged();
        notifyObservers(event);
    }

    public void handleValueChange(ValueChangeEvent event) {
        setChanged();
        notifyObservers(event);
    }

    public void handleLoadImageProgressVisibility(ImageStatus status) {
        setChanged();
        notifyObservers(status);
    }

    /**
     * @param status an entry whose images not cached yet are to be loaded
     */
    public void handleLazyLoadImages(LazyLoadImageStatus status) {
        setChanged();
        notifyObservers(status);
    }

    public void handleNotificationMessage(NotificationMessageEvent event) {
        setChanged();
        notifyObservers(event);
    }

    public void handleDraftResult(DraftResultEvent event) {
        setChanged();
        notifyObservers(event);
    }

    public void handleUpdateDraftList(UpdateDraftListEvent event) {
        setChanged();
        notifyObservers(event);
    }

    public void handleUpdateWorkSpace(UpdateWorkSpaceEvent event) {
        setChanged();
        notifyObservers(event);
    }

    /**
     * @param count the number of records related through count.relation, -1 while it is loading;
     *              sent as a Pair with the tag of the level it is counted for
     */
    public void handleWorkSpaceCount(CountResultParcelable count, String fragmentTag, String relation) {
        setChanged();
        notifyObservers(new Pair<>(fragmentTag, count));
    }

    public void handleCommandResult(CommandResultParcelable result) {
        setChanged();
        notifyObservers(result);
    }

    public void handleSearchHistory(SearchHistoryContainerParcelable history) {
        setChanged();
        notifyObservers(history);
    }

    /**
     * @param item a command item whose entity's search is to be opened
     */
    public void handleCommandItem(CommandItemParcelable item) {
        setChanged();
        notifyObservers(item);
    }

    public void handleMyCrmStatus(MyCrmStatus status) {
        setChanged();
        notifyObservers(status);
    }
}
