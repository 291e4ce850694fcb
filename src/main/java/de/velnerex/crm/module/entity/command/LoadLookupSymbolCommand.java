package de.velnerex.crm.module.entity.command;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.util.IOUtils;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.entity.localCache.ImageHelper;
import de.velnerex.crm.module.entity.parcelable.FileMetaDataParcelable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Loads the symbol images of lookup values (GET lookup/v1/symbols/{imageId}, binary) into the
 * image cache, where FieldSplittedLookupView finds them (see SYMBOL_FOLDER).
 */
public class LoadLookupSymbolCommand extends AbstractRestCommand<FileMetaDataParcelable, byte[]> {

    /**
     * The symbols are cached as the images of entity SYMBOL_FOLDER, record and checksum being the
     * image id, attribute SYMBOL_ATTRIBUTE.
     */
    public static final String SYMBOL_FOLDER = "lookupSymbols";
    public static final String SYMBOL_ATTRIBUTE = "symbol";

    private final String[] mImageIds;

    public LoadLookupSymbolCommand(String[] imageIds, FragmentActivity context) {
        super("lookup/v1/symbols", RestHttpRequestMethod.GET, FileMetaDataParcelable.class, "");
        mImageIds = imageIds;
        mContext = context;
    }

    /**
     * One request per image id; each answer is cached before the next is asked for.
     */
    @Override
    protected void executeRestRequest() throws IOException {
        for (String imageId : mImageIds) {
            mPathParams.clear();
            mPathParams.add(imageId);
            super.executeRestRequest();
            if (!isResponseOk()) {
                return;
            }
            ImageHelper.getInstance().writeToImageCache(mContext, SYMBOL_FOLDER, imageId, SYMBOL_ATTRIBUTE, imageId, mResponse);
        }
    }

    @Override
    protected void setRestRequestHeaderFields(HttpURLConnection connection) {
        super.setRestRequestHeaderFields(connection);
        connection.setRequestProperty("Accept", "application/octet-stream");
    }

    @Override
    protected void resolveParcelable(byte[] response) {
    }

    @Override
    protected byte[] convertStreamToString(HttpURLConnection connection, InputStream inputStream) {
        try {
            return IOUtils.toByteArray(inputStream);
        } catch (IOException e) {
            Log.e(LoadLookupSymbolCommand.class.getName(), "Error while reading a lookup symbol.", e);
            return new byte[0];
        }
    }

    @Override
    protected boolean shouldShowProgressIndicator() {
        return false;
    }
}
