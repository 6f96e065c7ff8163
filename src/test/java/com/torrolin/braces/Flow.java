package com.torrolin.braces;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Test helpers: pictures written to files, the app's own screen-to-screen steps, and touches.
 */
final class Flow {

    // A w x h PNG on external storage: red, with a green band over the left twentieth.
    static Uri picture(String name, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int x = 0; x < w / 20; x++) {
            for (int y = 0; y < h; y++) {
                bitmap.setPixel(x, y, Color.GREEN);
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    // On a device DCIM lies under the external storage root; Robolectric keeps them apart.
    static File dcim() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    static ActivityController<CropActivity> crop(Uri picture, String key) {
        Intent intent = new Intent().setData(picture).putExtra("key", key);
        return Robolectric.buildActivity(CropActivity.class, intent).setup();
    }

    // Crops a w x h picture as MainActivity hands it on, and opens the editor CropActivity starts.
    static GlitterTattoo editor(int w, int h) throws Exception {
        CropActivity crop = crop(picture("pick.png", w, h), "1").get();
        crop.findViewById(R.id.done).performClick();
        Intent next = shadowOf(crop).getNextStartedActivity();
        return Robolectric.buildActivity(GlitterTattoo.class, next).setup().get();
    }

    // Adds sticker a(position + 1) through the picker, as a tap on it does.
    static void addSticker(GlitterTattoo editor, int position) {
        editor.findViewById(R.id.glitter_tattoo).performClick();
        editor.onImageSelected(position, 0);
    }

    // The activity a tap started, created and shown.
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // One touch event with a finger at each (x, y) pair; pointer index in the action's upper bits.
    static boolean touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        return view.dispatchTouchEvent(event);
    }

    // A field of the app's own code that no accessor shows, read as the screen keeps it.
    static Object field(Object target, String name) throws Exception {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static int pointer(int action, int index) {
        return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }
}
