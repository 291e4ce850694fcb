/*
 * Caches attribute images as files under the app's files directory, one folder per entity, record
 * and attribute, with each file named by the image checksum. Reads turn cached bytes or Base64
 * values into BitmapDrawables. Writes first clear older checksums from the folder, then save the
 * file and stamp its time, which cacheContentByModificationDate reads to order the cache for the
 * inherited clean-up. storeImagesOfAttributeContainer checks each image value of a record and
 * queues a LoadImageCommand for those not yet cached that fit the cache. The draft helpers move
 * cached folders to a new pk or inline cached images as Base64 into a draft.
 */
package de.velnerex.crm.module.entity.localCache;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.util.IOUtils;

import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.module.entity.command.LoadImageCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.DrawableResolverHelper;
import de.velnerex.crm.util.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImageHelper extends AbstractFileCacheHelper {

    /**
     * Name of the top folder under getFilesDir(), and the first segment of every folder path built
     * by getFolderName.
     */
    private static final String CACHE_ID = "crmImages";

    private static ImageHelper INSTANCE;

    /**
     * Created on first call; the static helpers use it to reach inherited instance methods such as
     * removeFileFromCache and getCacheSizeInByte.
     */
    public static ImageHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ImageHelper();
        }
        return INSTANCE;
    }

    @Override
    protected String getCacheId() {
        return CACHE_ID;
    }

    /**
     * Delegates to the inherited cleanUpCache with this cache's instance and folder id, passing
     * the logout flag through unchanged.
     */
    public static void cleanupImageCache(Context applicationContext, boolean logout) {
        cleanUpCache(applicationContext, getInstance(), CACHE_ID, logout);
    }

    /**
     * resolve the image - load image from Cache or resolve Base64 encoded image
     *
     * @return null if no image could be resolved
     */
    public static BitmapDrawable resolveImage(Context context, Resources res, AttributeValueDataDimensionParcelable valueDataDimension, AttributeMetaDataParcelable md, String recordId) {
        BitmapDrawable image = null;

        // Two shapes are handled. A saved image carries an empty value and a checksum naming the
        // cached file under recordId. A new image carries its Base64 data in value and no
        // checksum. Any other combination, or a null valueDataDimension, returns null.
        if (!Utilities.isEmpty(recordId) && valueDataDimension != null && Utilities.isEmpty(valueDataDimension.value) && !Utilities.isEmpty(valueDataDimension.checksum)) {
            byte[] imageData = getImageData(context, md.entityName, recordId, md.id, valueDataDimension.checksum);
            // image data is available in cache
            if (imageData != null)
                image = new BitmapDrawable(res, BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
        } else if (valueDataDimension != null && !Utilities.isEmpty(valueDataDimension.value) && Utilities.isEmpty(valueDataDimension.checksum)) {
            // base64 new image
            String base64Data = valueDataDimension.value;
            // Only the text after the first comma is decoded, so a prefix such as
            // "data:image/png;base64," is dropped. With no comma, indexOf gives -1 and
            // substring(0) keeps the whole string. md supplies the size and dimension limits for
            // decoding.
            image = new BitmapDrawable(res,
                    DrawableResolverHelper.decodeBitmap(base64Data.substring(base64Data.indexOf(",") + 1),
                            md.maxFileSize, md.maxWidth, md.maxHeight));
        }
        return image;
    }

    /**
     * Cache-only variant: it returns null when no file exists for the checksum and never looks at
     * Base64 data.
     */
    public static Drawable resolveImage(Context context, String entity, String ref, String attr, String checksum) {
        BitmapDrawable image = null;

        byte[] imageData = getImageData(context, entity, ref, attr, checksum);
        // image data is available in cache
        if (null != imageData) {
            Bitmap bm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            image = new BitmapDrawable(context.getResources(), bm);
        }
        return image;
    }

    private static byte[] getImageData(@NotNull Context context, String entity, String recordId, String attrId, String checksum) {
        // Example: entity "contact", record "42" and attribute "7" give
        // filesDir/crmImages/contact/42_7, and the image file inside that folder is named by the
        // checksum.
        File imagePath = new File(context.getFilesDir(), getFolderName(entity, recordId, attrId));
        if (!imagePath.exists()) {
            return null;
        }
        File cachedImageFile = new File(imagePath, checksum);
        if (!cachedImageFile.exists()) {
            return null;
        }
        return getImageData(cachedImageFile, checksum);
    }

    /**
     * Reads the whole file into memory. A missing file or a read error is logged with the checksum
     * and yields null, and the stream is closed in finally on every path.
     */
    @Nullable
    public static byte[] getImageData(File cachedImageFile, String checksum) {
        byte[] byteArray = null;
        FileInputStream fileInput = null;
        try {
            fileInput = new FileInputStream(cachedImageFile);
            byteArray = IOUtils.toByteArray(fileInput);
        } catch (FileNotFoundException e) {
            Log.e(ImageHelper.class.getName(), "[" + checksum + "] file not found!", e);
        } catch (IOException e) {
            Log.e(ImageHelper.class.getName(), "[" + checksum + "] file line read failed!", e);
        } finally {
            if (fileInput != null)
                try {
                    fileInput.close();
                } catch (IOException e) {
                    Log.e(ImageHelper.class.getName(), "Closing [" + checksum + "] file input failed!", e);
                }
        }

        if (null != byteArray)
            return byteArray;
        return null;
    }

    public boolean writeToImageCache(Context context, String entity, String recordId, String attrId, String checksum, byte[] imageData) {
        // A null entity or attrId is not rejected here; StringBuilder appends it as the text
        // "null" in the folder name.
        if (null == imageData || Utilities.isEmpty(checksum) || Utilities.isEmpty(recordId)) {
            Log.e(ImageHelper.class.getName(), "One Parameter is null!");
            return false;
        }
        String imageFolderName = getFolderName(entity, recordId, attrId);
        // Any file in the folder whose name differs from the new checksum is removed first, so the
        // folder keeps at most the current image for this record attribute.
        File imageFolder = checkAndRemoveFolderContent(context, imageFolderName, checksum);
        File newCacheFile = saveFile(context, imageFolder, checksum, imageData);
        if (null != newCacheFile)
            return newCacheFile.setLastModified(Utilities.getCurrentTime());
        return false;
    }

    private static String getFolderName(String entity, String recordId, String attrId) {
        return new StringBuilder(CACHE_ID).append("/").append(entity).append("/").append(recordId).append("_").append(attrId).toString();
    }

    /**
     * Creates the folder if needed and deletes every file not named new_imagefile_name. It returns
     * null only when the folder cannot be created. A null name matches no file, so then all
     * contents are removed.
     */
    private File checkAndRemoveFolderContent(Context context, String folderName, String new_imagefile_name) {
        File folder = createFolderPath(context, folderName);
        if (null == folder) {
            return null;
        }
        // list() returns null when the path cannot be listed, and an empty folder needs no
        // clean-up.
        if (folder.list() == null || folder.list().length <= 0) {
            return folder;
        }
        for (File file : folder.listFiles()) {
            if (!file.getName().equals(new_imagefile_name)) {
                removeFileFromCache(context, file);
            }
        }
        return folder;
    }

    /**
     * An existing folder is returned as is; null means mkdirs failed.
     */
    public File createFolderPath(Context context, String folderName) {
        File folder = new File(context.getFilesDir(), folderName);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        return folder;
    }

    public static void removeImage(Context context, String checksum, String entity, String pk, String attr) {
        File imagePath = new File(context.getFilesDir(), getFolderName(entity, pk, attr));
        if (imagePath.exists()) {
            File cachedImageFile = new File(imagePath, checksum);
            if (cachedImageFile.exists())
                ImageHelper.getInstance().removeFileFromCache(context, cachedImageFile);
        }
    }

    /**
     * Walks the fixed three-level layout crmImages/entity/record_attribute/file and maps every
     * image file to its last-modified time. sortByValues then orders the map by those times.
     */
    @Override
    protected LinkedHashMap cacheContentByModificationDate(Context context) {
        HashMap<File, Long> map = new HashMap<>();
        File cachedFolder = new File(context.getFilesDir(), CACHE_ID);
        if (cachedFolder.exists()) {
            ArrayList<File> fileList = new ArrayList<>(Arrays.asList(cachedFolder.listFiles()));
            for (File file : fileList) {
                ArrayList<File> filesList = new ArrayList<>(Arrays.asList(file.listFiles()));
                for (File attributeFolder : filesList) {
                    // Skips entries that cannot be listed, such as a plain file at the attribute
                    // level.
                    if (attributeFolder.listFiles() == null) {
                        continue;
                    }
                    for (File imageFile : new ArrayList<>(Arrays.asList(attributeFolder.listFiles()))) {
                        map.put(imageFile, imageFile.lastModified());
                    }
                }
            }
        }
        return sortByValues(map);
    }

    /**
     * True only when the exact file for this checksum exists; an older checksum in the same folder
     * does not count.
     */
    private static boolean existFile(Context context, String checksum, String entity, String pk, String attr) {
        File imagePath = new File(context.getFilesDir(), getFolderName(entity, pk, attr));
        if (imagePath.exists()) {
            return new File(imagePath, checksum).exists();
        }
        return false;
    }

    /**
     * @return the pk the images of the entry are cached under: a draft's images are those of the record it was
     * made from, if there is one
     */
    public static String resolveImagePk(AttributeContainerParcelable entry) {
        return entry instanceof DraftParcelable && ((DraftParcelable) entry).baseAC != null ? ((DraftParcelable) entry).baseAC : entry.pk;
    }

    /**
     * stores all images which are not cached yet
     */
    static void storeImagesOfAttributeContainer(final Activity context, final AttributeContainerParcelable parcelable, CursorMainFragment cursorMainFragment) {
        // Images of a draft are looked up under its base record, so a draft reuses the images
        // already cached for that record.
        String pk = resolveImagePk(parcelable);
        for (final Map.Entry<String, AbstractAttributeValueParcelable> valueEntry : parcelable.values.entrySet()) {
            // Each entry is skipped unless it is an image attribute that still needs loading, as
            // decided by isImageToBeLoaded.
            if (!(valueEntry.getValue() instanceof AttributeValueDataDimensionParcelable) || !isImageToBeLoaded(context, parcelable, pk, valueEntry))
                continue;
            // get retained (not destroyed) fragment
            RetainedFragment retainedFragment = (RetainedFragment) ((CursorMainActivity) context).getSupportFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_MAIN");

            // The cast above needs context to be a CursorMainActivity holding a fragment tagged
            // RETAINED_FRAGMENT_MAIN. One command is chained per missing image, carrying the
            // attribute's metadata and the same pk that isImageToBeLoaded checked against.
            AttributeMetaDataParcelable md = AttributeMetaDataLogicController.resolveAttributeMetaData(valueEntry.getKey());
            CommandLogicController.getINSTANCE().createCommandChain(retainedFragment, new LoadImageCommand(parcelable.entity, pk, valueEntry.getKey(), md, (AttributeValueDataDimensionParcelable) valueEntry.getValue(), cursorMainFragment));
        }
    }

    /**
     * tests if checksum is not empty, if image is larger then cache and if file is existing
     *
     * @return true if the image still has to be loaded
     */
    private static boolean isImageToBeLoaded(final Activity context, final AttributeContainerParcelable parcelable, final String pk, final Map.Entry<String, AbstractAttributeValueParcelable> valueEntry) {
        Context baseContext = context.getBaseContext();
        AttributeValueDataDimensionParcelable dimensionParcelable = (AttributeValueDataDimensionParcelable) valueEntry.getValue();
        // A null checksum means the value has no image. Since a null name keeps no file, the
        // folder's cached files are cleared, and nothing is loaded.
        if (dimensionParcelable.checksum == null) {
            getInstance().checkAndRemoveFolderContent(context.getApplicationContext(), getFolderName(parcelable.entity, pk, valueEntry.getKey()), dimensionParcelable.checksum);
            return false;
        }
        // An image bigger than the whole cache size is never fetched. When the image is too large
        // or already cached, no load will start, so the attribute's progress indicator is hidden,
        // posted to the UI thread.
        boolean isLargerThanCache = dimensionParcelable.byteSize > getInstance().getCacheSizeInByte(baseContext);
        boolean exist_file = existFile(baseContext, dimensionParcelable.checksum, parcelable.entity, pk, valueEntry.getKey());
        if (isLargerThanCache || exist_file) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DefaultObservable.getInstance().handleLoadImageProgressVisibility(new ImageStatus(valueEntry.getKey(), ImageStatus.ProgressVisibility.INVISIBLE));
                }
            });
        }
        // Example: checksum "abc", no cached file, byteSize 2 MB against a 10 MB cache gives true.
        // An empty, non-null checksum passes the null check above and gives false here.
        return !Utilities.isEmpty(dimensionParcelable.checksum) && !exist_file && !isLargerThanCache;
    }

    /**
     * Removes the cached file of each image value under the container's own pk, not the draft base
     * from resolveImagePk. Values without a checksum are skipped.
     */
    public static void removeImagesOfAttributeContainer(Context applicationContext, AttributeContainerParcelable parcelable) {
        for (Map.Entry<String, AbstractAttributeValueParcelable> valueEntry : parcelable.values.entrySet()) {
            if (valueEntry.getValue() instanceof AttributeValueDataDimensionParcelable) {
                AttributeValueDataDimensionParcelable dimensionParcelable = (AttributeValueDataDimensionParcelable) valueEntry.getValue();
                if (Utilities.isEmpty(dimensionParcelable.checksum)) {
                    continue;
                }
                if (existFile(applicationContext, dimensionParcelable.checksum, parcelable.entity, parcelable.pk, valueEntry.getKey())) {
                    ImageHelper.removeImage(applicationContext, dimensionParcelable.checksum, parcelable.entity, parcelable.pk, valueEntry.getKey());
                }
            }
        }
    }

    /**
     * When the checksum file exists under old_pk, renames the whole record-attribute folder to the
     * container's pk, for example crmImages/contact/tmp1_7 to crmImages/contact/42_7. A failed
     * rename is only logged and leaves the images under the old pk.
     */
    public static void moveDraftImage(Context context, String old_pk, AttributeContainerParcelable parcelable) {
        for (Map.Entry<String, AbstractAttributeValueParcelable> valueEntry : parcelable.values.entrySet()) {
            if (valueEntry.getValue() instanceof AttributeValueDataDimensionParcelable) {
                AttributeValueDataDimensionParcelable dimensionParcelable = (AttributeValueDataDimensionParcelable) valueEntry.getValue();
                if (Utilities.isEmpty(dimensionParcelable.checksum)) {
                    continue;
                }
                if (existFile(context, dimensionParcelable.checksum, parcelable.entity, old_pk, valueEntry.getKey())) {
                    if (!new File(context.getFilesDir(), getFolderName(parcelable.entity, old_pk, valueEntry.getKey())).renameTo(new File(context.getFilesDir(), getFolderName(parcelable.entity, parcelable.pk, valueEntry.getKey()))))
                        Log.e(ImageHelper.class.getName(), "failed renaming draft image!");
                }
            }
        }
    }

    /**
     * Prepares a draft's image values. Attributes that are read-only in the app are removed from
     * dp.values. Each cached image is inlined as Base64 with its checksum cleared, which is the
     * shape resolveImage treats as a new image. Returns the same dp, changed in place.
     */
    public static DraftParcelable resolveChangedImagesForAttributeContainer(Activity context, DraftParcelable dp) {
        Map<String, AbstractAttributeValueParcelable> values = dp.values;
        for (Map.Entry<String, AbstractAttributeValueParcelable> entry : values.entrySet()) {
            if (!(entry.getValue() instanceof AttributeValueDataDimensionParcelable))
                continue;
            AttributeMetaDataParcelable md = AttributeMetaDataLogicController.resolveAttributeMetaData(entry.getKey());
            if (md.readOnlyApp) {
                // A copy is edited and assigned back, so the map the loop iterates is never
                // changed. Later removals copy the latest dp.values, so several removals add up.
                Map<String, AbstractAttributeValueParcelable> new_values = new HashMap<>(dp.values);
                new_values.remove(entry.getKey());
                dp.values = new_values;
                continue;
            }
            AttributeValueDataDimensionParcelable dimensionParcelable = (AttributeValueDataDimensionParcelable) entry.getValue();
            if (Utilities.isEmpty(dimensionParcelable.checksum)) {
                continue;
            }

            String pk = resolveImagePk(dp);
            byte[] imageData = getImageData(context.getBaseContext(), dp.entity, pk, entry.getKey(), dimensionParcelable.checksum);
            // image data is available in cache
            if (imageData != null) {
                dimensionParcelable.value = Base64.encodeToString(imageData, Base64.DEFAULT);
                dimensionParcelable.checksum = "";
            }
        }
        return dp;
    }
}
