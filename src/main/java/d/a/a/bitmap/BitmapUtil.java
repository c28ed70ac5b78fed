/*
 * Decodes images from file paths and content URIs into bitmaps no larger than needed, and can
 * shrink them to fit a requested box. The sampled decode methods first read only the image bounds
 * and pass them to calculateInSampleSize. They then decode again with the resulting sample size.
 * When scaling is requested they pass the decoded bitmap to scaleBitmapWithFlag, which recycles
 * its input whenever it creates a new bitmap. decodeFileSafely instead handles OutOfMemoryError by
 * retrying at coarser sample sizes.
 */
package d.a.a.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    /**
     * Takes the larger of the rounded height and width ratios so both sides fit the request. For a
     * 4000x3000 image with 1000x1000 requested, the ratios are 3 and 4, giving 4. Returns 1 when
     * the image already fits both limits.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round(((float) height / (float) reqHeight));
            final int widthRatio = Math.round(((float) width / (float) reqWidth));

            inSampleSize = Math.max(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledFile(
            Context context,
            String filePath, int reqWidth, int reqHeight, boolean scale) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads bounds only: it fills outWidth and outHeight without allocating pixels.
        // The real decode below therefore needs a fresh Options object.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // decode one step smaller when the result is scaled afterwards
        decodeOptions.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight) + (scale ? 1 : 0);
        Bitmap bmp = BitmapFactory.decodeFile(filePath, decodeOptions);
        if (scale) bmp = scaleBitmap(bmp, reqWidth, reqHeight);
        return bmp;
    }

    public static Bitmap decodeFileSafely(final String filePath) {
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeFile(filePath);
        } catch (OutOfMemoryError oome) {
            bmp = null;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;

            // After an OutOfMemoryError this retries with inSampleSize 2, 3, 4, 5 and 6, stopping
            // at the first non-null result. It returns null if every retry fails, and also if the
            // first decode returns null without throwing.
            while (bmp == null && options.inSampleSize < 6) {
                options.inSampleSize++;
                try {
                    bmp = BitmapFactory.decodeFile(filePath, options);
                } catch (OutOfMemoryError oome2) {
                    bmp = null;
                }
            }
        }

        return bmp;
    }

    public static Bitmap decodeSampledUri(
            final Context context, final Uri uri,
            int reqWidth, int reqHeight,
            final boolean scale, final boolean useHorizontal, final boolean checkOrientation)
            throws FileNotFoundException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // The URI is opened twice, once for bounds and once for pixels, because the first pass
        // consumes its stream. openInputStream throws FileNotFoundException for a URI it cannot
        // open.
        final InputStream boundsStream = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            closeQuietly(boundsStream);
        }

        if (checkOrientation) {
            // When a portrait box is requested for a landscape image, three XORs swap the
            // requested sides. For example, 600x800 requested for a 4000x3000 image becomes
            // 800x600.
            if (reqWidth < reqHeight && options.outWidth > options.outHeight) {
                reqWidth ^= reqHeight;
                reqHeight ^= reqWidth;
                reqWidth ^= reqHeight;
            }
        }

        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight) + (scale ? 1 : 0);

        final InputStream decodeStream = context.getContentResolver().openInputStream(uri);
        Bitmap bmp;
        try {
            bmp = BitmapFactory.decodeStream(decodeStream, null, decodeOptions);
        } finally {
            closeQuietly(decodeStream);
        }

        if (scale) bmp = scaleBitmapWithFlag(bmp, reqWidth, reqHeight, useHorizontal);

        return bmp;
    }

    public static Bitmap scaleBitmap(final Bitmap bitmap, final int reqWidth, final int reqHeight) {
        return scaleBitmapWithFlag(bitmap, reqWidth, reqHeight, true);
    }

    public static Bitmap scaleBitmapWithFlag(final Bitmap bitmap, final int reqWidth, final int reqHeight, final boolean useHorizontal) {
        if (bitmap == null) return null;

        final double height = bitmap.getHeight();
        final double width = bitmap.getWidth();

        // The smaller ratio keeps the aspect ratio and fits both sides. An 800x600 bitmap asked
        // for 400x400 gets min(0.667, 0.5) = 0.5 and becomes 400x300.
        double scale = Math.min(reqHeight / height, reqWidth / width);

        // without the flag a bitmap smaller than the requested size is not enlarged
        if (!useHorizontal && scale > 1.0) {
            return bitmap;
        }

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * scale), (int) (height * scale), true);
        // The source is recycled here unless it was returned as is, so callers must keep only the returned bitmap.
        if (resizedBitmap != bitmap) bitmap.recycle();
        return resizedBitmap;
    }

    private static void closeQuietly(final InputStream in) {
        // A null stream is ignored, and an IOException on close is swallowed.
        if (in == null) return;
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
