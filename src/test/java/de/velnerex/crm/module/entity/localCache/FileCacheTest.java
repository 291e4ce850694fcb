/*
 * Checks the size limit shared by ImageHelper and DocumentHelper: with a 1 MB limit, writing a
 * file that would exceed it deletes files in order of last-modified time until it fits. The used
 * size is reported in MB of 1024 KB, e.g. 900 KB reads as 0.8789.
 */
package de.velnerex.crm.module.entity.localCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The size limit of the image and document caches.
 */
@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

    /**
     * Robolectric's application, whose files folder holds both caches.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * 300 KB: three of these (900 KB) fit under 1 MB, four (1200 KB) do not.
     */
    private static final byte[] KB_300 = new byte[300 * 1024];

    private File image(int record) {
        // Path where the image of record C<record> with checksum sum<record> is expected, e.g.
        // record 2 gives crmImages/Customer/C2_Logo.Customer/sum2.
        return new File(mContext.getFilesDir(), "crmImages/Customer/C" + record + "_Logo.Customer/sum" + record);
    }

    @Test
    public void fullCachesDropTheOldestFilesUntilANewOneFits() {
        ImageHelper images = ImageHelper.getInstance();
        images.setCacheSizeInMB(mContext, 1);
        // The times are set after writing so that age differs from write order: record 1, at 1000,
        // is the oldest although it was written second.
        long[] modified = {3000L, 1000L, 2000L};
        for (int record = 0; record < 3; record++) {
            images.writeToImageCache(mContext, "Customer", "C" + record, "Logo.Customer", "sum" + record, KB_300);
            image(record).setLastModified(modified[record]);
        }
        // the fourth does not fit: the least recently modified one goes
        images.writeToImageCache(mContext, "Customer", "C3", "Logo.Customer", "sum3", KB_300);
        assertFalse(image(1).exists());
        assertTrue(image(0).exists() && image(2).exists() && image(3).exists());
        // Three 300 KB images remain: 900 / 1024 = 0.8789 MB.
        assertEquals(0.8789, images.getUsedCacheSizeInMB(mContext), 0.0001);

        DocumentHelper documents = DocumentHelper.getInstance();
        documents.setCacheSizeInMB(mContext, 1);
        File older = documents.saveFile(mContext, "crmDocs", "older.pdf", KB_300);
        older.setLastModified(1000L);
        // older (300 KB) plus newer (600 KB) is 900 KB; adding new.pdf would make 1200 KB, so
        // older, with the earlier time, is deleted and 900 KB remain.
        File newer = documents.saveFile(mContext, "crmDocs", "newer.pdf", new byte[600 * 1024]);
        newer.setLastModified(2000L);
        documents.saveFile(mContext, "crmDocs", "new.pdf", KB_300);
        assertFalse(older.exists());
        assertTrue(newer.exists());
        // a name saved again with data of another length counts its new length only
        documents.saveFile(mContext, "crmDocs", "new.pdf", new byte[100 * 1024]);
        // newer's 600 KB plus the 100 KB of the rewritten new.pdf gives 700 KB, i.e. 700 / 1024
        // MB; the earlier 300 KB of new.pdf no longer count.
        assertEquals(700 / 1024.0, documents.getUsedCacheSizeInMB(mContext), 0.0001);
    }
}
