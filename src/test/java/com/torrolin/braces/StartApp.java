/*
 * Launches the app's launcher activity under Robolectric, prints the visible texts and buttons of
 * its view tree, and renders that tree to a PNG under target. If a dialog is still showing once
 * startup ends, the same print and screenshot steps run on that dialog's window. The activity
 * class comes from the package manager's launch intent, so the test follows whatever launcher the
 * manifest declares.
 */
package com.torrolin.braces;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * README's start command: opens the app as the launcher does, prints what the screen shows and
 * writes a screenshot of it. Its name keeps it out of plain `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest must declare a launcher activity; without one this intent is null and the
        // next statement fails with a NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the window is attached
        // and laid out before the tree is read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("== Screen: " + launcher.getSimpleName());
        View screen = activity.getWindow().getDecorView();
        print(screen);
        System.out.println("Screenshot: " + shoot(screen, "start-screen.png"));
        // The latest dialog may already have been dismissed, which is why isShowing is checked as
        // well as null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("== Dialog over it:");
            print(window);
            System.out.println("Screenshot: " + shoot(window, "start-dialog.png"));
        }
    }

    // visible texts and buttons, in layout order
    private static void print(View view) {
        // Returning here skips the whole subtree, so the children of an invisible or gone group
        // are not printed even if they are VISIBLE themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Any clickable TextView counts as a button, so a clickable plain label prints as
            // "button: ...".
            String kind = view instanceof Button || view.isClickable() ? "button" : "text";
            System.out.println("  " + kind + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static String shoot(View view, String name) throws Exception {
        // A view that has not been laid out reports zero size. Measuring it with the display width
        // as an upper bound and an unbounded height gives its natural size: on a 1080-pixel-wide
        // display it is at most 1080 wide and as tall as its content.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int width = view.getResources().getDisplayMetrics().widthPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // Bitmap.createBitmap rejects a zero width or height, so each side is raised to at least 1
        // pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // because FileOutputStream does not create it.
        File file = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
