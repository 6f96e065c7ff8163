package com.torrolin.braces;

import android.graphics.Bitmap;

/**
 * Receives the editor's results: a new base picture from CropActivity, and a warped sticker with
 * its centre from LipAdjustmaentActivity.
 */
public interface BitmapCallbackListener {
    void onImageCropped(Bitmap bitmap);

    void onTattooAdjusted(Bitmap bitmap, int centerX, int centerY);
}
