/*
 * Document cache that keeps files in a folder named CACHE_ID under the app's files directory. That
 * id also keys the base class's usage total and capacity preference. One shared instance serves
 * the cache operations, and the static cleanup hands it to the base logout cleanup. openDocument
 * passes a cached file to another app through a FileProvider URI. It shows an error dialog instead
 * when no MIME type or no receiving app is found.
 */
package de.velnerex.crm.module.entity.localCache;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import de.velnerex.crm.R;
import de.velnerex.crm.module.entity.command.DocumentDownloadCommand;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class DocumentHelper extends AbstractFileCacheHelper {
    /**
     * Serves both as the folder name below getFilesDir() and as the key for the stored totals, so
     * the two stay tied together.
     */
    public static final String CACHE_ID = "crmDocs";
    private static DocumentHelper INSTANCE;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static DocumentHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DocumentHelper();
        }

        return INSTANCE;
    }

    public static void cleanupDocumentCache(Context applicationContext, boolean logout) {
        cleanUpCache(applicationContext, DocumentHelper.getInstance(), CACHE_ID, logout);
    }

    public static void openDocument(File document, FragmentActivity activity, String dialogTag) {
        String extension = "";
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // Only a dot after the last slash or backslash marks an extension. With no dot,
        // dotPosition is -1 and no extension is taken. The MIME table knows lower case only.
        int dotPosition = document.getName().lastIndexOf('.');
        int slashPosition = Math.max(document.getName().lastIndexOf('/'), document.getName().lastIndexOf('\\'));
        if (dotPosition > slashPosition) {
            extension = document.getName().substring(dotPosition + 1).toLowerCase(Locale.ROOT);
        }
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);

        if (mimeType == null) {
            showDialogAppNotAvailable(activity, document.getName(), dialogTag);
        } else {
            // The authority is the package name plus ".fileprovider" and has to match a provider
            // declared for the app. The read grant lets the receiving app open the URI.
            Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", document);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(contentUri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A receiving app is checked for beforehand. An ActivityNotFoundException that still
            // occurs is only logged, with no dialog.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(DocumentDownloadCommand.class.getName(), "File [" + document.getName() + "] couldn't be opened!", e);
                }
            } else {
                showDialogAppNotAvailable(activity, document.getName(), dialogTag);
            }
        }
    }

    private static void showDialogAppNotAvailable(FragmentActivity fragmentActivity, String fileName, String dialogTag) {
        // Builds a closable error dialog with a single OK button and a message naming the file.
        // dialogTag is passed along for the dialog's listener.
        DialogConfigurationVO dialogConfigurationVO = new DialogConfigurationVO();
        dialogConfigurationVO.mIsCloseable = true;
        dialogConfigurationVO.mTitle = fragmentActivity.getString(R.string.error_title);
        dialogConfigurationVO.mMessage = fragmentActivity.getString(R.string.documentDownloadView_couldNotOpenDocument_message, fileName);
        dialogConfigurationVO.mPositiveButtonText = fragmentActivity.getString(R.string.ok);
        dialogConfigurationVO.mDialogTagForListener = dialogTag;
        dialogConfigurationVO.mDialogCallerId = DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT;

        ConfirmMessageDialogFragment frag = ConfirmMessageDialogFragment.newInstance(dialogConfigurationVO);
        frag.show(fragmentActivity.getSupportFragmentManager(), "");
    }

    @Override
    protected LinkedHashMap<File, Long> cacheContentByModificationDate(Context context) {
        // Maps every entry of the cache folder to its last-modified time and sorts ascending, so
        // the oldest come first. That is the order in which the base class evicts and clears
        // files. A missing folder gives an empty map.
        HashMap<File, Long> fileMap = new HashMap<>();

        File[] files;
        File cacheDir = new File(context.getFilesDir(), DocumentHelper.CACHE_ID);
        if (cacheDir.exists()) {
            files = cacheDir.listFiles();
            List<File> cachedFiles = new ArrayList<>(Arrays.asList(files));
            for (File file : cachedFiles) {
                fileMap.put(file, file.lastModified());
            }
        }

        return sortByValues(fileMap);
    }

    @Override
    protected String getCacheId() {
        return CACHE_ID;
    }
}
