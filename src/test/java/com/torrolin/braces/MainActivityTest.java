/*
 * Robolectric tests for the home screen, launched from the package's launch intent. start can
 * first grant the camera permission and both storage permissions; without them, the activity shows
 * a permission dialog on start. The tests click buttons and dialog controls, then read started
 * intents, request codes and permission requests from Robolectric shadows. Dialog checks compare
 * ShadowDialog.getLatestDialog by identity, so each expectation depends on which dialog was
 * created last in that test.
 */
package com.torrolin.braces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The three permissions the app asks for together. start grants all of them, and the tests
     * pass them back as results in this order.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Builds MainActivity with the launch intent; setup runs it through creation until it is
     * visible, so its startup checks and dialogs have run before start returns.
     */
    static MainActivity start(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void launcherOpensHomeScreen() {
        MainActivity activity = start(true);
        assertEquals("Braces", ((TextView) activity.findViewById(R.id.appname)).getText().toString());
        assertNotNull(((TextView) activity.findViewById(R.id.appname)).getTypeface());
        assertTrue(((AnimationDrawable) ((ImageView) activity.findViewById(R.id.tattoo)).getDrawable()).isRunning());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cam).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gal).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // Startup creates a cropped folder in external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "cropped").isDirectory());
        // all granted: no permission dialog
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannerIsHiddenWhenOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is treated as offline, so the banner is set to gone.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = start(true);
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void permissionDialogRequestsAllThreeThenOffersSettings() {
        MainActivity activity = start(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.camera_access_reason)).getText().toString()
                .contains(activity.getString(R.string.camera_access_reason)));
        // On the first ask, the settings button stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.settings).getVisibility());

        // Ok requests all three permissions with code 100 and dismisses the dialog.
        dialog.findViewById(R.id.ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);
        assertFalse(dialog.isShowing());

        // still denied: the dialog comes back with the settings button
        activity.onRequestPermissionsResult(100, PERMISSIONS, new int[]{
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog, not the dismissed one, comes back with settings shown. Settings opens the
        // app details page for this package.
        assertTrue(again != dialog && again.isShowing());
        View settings = again.findViewById(R.id.settings);
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), details.getData());
    }

    @Test
    public void permissionRecheckBranches() {
        MainActivity activity = start(false);
        Dialog first = ShadowDialog.getLatestDialog();
        // the first answer granted but another permission is still missing: asks again
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(100, PERMISSIONS, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != first);
        assertEquals(View.VISIBLE, second.findViewById(R.id.settings).getVisibility());
        // an interrupted request (no results) with all granted by now: nothing more shows
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Empty arrays stand for an interrupted request. With everything granted by now, no new
        // dialog appears; identity with second proves it.
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertTrue(ShadowDialog.getLatestDialog() == second);
        // another request code is not ours
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Code 7 is ignored even though the camera permission is denied again.
        activity.onRequestPermissionsResult(7, PERMISSIONS, new int[0]);
        assertTrue(ShadowDialog.getLatestDialog() == second);
        // a button pressed without the permissions shows the dialog instead of acting
        activity.findViewById(R.id.gal).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() != second);
    }

    @Test
    public void galleryPicksAnImageAndOpensCrop() {
        MainActivity activity = start(true);
        activity.findViewById(R.id.gal).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9072, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // An OK result with the picked Uri starts CropActivity on that Uri, with key "1".
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked, crop.getData());
        assertEquals("1", crop.getStringExtra("key"));
    }

    @Test
    public void cameraWritesTempJpgThroughTheProviderThenOpensCrop() throws Exception {
        MainActivity activity = start(true);
        activity.findViewById(R.id.cam).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // Capture uses code 9062 and gives the camera a content Uri from the app's provider
        // instead of a file Uri.
        assertEquals(9062, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.torrolin.braces.provider", output.getAuthority());
        // the camera app writes the photo through the Uri
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The three bytes written through the Uri land in temp.jpg in external storage. This shows
        // the provider Uri maps to that file.
        File temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        assertEquals(3, temp.length());

        // The result carries no data intent, yet the crop still opens, on the temp file's own file
        // Uri.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(Uri.fromFile(temp), crop.getData());
        assertEquals("1", crop.getStringExtra("key"));
    }

    @Test
    public void privacyPolicyOpensTheBrowser() {
        MainActivity activity = start(true);
        activity.findViewById(R.id.txt_privacy).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the https scheme of the opened page is checked.
        assertEquals("https", view.getData().getScheme());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity activity = start(true);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No closes the dialog and leaves the activity running. On the second back press, yes
        // finishes it.
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }
}
