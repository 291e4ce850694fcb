/*
 * Fetches a document's metadata, then either opens a cached copy or chains a download. Online the
 * metadata comes from the server. Offline, executeOfflineRequest builds it from the cached file
 * when there is one, with size 0 otherwise. handleResultInUI opens a cached copy if present and
 * reports the document unavailable when its name resolves outside the cache folder, or when
 * nothing is cached and the size is 0. Otherwise it queues a DocumentDownloadCommand, preceded by
 * a confirmation popup for large files. forEntry decides whether a record can be opened this way
 * at all.
 */
package de.velnerex.crm.module.entity.command;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.entity.localCache.DocumentHelper;
import de.velnerex.crm.module.entity.parcelable.FileMetaDataParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.module.view.command.HandlePopupCommand;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;

public class DocumentMetaDataCommand extends AbstractRestCommand<FileMetaDataParcelable, String> {
    private String mDocumentPk;
    private AttributeValueStringParcelable mDocNameValue;

    /**
     * Sizes in bytes, shared with DocumentDownloadCommand: 1,024 and 1,048,576.
     */
    public static int ONE_KB = 1024;
    public static int ONE_MB = ONE_KB * ONE_KB;

    /**
     * Download size at or above which the user is asked first: 20,971,520 bytes off WiFi and
     * 104,857,600 bytes on WiFi.
     */
    private static long DOC_SIZE_20_MB = 20 * ONE_MB;
    private static long DOC_SIZE_100_MB = 100 * ONE_MB;

    /**
     * The entity whose records are documents, and its attribute holding a document's file name.
     */
    public static final String DOCUMENT_ENTITY = "Document";
    /**
     * Evaluates to "Name.Document".
     */
    public static final String DOCUMENT_NAME_ATTRIBUTE = "Name." + DOCUMENT_ENTITY;

    /**
     * @return the command that opens the record as a document, or null when it is no record of
     *         documents or the app settings do not enable document download
     */
    public static DocumentMetaDataCommand forEntry(final Context inContext, final AttributeContainerParcelable inEntry, final String inFragmentTag) {
        // Settings are read from persisted storage under AppSettings and mapped to a parcelable;
        // if the mapping yields null, the method returns null below.
        AppSettingsParcelable settings = ObjectMapperHelper.INSTANCE.getMappedParcelable(
                PersistenceLogicController.getString(inContext, "AppSettings", ""), AppSettingsParcelable.class);
        // The name value must be a string value, because its value serves as the cached file's
        // name.
        if (settings == null || !settings.documentDownloadEnabled || !DOCUMENT_ENTITY.equals(inEntry.entity)
                || !(inEntry.values.get(DOCUMENT_NAME_ATTRIBUTE) instanceof AttributeValueStringParcelable)) {
            return null;
        }
        return new DocumentMetaDataCommand(inEntry.pk, (AttributeValueStringParcelable) inEntry.values.get(DOCUMENT_NAME_ATTRIBUTE), inFragmentTag);
    }

    public DocumentMetaDataCommand(final String inDocumentPk,  final AttributeValueStringParcelable inDocNameValue, String inFragmentTag) {
        // Here the key is part of the path itself, while DocumentDownloadCommand adds it as a path
        // parameter.
        super("document/v1/documents/" + inDocumentPk + "/metaData", RestHttpRequestMethod.GET, FileMetaDataParcelable.class, inFragmentTag);
        mDocumentPk = inDocumentPk;
        mDocNameValue = inDocNameValue;
    }

    @Override
    public boolean executeOfflineRequest(){
        FileMetaDataParcelable metaData = new FileMetaDataParcelable();
        // Size stays 0 unless a cached copy is found; if the cache folder exists, handleResultInUI
        // then reports the document unavailable instead of downloading.
        metaData.size = 0;
        metaData.name = mDocNameValue.value;
        File docFolder = new File(mContext.getFilesDir(), DocumentHelper.CACHE_ID);
        if (docFolder.exists()) {
            File doc = new File(docFolder, mDocNameValue.value);
            // The name is resolved against the cache folder and ignored when its canonical path
            // leaves the folder, as a name like ../x would.
            if(isInsideFolder(docFolder, doc) && doc.exists()) {
                // The cached file's modification time, reset each time it is opened, serves as the
                // update date.
                metaData.updateDate = new Timestamp(doc.lastModified());
                metaData.size = doc.length();
                metaData.name = doc.getName();
            }
        }
        mResultParcelable = metaData;

        return super.executeOfflineRequest();
    }

