/*
 * Gathers helpers the screens share: a lazily created singleton that remembers its last toast,
 * checks for network and keyboard, drawable-to-bitmap conversion, email matching, conversion
 * between UTC server time text and device-zone text, relative-time labels, and shrinking a picked
 * image into a cached JPEG. Each date method builds a fresh formatter, through serverFormat for
 * the UTC side, so no formatter is shared between calls or threads. The toast field is the only
 * per-instance state, and cancelToast acts only on the toast from the most recent showToast.
 */
package com.os.goraid.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers. Server times are "yyyy-MM-dd HH:mm:ss" in UTC; screens show the device's zone.
 */
public class Utils {

    /**
     * Pattern that parseStringToDate reads; server times have this shape.
     */
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Bound in pixels on the longer image side in getCompressImagePath; the halving loop stops
     * once that side divided by the sample size is at most this.
     */
    private static final int MAX_IMAGE_SIZE = 1024;
    /**
     * Filled on the first getInstance call, with no locking around the null check.
     */
    private static Utils utils;
    /**
     * Last toast shown through this instance, kept so cancelToast can dismiss it; null until
     * showToast first runs.
     */
    private Toast toast;

    public static Utils getInstance() {
        if (utils == null) {
            utils = new Utils();
        }
        return utils;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing active network (null) counts as unavailable, as does one that exists but is
        // not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public void showToast(Context context, String message) {
        // Overwrites the remembered toast, so an earlier toast still on screen can no longer be
        // cancelled through cancelToast.
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public void showSnackBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public void hideSoftInput(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        // Reuses the drawable's own bitmap when it has one; every other drawable is painted into a
        // new ARGB bitmap below.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic sizes of -1 (drawables with no size, such as a plain color) or 0 are raised to
        // 1, so the bitmap is at least 1x1 and createBitmap does not throw.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the canvas before drawing, or the drawable paints into whatever bounds
        // it had before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * True when the address is NOT valid.
     */
    public boolean checkEmailValidation(String email) {
        return !Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Parses a server time (UTC). An unparsable value gives the current time.
     */
    public Date parseStringToDate(String date) {
        try {
            // A new UTC formatter is made on every call, because SimpleDateFormat keeps parse
            // state between calls.
            return serverFormat(SERVER_FORMAT).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // Callers always receive a Date, never null; a malformed value becomes the current
            // time.
            return new Date();
        }
    }

    /**
     * Now, in the same milliseconds as parseStringToDate gives for server times.
     */
    public long formatDateToOtherTimeZone() {
        return System.currentTimeMillis();
    }

    /**
     * Device-zone text in fromFormat to server (UTC) text in toFormat.
     */
    public String formatDateToOtherTimeZone(String date, String fromFormat, String toFormat) throws ParseException {
        // Parses with the device's default zone and locale, then formats in UTC with Locale.US;
        // e.g. on a UTC+2 device "01/05/2030 19:00" with fromFormat "dd/MM/yyyy HH:mm" and
        // toFormat SERVER_FORMAT gives "2030-05-01 17:00:00". A ParseException reaches the caller.
        return serverFormat(toFormat).format(new SimpleDateFormat(fromFormat).parse(date));
    }

    /**
     * Server (UTC) text in fromFormat to device-zone text in toFormat. Unparsable text is returned as is.
     */
    public String convertTimeZones(String date, String fromFormat, String toFormat) {
        try {
            // The reverse of the method above: parses as UTC and formats in the device zone, so on
            // a UTC+2 device "2030-05-01 17:00:00" is shown as 19:00.
            return new SimpleDateFormat(toFormat).format(serverFormat(fromFormat).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    private SimpleDateFormat serverFormat(String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
        // Pinning the zone makes server text independent of the device zone; Locale.US keeps
        // digits and month names the same whatever the device language.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat;
    }

    /**
     * "just now" within a minute, then "5 minutes ago", "2 hours ago", "Yesterday", ... or a date.
     */
    public CharSequence changeTimeTORelativeTime(long time) {
        long now = System.currentTimeMillis();
        // A time slightly in the future gives a negative difference and is also shown as "just
        // now".
        if (now - time < DateUtils.MINUTE_IN_MILLIS) {
            return "just now";
        }
        // A minimum resolution of one minute makes spans under an hour show in minutes rather than
        // seconds.
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * Writes a JPEG copy, at most about MAX_IMAGE_SIZE px on its long side, to the cache dir and
     * returns its path. If the image can't be read the original path is returned.
     */
    public String getCompressImagePath(Uri uri, Context context) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, with no pixel memory, so the sample size
            // can be chosen.
            options.inJustDecodeBounds = true;
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            options.inSampleSize = 1;
            // Doubles until the long side fits; e.g. 4000x3000: 4000/1, 4000/2 = 2000 and 4000/4 =
            // 1000 ≤ 1024, so inSampleSize is 4 and the bitmap is about 1000x750. If the bounds
            // could not be read, outWidth and outHeight are -1 and the loop does not run.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // The first stream was used up by the bounds pass, so it is opened again for the real
            // decode.
            inputStream = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            // Null when the content is not a decodable image; the source path is returned instead
            // of a copy.
            if (bitmap == null) {
                return uri.getPath();
            }
            // The millisecond timestamp gives each call its own file name in the cache directory.
            File file = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream outputStream = new FileOutputStream(file);
            // JPEG at quality 80 of 100; any transparency is lost in the JPEG.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.close();
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            // Also reached when the uri cannot be opened, since FileNotFoundException is an
            // IOException.
            return uri.getPath();
        }
    }
}
