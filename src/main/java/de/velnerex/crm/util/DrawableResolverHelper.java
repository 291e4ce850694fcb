/*
 * Looks up drawables by a composed resource name and converts bitmaps between PNG bytes, Base64
 * text and downscaled copies. Every decodeBitmap overload ends in the byte-array version. That
 * version reads the image bounds and picks a power-of-two sample size for the requested width and
 * height. It then keeps doubling the sample size until the PNG encoding fits within maxSize
 * kilobytes.
 */
package de.velnerex.crm.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

@SuppressWarnings("deprecation")
public class DrawableResolverHelper {

	/**
	 * Passes only the base name on to Utilities.resolveDrawable; type and extension take no part
	 * in this lookup.
	 */
	public static Drawable resolveMipmap(final Context context, final String drawableBaseString, final String type, final String extension) {
		return Utilities.resolveDrawable(context, drawableBaseString);
	}
	
	public static Drawable resolveDrawable(final Context context, final String drawableBaseString, final String type, final String extension) {
        return handleDrawable("drawable", context, drawableBaseString, type, extension);
    }

    /**
     * The resource name is type, base and extension joined directly, so ic_, contact and _large
     * give ic_contact_large within the given resource type of the app package. getIdentifier
     * returns 0 for an unknown name, and loading id 0 throws NotFoundException.
     */
    private static Drawable handleDrawable(String typePath, final Context context, final String drawableBaseString, final String type, final String extension) {

        int resId = context.getResources().getIdentifier(type + drawableBaseString + extension, typePath, context.getPackageName());
        Drawable icon = null;
        try {
            icon = ContextCompat.getDrawable(context, resId);
        } catch (Resources.NotFoundException e) {
            // Missing resource yields null.
        }
        return icon;
    }

    /**
     * Example: a 4000 by 3000 image with 1000 by 1000 requested has halves 2000 and 1500. Both
     * exceed 1000 at sample 1, so the sample becomes 2; at 2 the height half gives 750, which
     * stops the loop. The result is 2, a 2000 by 1500 decode. An image already within both limits
     * keeps 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    	int height = options.outHeight;
    	int width = options.outWidth;
    	int inSampleSize = 1;

    	if (height > reqHeight || width > reqWidth) {
    		final int halfHeight = height / 2;
    		final int halfWidth = width / 2;
    		// Calculate the largest inSampleSize value that is a power of 2 and keeps both
    		// height and width larger than the requested height and width.
    		while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
    			inSampleSize *= 2;
    	}
    	return inSampleSize;
    }
    
    public static Bitmap decodeBitmap(String bitmapAsString, int maxSize, int maxReqWidth, int maxReqHeight) {

    	// Base64.decode throws IllegalArgumentException for text that is not valid Base64.
    	byte[] bitmapAsByteArray = Base64.decode(bitmapAsString, Base64.DEFAULT);
    	return decodeBitmap(bitmapAsByteArray, maxSize, maxReqWidth, maxReqHeight);
    }

    public static Bitmap decodeBitmap(Bitmap bitmap, int maxSize, int maxReqWidth, int maxReqHeight) {
        // The bitmap is PNG-encoded first, so it passes through the same size-limited decoding as
        // raw bytes.
        byte[] bitmapAsByteArray = resolveByteArrayFromBitmap(bitmap);
        return decodeBitmap(bitmapAsByteArray, maxSize, maxReqWidth, maxReqHeight);
    }

    public static Bitmap decodeBitmap(byte[] bitmapAsByteArray, int maxSize, int maxReqWidth, int maxReqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
    	final BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inJustDecodeBounds = true;
    	
    	BitmapFactory.decodeByteArray(bitmapAsByteArray, 0, bitmapAsByteArray.length, options);

    	// Calculate inSampleSize
    	options.inSampleSize = calculateInSampleSize(options, maxReqWidth ,maxReqHeight);

    	// handleBitmapInSampleSize clears inJustDecodeBounds, so this pass returns pixels, or
    	// null for data that is no picture.
    	Bitmap decodeBitmap = handleBitmapInSampleSize(options, bitmapAsByteArray);
    	if (decodeBitmap == null) {
    		return null;
    	}
    	
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int quality = 100;
		decodeBitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
		// Sizes compare in whole kilobytes by integer division, so with maxSize 100 a 103000-byte
		// PNG counts as 100 and is accepted.
		long byteSize = bos.toByteArray().length;
		
    	// PNG is lossless and Bitmap.compress ignores quality for it. The size shrinks only
    	// because each pass doubles inSampleSize, from 2 to 4 to 8, halving both sides each time.
    	while (byteSize/1024 > maxSize) {
			quality = (int) (quality*.9);
			
			options.inSampleSize *= 2;
			decodeBitmap = handleBitmapInSampleSize(options, bitmapAsByteArray);
			
			bos.reset();
			decodeBitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
			byteSize = bos.toByteArray().length;
		}
    	return decodeBitmap;
     }

	/**
	 * Works on the caller's options object, so it decodes with whatever sample size the caller
	 * last set.
	 */
	private static Bitmap handleBitmapInSampleSize(BitmapFactory.Options options, byte[] bitmapAsByteArray) {
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(bitmapAsByteArray, 0, bitmapAsByteArray.length, options);
	}

    public static String encodeBitmap(Bitmap bitmap) {
    	byte[] byteArray = resolveByteArrayFromBitmap(bitmap);
    	// Base64.DEFAULT inserts line breaks, which decoding with the same flag in decodeBitmap
    	// reads back.
    	return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

	public static byte[] resolveByteArrayFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	int quality = 100;
    	bitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
    	return bos.toByteArray();
	}
	
}
