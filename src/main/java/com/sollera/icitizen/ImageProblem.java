/*
 * Wraps one Bitmap, set once in the constructor, that ImageAdapter draws into an attachment row.
 */
package com.sollera.icitizen;

import android.graphics.Bitmap;

public class ImageProblem {
    private Bitmap bitmap;

    public ImageProblem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

}