    @Override
    protected boolean handleResultInUI() {
        // The base result is computed first and kept as this method's return value.
        boolean upToDate = super.handleResultInUI();

        File docFolder = new File(mContext.getFilesDir(), DocumentHelper.CACHE_ID);
        // The name now comes from the result: the server's metadata online, or the metadata built
        // offline.
        File doc = new File(docFolder, mResultParcelable.name);
        if (!isInsideFolder(docFolder, doc)) {
            Toast.makeText(mContext, mContext.getString(R.string.documentDownloadView_notAvailable), Toast.LENGTH_SHORT).show();
            // Returning here queues no download.
            return true;
        }
        if(docFolder.exists()) {
            if(doc.exists()) {
                // A cached copy is opened without fetching the file again, even when online, and
                // is stamped with the current time.
                DocumentHelper.openDocument(doc, mRetainedFragment.getTargetFragment().getActivity(), mFragmentTag);
                doc.setLastModified(Utilities.getCurrentTime());
                return true;
            } else if (mResultParcelable.size == 0){
                Toast.makeText(mContext, mContext.getString(R.string.documentDownloadView_notAvailable), Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        boolean online = true;
        // Only a CursorMainActivity context consults reachability; any other context counts as
        // online.
        if (mContext instanceof CursorMainActivity) {
            online = mReachable;
        }

        boolean isHugeFile = false;
        ArrayList<AbstractCommand> commands  = new ArrayList<AbstractCommand>();
        // When online, a file at or above the threshold for the current network needs
        // confirmation. For example, 30 MB (31,457,280 bytes) asks on mobile data but not on WiFi.
        if(online && mResultParcelable.size >= (isWiFi() ? DOC_SIZE_100_MB : DOC_SIZE_20_MB )) {
            isHugeFile = true;
                DialogConfigurationVO confirmationVO = new DialogConfigurationVO();
                confirmationVO.mTitle = mContext.getString(R.string.documentDownloadView_hugeFileSize_title);
                // The size is shown in whole megabytes by integer division; for example,
                // 25,000,000 bytes shows as 23 MB.
                String message = mContext.getString(R.string.documentDownloadView_hugeFileSize_message, mResultParcelable.name, (mResultParcelable.size / ONE_MB) + " MB");
                // Off WiFi the message is prefixed with an additional note.
                if(!isWiFi()) {
                    message = mContext.getString(R.string.documentDownloadView_hugeFileSize_addition) + "\n\n" + message;
                }
                confirmationVO.mMessage = message;
                confirmationVO.mPositiveButtonText = mContext.getString(R.string.yes);
                confirmationVO.mNegativeButtonText = mContext.getString(R.string.no);
                confirmationVO.mDialogTagForListener = CursorMainFragment.class.getName();
                confirmationVO.mDialogCallerId = DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT;

                commands.add(new HandlePopupCommand(confirmationVO));
        }
        // The popup is queued ahead of the download in the same chain, and isHugeFile tells the
        // download a popup preceded it, which delays its progress dialog until the response is
        // read.
        commands.add(new DocumentDownloadCommand(mDocumentPk, mResultParcelable, mFragmentTag, isHugeFile));
        mRetainedFragment.getCommandLogicController().createCommandChain(mRetainedFragment, commands);

        return upToDate;
    }

    /**
     * True only for a connected active network of WiFi type; having no active network counts as
     * not WiFi.
     */
    private boolean isWiFi() {
        final NetworkInfo networkInfo = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The appended separator keeps a sibling folder whose name starts with the cache folder's
     * name, such as docs2 beside docs, from matching; a canonicalisation error counts as outside.
     */
    private static boolean isInsideFolder(final File inFolder, final File inFile) {
        try {
            String folderPath = inFolder.getCanonicalPath() + File.separator;
            return inFile.getCanonicalPath().startsWith(folderPath);
        } catch (final IOException ioEx) {
            return false;
        }
    }
}
