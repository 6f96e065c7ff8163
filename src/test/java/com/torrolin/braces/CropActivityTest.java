/*
 * Drives CropActivity under Robolectric through Flow. The first test crops a generated picture
 * that is red with a green band on its left and checks the bitmap it hands on. The second opens a
 * file that does not exist. Results are read from the static CropActivity.resultBitmap and from
 * the shadow's next started activity.
 */
package com.torrolin.braces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    @Test
    public void doneWithKey1OpensTheEditorOnTheDraggedCrop() throws Exception {
        // Key "1" is what Flow passes for a picture arriving from the start screen. The 200x100
        // picture is twice as wide as tall, so once fitted to the screen width its height is half
        // that width.
        CropActivity crop = Flow.crop(Flow.picture("pick.png", 200, 100), "1").get();
        // scaled to the screen less "forcal" (102 px), keeping the aspect ratio
        int width = crop.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, crop.image.getWidth());
        assertEquals(width / 2, crop.image.getHeight());

        // drag the crop window as far left as it goes: the green band comes into it
        View view = crop.findViewById(R.id.cropimage);
        // The drag starts at the view's centre. A 500 px move to the left is far more than the
        // window can travel, so the window ends at its left limit and the green band, the
        // picture's leftmost twentieth, falls inside the crop.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        Flow.touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        Flow.touch(view, MotionEvent.ACTION_MOVE, cx - 500, cy);
        Flow.touch(view, MotionEvent.ACTION_UP, cx - 500, cy);
        crop.findViewById(R.id.done).performClick();

        Bitmap result = CropActivity.resultBitmap;
        // The crop is four fifths of the scaled width; for a 320 px wide screen that is
        // round(256.0) = 256. A green left column and a red right column show that the window sits
        // at the left edge.
        assertEquals(Math.round(width * 0.8f), result.getWidth());
        assertEquals(Color.GREEN, result.getPixel(0, result.getHeight() / 2));
        assertEquals(Color.RED, result.getPixel(result.getWidth() - 1, result.getHeight() / 2));
        // Done starts GlitterTattoo and finishes the crop screen.
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(GlitterTattoo.class.getName(), next.getComponent().getClassName());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void aPictureThatCannotBeReadIsReportedAndTheCropCloses() throws Exception {
        // The file is never written, so opening it through the content resolver fails.
        File missing = new File(Environment.getExternalStorageDirectory(), "gone.png");
        CropActivity crop = Flow.crop(Uri.fromFile(missing), "1").get();
        // The screen closes itself and toasts picture_error instead of throwing.
        assertTrue(crop.isFinishing());
        assertEquals(crop.getString(R.string.picture_error), ShadowToast.getTextOfLatestToast());
    }
}
