/*
 * Downloads a document's raw bytes by its key, saves them under the name from its metadata and
 * opens the saved file. convertStreamToString reads the body in 1 KB chunks and posts a progress
 * tick to the shared observable every so many chunks. writeToOfflineStorage then saves and opens
 * the file. For files over 100 whole kilobytes a progress dialog is shown: from beforeCommandCall
 * when no size popup came first, or once the response is being read when one did. Both the result
 * and the error path close it.
 */
package de.velnerex.crm.module.entity.command;

import android.util.Log;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.localCache.DocumentHelper;
import de.velnerex.crm.module.entity.parcelable.FileMetaDataParcelable;
import de.velnerex.crm.module.view.dialog.ProgressDialogFragment;
import de.velnerex.crm.util.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class DocumentDownloadCommand extends AbstractRestCommand<FileMetaDataParcelable, byte[]> {
    private final String mFileName;
    private final long mExpectedFileSize;
    /**
     * True when a size confirmation popup preceded this download; it decides whether the progress
     * dialog opens before the request or while the response is read.
     */
    private final boolean mShowSizePopup;

    /**
     * Set only when the dialog is shown, so it stays null for small files, which
     * dismissProgressDialog checks.
     */
    private ProgressDialogFragment mBarProgressDialog;

    public DocumentDownloadCommand(final String inDocumentPk,  final FileMetaDataParcelable inMetaData, String inFragmentTag, final boolean inShowSizePopup) {
        super("document/v1/documents", RestHttpRequestMethod.GET, FileMetaDataParcelable.class, inFragmentTag);
        // The document key is appended as a path segment to the documents endpoint.
        mPathParams.add(inDocumentPk);
        mFileName = inMetaData.name;
        mExpectedFileSize = inMetaData.size;
        mShowSizePopup = inShowSizePopup;
    }

    @Override
    protected void resolveParcelable(final byte[] inResultDocument) {
        // the raw document bytes are not resolved into a parcelable
    }

    @Override
    protected void writeToOfflineStorage(final byte[] inResultDocument) {
        // The file is saved in the crmDocs folder; when saveFile returns null nothing is opened or
        // stamped.
        File file = DocumentHelper.getInstance().saveFile(mContext, "crmDocs", mFileName, inResultDocument);
        if (file != null) {
            DocumentHelper.openDocument(file, mRetainedFragment.getTargetFragment().getActivity(), mFragmentTag);
            // The modification time is reset to now; the offline metadata request later reports it
            // as the document's update date.
            file.setLastModified(Utilities.getCurrentTime());
        }
    }

    @Override
    protected void setRestRequestHeaderFields(final HttpURLConnection inUrlConnection) {
        super.setRestRequestHeaderFields(inUrlConnection);
        // Asks the server for the raw binary body.
        inUrlConnection.setRequestProperty("Accept", "application/octet-stream");
    }

    @Override
    protected byte[] convertStreamToString(final HttpURLConnection inUrlConnection, final InputStream inInputStream) {

        // Showing the dialog is posted to the UI thread, since this reading method may run on
        // another thread.
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mShowSizePopup) {
                    // Integer division happens before the ceil, so sizes are whole kilobytes
                    // rounded down: 102,400 bytes gives 100 and no dialog, while 103,424 bytes
                    // gives 101 and shows it.
                    long expectedFileSizeInKb = (long) Math.ceil(mExpectedFileSize / DocumentMetaDataCommand.ONE_KB);
                    if (expectedFileSizeInKb > 100) {
                        mBarProgressDialog = ProgressDialogFragment.newInstance(mContext.getString(R.string.documentDownloadView_progressTitle, mFileName), mContext.getString(R.string.documentDownloadView_progressTitle, mFileName));
                        mBarProgressDialog.show(mRetainedFragment.getTargetFragment().getActivity().getSupportFragmentManager(), "DOWNLOAD_DOC_PROGRESS_TAG");
                    }
                }
            }
        });



        // An unknown content length, reported as -1, falls back to 1 KB.
        int contentLength = inUrlConnection.getContentLength() == -1 ? DocumentMetaDataCommand.ONE_KB : inUrlConnection.getContentLength();
        // the buffer must hold at least one chunk of ONE_KB bytes
        byte[] buf = new byte[Math.max(contentLength, DocumentMetaDataCommand.ONE_KB)];
        // The output starts with 1 MB of capacity and grows as bytes arrive.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(DocumentMetaDataCommand.ONE_MB);

        try {
            int bytesRead = 0;
            int updateCount = 0;
            // Chunks per progress tick is the size in whole KB divided by 100, both divisions
            // rounding down. For example, 512,000 bytes gives 500 KB and a tick every 5 chunks.
            // Below 100 KB the step is 0, which the incremented counter never equals, so no ticks
            // are posted.
            int progressUpdateStep = (int)Math.ceil((int)Math.ceil(mExpectedFileSize / DocumentMetaDataCommand.ONE_KB) / 100);
            // Each read takes at most 1 KB into the buffer; a shorter read still counts as one
            // chunk toward the step.
            while ((bytesRead = inInputStream.read(buf, 0, DocumentMetaDataCommand.ONE_KB)) != -1) {
                updateCount++;
                baos.write(buf, 0, bytesRead);
                if (updateCount == progressUpdateStep) {

                    mContext.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Each tick reports one unit of progress to the shared observable.
                            DefaultObservable.getInstance().handleProgressChanged(1);
                        }
                    });
                    updateCount = 0;
                }
            }
        } catch (final IOException ioEx) {
            // A read error fails the download, as if no answer had come: the bytes read so far are
            // neither saved nor opened.
            Log.e(AbstractRestCommand.class.getName(), "Error while trying to convert given InputStream to String.", ioEx);
            mResponseCode = -1;
            return null;
        } finally {
            // The stream is closed on every path, including after a read error; an error while
            // closing is only logged.
            try { inInputStream.close(); } catch (final IOException ioEx) { Log.e(AbstractRestCommand.class.getName(), "Error while trying to close given InputStream.", ioEx); }
        }

        return baos.toByteArray();
    }

    @Override
    protected boolean handleResultInUI() {
        // The dialog closes before the base class handles the result.
        dismissProgressDialog();
        return super.handleResultInUI();
    }

    @Override
    public void handleErrorInUI() {
        dismissProgressDialog();
        super.handleErrorInUI();
    }

    /**
     * The progress dialog closes when the download ends, whatever progress it reached.
     */
    private void dismissProgressDialog() {
        if (mBarProgressDialog != null) {
            mBarProgressDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void beforeCommandCall() {
        super.beforeCommandCall();
        // Without a preceding size popup the dialog opens right before the request; with one,
        // convertStreamToString opens it instead.
        if (!mShowSizePopup) {
            long expectedFileSizeInKb = (long) Math.ceil(mExpectedFileSize / DocumentMetaDataCommand.ONE_KB);
            if (expectedFileSizeInKb > 100) {
                mBarProgressDialog = ProgressDialogFragment.newInstance(mContext.getString(R.string.documentDownloadView_progressTitle, mFileName), mContext.getString(R.string.documentDownloadView_progressTitle, mFileName));
                mBarProgressDialog.show(mRetainedFragment.getTargetFragment().getActivity().getSupportFragmentManager(), "DOWNLOAD_DOC_PROGRESS_TAG");
            }
        }
    }
}
