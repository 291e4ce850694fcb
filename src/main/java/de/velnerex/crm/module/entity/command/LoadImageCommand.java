/*
 * Downloads the raw bytes of one image field of an entity entry and writes them to the local image
 * cache under entity, key, field and the value's checksum. It then tells observers that the field
 * value changed. Progress goes through DefaultObservable in three stages: a visible indicator
 * before the call, progress ticks while the stream is read, and an invisible indicator once the UI
 * result is handled. The body is read as bytes rather than parsed, so resolveParcelable does
 * nothing. The cache-write outcome stored in mIsSuccessful decides whether a value-change event is
 * published.
 */
package de.velnerex.crm.module.entity.command;

import android.util.Log;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.ValueChangeEvent;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.entity.localCache.ImageHelper;
import de.velnerex.crm.module.entity.localCache.ImageStatus;
import de.velnerex.crm.module.entity.parcelable.FileMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class LoadImageCommand extends AbstractRestCommand<FileMetaDataParcelable, byte[]> {

    private String mEntityName;
    private String mPk;
    private String mFieldName;
    private CursorMainFragment mCursorMainFragment;
    private AttributeMetaDataParcelable mAttributeProperties;
    private AttributeValueDataDimensionParcelable mValue;
    /**
     * Set in writeToOfflineStorage and read in handleResultInUI. The cache write must run first,
     * or no value-change event is sent.
     */
    private boolean mIsSuccessful;

    public LoadImageCommand(String entityName, String pk, String fieldName, AttributeMetaDataParcelable attributeProperties, AttributeValueDataDimensionParcelable value, CursorMainFragment cursorMainFragment) {
        super("image/v1/images/field", RestHttpRequestMethod.GET, FileMetaDataParcelable.class, "");
        // Path parameters are added in the order entity, key, field, and the query asks for the
        // binary representation.
        this.mPathParams.add(entityName);
        this.mPathParams.add(pk);
        this.mPathParams.add(fieldName);
        this.mQueryParams.put("representation", "binary");
        this.mAttributeProperties = attributeProperties;
        this.mCursorMainFragment = cursorMainFragment;
        this.mFieldName = fieldName;
        this.mValue = value;
        this.mEntityName = entityName;
        this.mPk = pk;
    }

    @Override
    public void beforeCommandCall() {
        super.beforeCommandCall();
        // The visible-progress event is posted via runOnUiThread, so observers receive it on the
        // UI thread.
        this.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageStatus status = new ImageStatus(mFieldName, ImageStatus.ProgressVisibility.VISIBLE);
                DefaultObservable.getInstance().handleLoadImageProgressVisibility(status);
            }
        });
    }

    @Override
    protected void writeToOfflineStorage(final byte[] result) {
        // The download result alone does not trigger the value-change event; only a successful
        // cache write does.
        mIsSuccessful = ImageHelper.getInstance().writeToImageCache(this.mContext, mEntityName, mPk, mFieldName, mValue.checksum, result);
    }

    @Override
    protected boolean handleResultInUI() {
        if (mIsSuccessful) {
            // The event tag comes from the fragment currently shown in the current level
            // container's pager. It is therefore whichever level is visible when the result
            // arrives, not necessarily the one that started the load.
            final ValueChangeEvent event = new ValueChangeEvent(mCursorMainFragment.mLevelContainerPagerAdapter.getCurrentFragment().mLevelPagerAdapter.getCurrentFragment().getTag(), mAttributeProperties, mValue);
            DefaultObservable.getInstance().handleValueChange(event);
        }
        // The progress indicator is hidden whether or not the image was cached.
        DefaultObservable.getInstance().handleLoadImageProgressVisibility(new ImageStatus(mFieldName, ImageStatus.ProgressVisibility.INVISIBLE));
        return super.handleResultInUI();
    }

    @Override
    protected void setRestRequestHeaderFields(HttpURLConnection connection) {
        super.setRestRequestHeaderFields(connection);
        // Requests raw bytes, matching the binary representation query and the byte reader below.
        connection.setRequestProperty("Accept", "application/octet-stream");
    }

    @Override
    protected void resolveParcelable(byte[] convertedResult) {

    }

    @Override
    protected byte[] convertStreamToString(HttpURLConnection connection, InputStream inputStream) {
        // A Content-Length of -1 means the server sent no length, so the buffer falls back to
        // ONE_KB.
        int bufferSize = connection.getContentLength() == -1 ? DocumentMetaDataCommand.ONE_KB : connection.getContentLength();
        // reads below always request ONE_KB bytes, so the buffer must hold at least that much
        byte[] buffer = new byte[Math.max(bufferSize, DocumentMetaDataCommand.ONE_KB)];
        // ONE_MB is only the initial capacity; the stream grows as more bytes arrive.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(DocumentMetaDataCommand.ONE_MB);

        try {
            // Expected number of ONE_KB reads, based on the value's recorded byteSize rather than
            // on the response header.
            int chunkCount = (int) Math.ceil(mValue.byteSize / (double) DocumentMetaDataCommand.ONE_KB);
            // Reads per progress event, at least 1 for any image. For example, 250 chunks give 3, so
            // one event fires every 3 reads.
            int updatesDenominator = (int) Math.ceil(chunkCount / 100d);
            int updatesCounter = 0;

            int readBytes;
            // A read may return fewer than ONE_KB bytes, so only readBytes are written. Progress
            // counts reads, not bytes.
            while ((readBytes = inputStream.read(buffer, 0, DocumentMetaDataCommand.ONE_KB)) != -1) {
                updatesCounter++;
                outputStream.write(buffer, 0, readBytes);

                // The counter is at least 1 after the increment. If byteSize is 0, the denominator
                // is 0, the two never match, and no progress events fire.
                if (updatesCounter == updatesDenominator) {
                    updatesCounter = 0;
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each tick reports 1. When reads return full chunks of the recorded
                            // size, this gives at most about 100 ticks per image.
                            DefaultObservable.getInstance().handleProgressChanged(1);
                        }
                    });
                }
            }

        } catch (IOException e) {
            // On a read error nothing is returned, so the truncated image is neither cached nor
            // published.
            Log.e(AbstractRestCommand.class.getName(), "Error while trying to convert given InputStream to String.", e);
            return null;
        } finally {
            try {
                // Runs on every path, so the stream is closed after both success and read failure.
                inputStream.close();
            } catch (IOException e) {
                Log.e(AbstractRestCommand.class.getName(), "Error while trying to close given InputStream.", e);
            }
        }

        return outputStream.toByteArray();
    }
}
