package com.daldetia.theride.global;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Decodes a drawable off the UI thread, scaled down by a power of two to about the requested size,
 * and shows it in the target. Parameters of execute: drawable id, width, height.
 */
public class LocalImageLoader extends AsyncTask<Integer, Void, Bitmap> {
    private final ImageView target;
    private final Resources resources;

    public LocalImageLoader(ImageView target, Context context) {
        this.target = target;
        this.resources = context.getResources();
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        int resId = params[0];
        int reqWidth = params[1];
        int reqHeight = params[2];

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);

        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            target.setImageBitmap(bitmap);
        }
    }
}
