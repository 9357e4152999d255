package com.alvalix.connect.Service;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps as JPEG files under the app's private "Connect" directory, and computes sample
 * sizes for downscaling.
 */
public class ResizeImage {

    public String resizeFile(Context context, String filename, Bitmap bitmap, boolean external) {
        return compressImage(context, filename, bitmap, external);

    }

    /**
     * Compresses the bitmap as JPEG into the file path built by getFilename
     * @param context
     * @param filename
     * @param bitmap
     * @param external
     * @return the path of the written file
     */
    public String compressImage(Context context, String filename, Bitmap bitmap, boolean external) {
        // Quality is 80 of 100. If the file cannot be opened or written, the exception is printed,
        // and the path is still returned.
        FileOutputStream out;
        String newFilename = getFilename(context, filename, external);
        try {
            out = new FileOutputStream(newFilename);

            //write the compressed bitmap at the destination specified by filename.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();

        } catch (IOException e) {

            e.printStackTrace();

        }
        return newFilename;
    }

    /**
     * With no cursor, this falls back to the URI's own path. Otherwise it reads the DATA column of
     * the first row.
     */
    private String getRealPathFromURI(String uri, Context mContext) {
        Uri contentUri = Uri.parse(uri);
        Cursor cursor = mContext.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(index);
        }
    }

    public String getFilename(Context context, String filename, Boolean external) {
        ContextWrapper cw = new ContextWrapper(context);
        // private app directory "Connect"
        File directory = cw.getDir("Connect", Context.MODE_PRIVATE);
        // mkdirs creates this entry as a directory, so the returned path names a file inside it
        // rather than the entry itself.
        File file = new File(directory, Config.getUniqueImageFilename(context, filename));
        if (!file.exists()) {
            file.mkdirs();
        }

        // external chooses the inner file name: true asks Config for a name again, and false keeps
        // the caller's filename.
        return (external ? (file.getAbsolutePath() + "/" + Config.getUniqueImageFilename(context, filename)) : (file.getAbsolutePath() + "/" + filename));

    }


    /**
     * Calculates the sample size needed to bring the bitmap down to the requested size
     * @param sourceBitmap
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public int calculateInSampleSize(Bitmap sourceBitmap, int reqWidth,
                                     int reqHeight) {
        // Raw height and width of image
        final int height = sourceBitmap.getHeight();
        final int width = sourceBitmap.getWidth();
        int inSampleSize = 1;

        // Each ratio is rounded and the smaller one is kept. For example, 4000x1000 toward
        // 1000x1000 gives min(1, 4) = 1.
        if (height > reqHeight || width > reqWidth) {
            // Use the smaller of the two ratios
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        final float totalPixels = width * height;

        // Anything more than 2x the requested pixels we'll sample down further
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // Steps up until the sampled pixel count is at most twice the requested area. In the
        // example, 4,000,000 exceeds the 2,000,000 cap at 1, and 4,000,000 / 4 = 1,000,000 fits,
        // so 2 is returned. Requested sizes must be positive.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

}
