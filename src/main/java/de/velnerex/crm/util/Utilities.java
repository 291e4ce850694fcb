package de.velnerex.crm.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.velnerex.crm.R;
import de.velnerex.crm.module.entity.field.ValidVO;
import de.velnerex.crm.module.entity.parcelable.StatusMessageParcelable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the whole app.
 */
@SuppressWarnings("deprecation")
public class Utilities {

    /**
     * View ids handed out per key, so the same key always gives the same id.
     */
    private static final Map<String, Integer> VIEW_IDS = new HashMap<>();

    /**
     * @return true for null or "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * @return true when a network connection is up.
     */
    public static boolean isReachable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * @return a view id unique in the app, the same one for the same key on every call.
     */
    public static synchronized int generateViewId(String key) {
        Integer id = VIEW_IDS.get(key);
        if (id == null) {
            id = View.generateViewId();
            VIEW_IDS.put(key, id);
        }
        return id;
    }

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * @return true on large and extra large screens.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void hideKeyBoardFrom(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * @return the text that the given HTML shows: tags dropped, entities resolved.
     */
    public static String html2Text(String html) {
        return isEmpty(html) ? html : Html.fromHtml(html).toString();
    }

    /**
     * @return true when the given HTML shows no text.
     */
    public static boolean isEmptyHtml(String html) {
        return isEmpty(html) || html2Text(html).trim().isEmpty();
    }

    /**
     * @return the drawable resource of the given name (lower case), or null if there is none.
     */
    public static Drawable resolveDrawable(Context context, String name) {
        int resId = isEmpty(name) ? 0 : context.getResources().getIdentifier(name.toLowerCase(Locale.US), "drawable", context.getPackageName());
        return resId != 0 ? ContextCompat.getDrawable(context, resId) : null;
    }

    /**
     * @return a gray copy of the given drawable.
     */
    public static Drawable grayedDrawable(Drawable drawable) {
        Drawable grayed = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable().mutate() : drawable.mutate();
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        grayed.setColorFilter(new ColorMatrixColorFilter(matrix));
        return grayed;
    }

    /**
     * @return the drawable drawn into a bitmap of its size (at least 1x1).
     */
    public static Bitmap getBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * @return the MD5 checksum of the given bytes as 32 lower case hex digits.
     */
    public static String md5(byte[] data) {
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String readFile(File file, String charset) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
        }
        return bytes.toString(charset);
    }

    /**
     * Deletes the given file, or the folder with all it holds.
     */
    public static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Applies a server status message to the validation result: its texts and severity. Warnings
     * and errors make the result invalid with their icon. The result is shown to the user.
     */
    public static void convertStatusMessageToValidVO(ValidVO validVO, StatusMessageParcelable message) {
        StatusMessageParcelable.Severity severity = message.severity != null ? message.severity : StatusMessageParcelable.Severity.INFO;
        validVO.mIsUserChange = true;
        validVO.mValidationMessage = message.message;
        validVO.mValidationDetailMessage = message.detailMessage;
        validVO.status = ValidVO.STATUS.valueOf(severity.name());
        if (severity != StatusMessageParcelable.Severity.INFO) {
            validVO.mIsValid = false;
            validVO.mValidationDrawableRes = severity == StatusMessageParcelable.Severity.ERROR ? R.drawable.ic_error : R.drawable.ic_warning;
        }
    }
}
