/*
 * Keeps a bounded cache of files on internal storage along with a persisted running total of the
 * bytes they use. saveFile writes a file and adjusts the total. When the new file does not fit
 * into the configured capacity, it first deletes other cached files until it does.
 * removeFileFromCache and the static logout cleanup lower the total again. The capacity is stored
 * in default SharedPreferences under the cache id plus "CacheSize", and the total under the cache
 * id itself. Subclasses supply that id and a listing of cached files in the order in which cleanup
 * deletes them.
 */
package de.velnerex.crm.module.entity.localCache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.entity.command.DocumentMetaDataCommand;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractFileCacheHelper {
    private static final int DEFAULT_CACHE_SIZE = 50;
    /**
     * Usage fractions (used bytes divided by capacity) that eviction steps through. Free space is
     * only checked once usage drops below the current threshold; if it is still too small, the
     * next, lower threshold applies.
     */
    private double[] cleanupSteps = {0.75d, 0.5d, 0.25d, 0.0d};

    /**
     * Does nothing unless logout is true. Then every file the subclass lists is deleted, with
     * failures only logged. The used-bytes total under cacheId is reset to 0 and the stored
     * background picture checksum is cleared, even when some deletions failed.
     */
    static void cleanUpCache(Context context, AbstractFileCacheHelper cacheHelper, String cacheId, boolean logout) {
        if (logout) {
            Set<File> cachedFiles = cacheHelper.cacheContentByModificationDate(context).keySet();
            Object[] files = cachedFiles.toArray();
            if (files != null) {
                for (Object o : files) {
                    File file = (File) o;
                    if (file.delete()) {
                        Log.d(AbstractFileCacheHelper.class.getName(), "File " + file.getName() + " removed from " + cacheId + " cache!");
                    } else {
                        Log.e(AbstractFileCacheHelper.class.getName(), "File " + file.getName() + " could not be removed from " + cacheId + " cache!");
                    }
                }

                PersistenceLogicController.persistLong(context, cacheId, 0);
                PersistenceLogicController.persistString(context, "background_picture_checksum", "");
            }
        }
    }

    /**
     * Resolves subFolder under the app's internal files directory, creating it if needed. Returns
     * null when it cannot be created, otherwise whatever the folder overload returns.
     */
    public File saveFile(final Context context, final String subFolder, String fileName, byte[] fileData) {
        File cacheDir = new File(context.getFilesDir(), subFolder);
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return  null;
        }
        return saveFile(context, cacheDir, fileName, fileData);
    }

    /**
     * A file already on disk with the same length as fileData counts as stored, so nothing is
     * written and the counter is left alone. Otherwise the data is written first, and the length
     * measured afterwards is what gets counted, in place of the length of the file it replaced.
     */
    File saveFile(final Context context, final File folder, final String fileName, byte[] fileData) {
        File cacheFile = createFile(folder, fileName);
        final long oldFileSize = cacheFile.length();
        long fileSize = oldFileSize;
        if(fileSize != fileData.length) {
            fileSize = storeFileContent(cacheFile, fileName, fileData).length();
            long cacheSize = getCacheSizeInByte(context);
            // The replaced file's length is taken out first so it is not counted twice. For a new
            // file, createFile has just created it empty, so oldFileSize is 0.
            long usedCacheSize = getUsedCacheSizeInByte(context) - oldFileSize;

            // Example: capacity 100 bytes, total 90, no old file, 20 new bytes. Free space is 10,
            // so eviction runs before the total is stored.
            if((fileSize > (cacheSize - usedCacheSize))) {
                usedCacheSize = cleanUpCacheForFileSize(context, cacheFile, fileSize, cacheSize, usedCacheSize);
            }

            // Stored even when eviction could not free enough room, so the total can end up above
            // the capacity.
            setUsedCacheSizeInByte(context, (usedCacheSize + fileSize));
        }

        return cacheFile;
    }

    /**
     * Returns documentList file for given name -
     * if not exist method will create it but will be NOT! initialized
     */
    public File createFile(File dir, String fileName) {
        File cacheFile = null;

        try {
            cacheFile = new File(dir, fileName);
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
        } catch (IOException e) {
            Log.e(AbstractFileCacheHelper.class.getName(), "IO exception at createFile() method");
        }

        // An IOException while creating is only logged; the File object is still returned and may
        // not exist on disk.
        return cacheFile;
    }

    /**
     * Writes only when the file's current length differs from that of fileData, replacing its
     * content. Open and write failures are logged and the same File is returned, so callers judge
     * the outcome by its length.
     */
    public File storeFileContent(final File cacheFile, final String fileName, final byte[] fileData) {
        FileOutputStream fos = null;
        try {
            if (cacheFile.length() != fileData.length) {
                // init FileOutputStream
                fos = new FileOutputStream(cacheFile);
                // write to file
                fos.write(fileData);
            }
        } catch (FileNotFoundException e) {
            Log.e(AbstractFileCacheHelper.class.getName(), "[" + fileName + "] not found!", e);
        } catch (IOException e) {
            Log.e(AbstractFileCacheHelper.class.getName(), "Writing [" + fileName + "] failed!", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(AbstractFileCacheHelper.class.getName(), "Closing [" + fileName + "] file output failed!", e);
                }
            }
        }

        return cacheFile;
    }

    /**
     * Deletes files in the subclass's order, lowering usedCacheSize by each file's length read
     * before deletion. A file that fails to delete leaves the total unchanged. If the list runs
     * out, the reduced total is returned even though it may still leave too little room.
     */
    private long cleanUpCacheForFileSize(final Context context, File savedFile, final long fileSize, final long cacheSize, long usedCacheSize) {
        LinkedHashMap<File, Long> sortedMap = cacheContentByModificationDate(context);
        // The file just written is in the listing too and must not be removed by its own eviction
        // run.
        sortedMap.remove(savedFile);
        Set<File> cachedFiles = sortedMap.keySet();
        int cleanStep = 0;
        Object[] files = cachedFiles.toArray();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = (File) files[i];
                long lengthOfFile = file.length();
                if (file.delete()) {
                    usedCacheSize -= lengthOfFile;
                    double cacheUsage = getCacheUsageInPercent(cacheSize, usedCacheSize);
                    // Example: capacity 100, total 90, file 20. Deleting 10 bytes gives 0.8, which
                    // is not below 0.75, so deletion goes on. Another 10 gives 0.7, and free space
                    // 30 exceeds 20, so 70 is returned.
                    if (cacheUsage < cleanupSteps[cleanStep]) {
                        if((cacheSize - usedCacheSize) > fileSize) {
                            return usedCacheSize;
                        }

                        cleanStep = (cleanStep + 1);
                    }
                }
            }
        }

        return usedCacheSize;
    }

    /**
     * Length is read before deleting, since a deleted file reports 0. The total is lowered only if
     * the delete succeeds.
     */
    public void removeFileFromCache(final Context context, File file) {
        long fileSize = file.length();
        if (file.delete()) {
            long usedCacheSize = getUsedCacheSizeInByte(context) - fileSize;
            setUsedCacheSizeInByte(context, usedCacheSize);
        }
    }

    /*
     * Getter and setter of cache size and usage start
     */
    public long getCacheSizeInMB(final Context context) {
        // Capacity in MB as stored for this cache id, or 50 when none has been set.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(getCacheId() + "CacheSize", DEFAULT_CACHE_SIZE);
    }

    public long getMaxCacheSizeInMB(final Context context) {
        // Reads the same preference key and default as getCacheSizeInMB, so both return the same
        // value.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(getCacheId() + "CacheSize", DEFAULT_CACHE_SIZE);
    }

    public void setCacheSizeInMB(final Context context, int cacheSize) {

        // Only stores the new capacity. No files are evicted until a later saveFile meets a file
        // that does not fit.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(getCacheId() + "CacheSize", cacheSize).apply();
    }

    long getCacheSizeInByte(final Context context) {
        return calculateMBInByte(getCacheSizeInMB(context));
    }

    private long getUsedCacheSizeInByte(final Context context) {
        return PersistenceLogicController.getLong(context, getCacheId(), 0);
    }

    private void setUsedCacheSizeInByte(final Context context, final long cacheSize) {
        PersistenceLogicController.persistLong(context, getCacheId(), cacheSize);
    }

    public double getUsedCacheSizeInMB(final Context context) {
        return calculateByteInMB(PersistenceLogicController.getLong(context, getCacheId(), 0));
    }

    public double getCacheUsageInPercent(final Context context) {
        // Returns a fraction, not a percentage: 25 MB used of 50 gives 0.5. The division is
        // floating point, so a capacity of 0 yields infinity or NaN rather than an exception.
        return getCacheUsageInPercent(getCacheSizeInMB(context), getUsedCacheSizeInMB(context));
    }

    private double calculateByteInMB(final long byteSize) {
        return (double) byteSize / DocumentMetaDataCommand.ONE_MB;
    }

    private long calculateMBInByte(final long mbSize) {
        return mbSize * DocumentMetaDataCommand.ONE_MB;
    }
    /*
     * Getter and setter of cache size and usage end
     */

    /*
     * Help methods start
     */
    protected  abstract LinkedHashMap<File, Long> cacheContentByModificationDate(Context context);

    protected abstract String getCacheId();

    LinkedHashMap sortByValues(HashMap map) {
        // Sorts entries ascending by value and copies them into a LinkedHashMap, whose iteration
        // keeps that order. Entries with equal values stay in the source map's iteration order,
        // since the sort is stable. Values must be non-null and mutually Comparable, or compareTo
        // throws.
        List<Map.Entry<Object, Comparable>> list = new LinkedList<>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<Object, Comparable>>() {
            public int compare(Map.Entry<Object, Comparable> o1, Map.Entry<Object, Comparable> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        LinkedHashMap result = new LinkedHashMap();
        for (Map.Entry<Object, Comparable> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    private double getCacheUsageInPercent(final long cacheSize, final double usedCacheSize) {
        return usedCacheSize / cacheSize;
    }
    /*
     * Help methods end
     */
}
