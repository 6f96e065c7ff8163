/*
 * Home screen that lets the user take a photo with the camera or choose one from the gallery, then
 * hands it to CropActivity. onCreate goes full screen, loads a banner ad (hidden when offline),
 * starts the tattoo animation, wires the buttons and makes sure a "cropped" folder exists in
 * external storage. On API 23 and later, onCreate and both buttons check the camera, read-storage
 * and write-storage permissions. If any is missing, showPermissionDialog asks for all three with
 * request code 100, and onRequestPermissionsResult checks again and can show the dialog once more.
 * The camera path writes into a shared temp.jpg under request code 9062 and the gallery picker
 * uses 9072; onActivityResult uses those codes to build the CropActivity intent.
 */
package com.torrolin.braces;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.inhouse.adslibrary.AdsHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MainActivity extends Activity {
    Button cameraButton, galleryButton;
    TextView appNameText;
    ImageView tattooImage;
    AnimationDrawable tattooAnimation;
    Typeface typeface;
    /**
     * Points to temp.jpg at the root of external storage. The camera click deletes and recreates
     * it before each capture, and onActivityResult builds the same path again instead of relying
     * on the value set before the camera started.
     */
    File tempImageFile;
    AdView adView;
    /**
     * Starts false and is set to true only in onRequestPermissionsResult, when a permission is
     * still missing after a request. Nothing in this class sets it back to false, so from then on
     * every permission dialog also shows the settings button.
     */
    private boolean showSettingsButton = false;

    // method to check connectivity
    private boolean isNetworkConnected() {
        // Returns false when there is no active network or it is not connected. onCreate uses it
        // to hide the banner ad when offline.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public void showPermissionDialog() {
        // Builds the permission dialog from the permissionsdialog layout, with each reason text
        // wrapped in parentheses, e.g. "(" + reason + ")".
        final Dialog dialog = new Dialog(MainActivity.this,
                android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.permissionsdialog);
        dialog.setTitle(getResources().getString(R.string.permission));
        // The dialog cannot be cancelled with back or an outside tap, so it only closes through
        // the OK or settings button.
        dialog.setCancelable(false);
        Button submit = dialog.findViewById(R.id.ok);
        TextView cameraReason = dialog.findViewById(R.id.camera_access_reason);
        cameraReason.setText("(" + getResources().getString(R.string.camera_access_reason)
                + ")");
        TextView storageReason = dialog.findViewById(R.id.storage_access_reason);
        storageReason.setText("("
                + getResources().getString(R.string.storage_access_reason) + ")");
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three permissions are requested together, even ones already granted. Code
                // 100 must match the check at the top of onRequestPermissionsResult, or the result
                // is ignored.
                requestPermissions(new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
                dialog.dismiss();
            }
        });
        // The settings button is made visible only after an earlier request left a permission
        // ungranted. Otherwise it keeps the visibility set in the layout.
        if (showSettingsButton == true) {
            Button settingsButton = dialog.findViewById(R.id.settings);
            settingsButton.setVisibility(View.VISIBLE);
            settingsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system app-details screen for this package, where the user can
                    // grant permissions by hand. FLAG_ACTIVITY_NEW_TASK starts that screen in its
                    // own task.
                    Intent intent = new Intent(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so cancelling the camera or the picker leaves
        // this screen as it was.
        if (resultCode == RESULT_OK) {
            Intent editImage;
            // 9072 is the gallery picker launched by the gallery button. The chosen image comes
            // back in data, and a null uri is skipped.
            if (requestCode == 9072) {
                Uri selectedImageUri = data.getData();
                if (null != selectedImageUri) {
                    try {
                        editImage = new Intent(MainActivity.this, CropActivity.class);
                        editImage.setData(selectedImageUri);
                        // The extra "key" = "1" is set the same way on both paths, so CropActivity
                        // gets the same extras whichever source the image came from.
                        editImage.putExtra("key", "1");
                        startActivity(editImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // 9062 is the camera capture. The photo was written into temp.jpg through
            // EXTRA_OUTPUT, so it is read back from that path and not from data. The exists check
            // skips the crop step if the file is gone.
            if (requestCode == 9062) {
                tempImageFile = new File(Environment.getExternalStorageDirectory(),
                        "temp.jpg");
                if (tempImageFile != null) {
                    if (tempImageFile.exists()) {
                        // Inside the app the image goes to CropActivity as a file: uri built from
                        // the path, not as the FileProvider uri that was given to the camera.
                        Uri temp = Uri.fromFile(tempImageFile);
                        try {
                            editImage = new Intent(MainActivity.this, CropActivity.class);
                            editImage.setData(temp);
                            editImage.putExtra("key", "1");
                            startActivity(editImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back shows an exit confirmation instead of closing at once. "Yes" finishes this
        // activity, "no" dismisses the dialog, and because the dialog is cancelable, back or an
        // outside tap also closes it.
        final Dialog exitDialog = new Dialog(MainActivity.this,
                android.R.style.Theme_DeviceDefault_Dialog);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        exitDialog.setContentView(R.layout.exitalert_dialog);
        TextView yesButton = exitDialog.findViewById(R.id.yes);
        TextView noButton = exitDialog.findViewById(R.id.no);
        TextView headerText = exitDialog.findViewById(R.id.header_text);
        // Uses the typeface field set in onCreate, so the header is drawn in the decorative font.
        headerText.setTypeface(typeface);
        yesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        noButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView, so the layout is drawn without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // start ad service

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad request is always made, and the banner is only hidden afterwards when
        // isNetworkConnected reports no network.
        adView.loadAd(adRequest);

        if (!isNetworkConnected()) {
            adView.setVisibility(View.GONE);
        }
        // AdsHelper gets the application context, the package name and the dev_name string, then
        // loadAds and prefetchAds are called on it.
        AdsHelper adsHelper = new AdsHelper(this.getApplicationContext(),
                getPackageName(), getResources().getString(R.string.dev_name));

        adsHelper.loadAds();
        adsHelper.prefetchAds();
        // check permissions
        int permissionCheck = 0;
        // The checks start at 0, which equals PackageManager.PERMISSION_GRANTED, so below API 23
        // nothing counts as missing and no dialog is shown.
        int permissionCheck2 = 0;
        int permissionCheck3 = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCheck = this.checkSelfPermission(Manifest.permission.CAMERA);
            permissionCheck2 = this
                    .checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionCheck3 = this
                    .checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((permissionCheck != PackageManager.PERMISSION_GRANTED
                    || permissionCheck2 != PackageManager.PERMISSION_GRANTED
                    || permissionCheck3 != PackageManager.PERMISSION_GRANTED)) {

                // Asks at startup when any of the three permissions is missing. The buttons below
                // check again before each use.
                showPermissionDialog();
            }
        }

        cameraButton = findViewById(R.id.cam);
        galleryButton = findViewById(R.id.gal);
        appNameText = findViewById(R.id.appname);
        tattooImage = findViewById(R.id.tattoo);
        PreferenceManager.getDefaultSharedPreferences(this);
        // The font is loaded once from the decorative.ttf asset and kept in the typeface field for
        // the title and for the exit dialog header.
        typeface = Typeface.createFromAsset(getAssets(), "decorative.ttf");
        appNameText.setTypeface(typeface);
        // The cast needs the tattoo ImageView's drawable in the layout to be an AnimationDrawable;
        // any other drawable throws ClassCastException here.
        tattooAnimation = (AnimationDrawable) tattooImage.getDrawable();
        tattooAnimation.start();

        // on click of camera button

        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Permissions can change after onCreate, so each tap checks all three again. If
                // any is missing, the tap only shows the permission dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = 0;
                    int permissionCheck2 = 0;
                    int permissionCheck3 = 0;
                    permissionCheck = checkSelfPermission(Manifest.permission.CAMERA);
                    permissionCheck2 = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    permissionCheck3 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if ((permissionCheck != PackageManager.PERMISSION_GRANTED
                            || permissionCheck2 != PackageManager.PERMISSION_GRANTED
                            || permissionCheck3 != PackageManager.PERMISSION_GRANTED)) {
                        showPermissionDialog();
                    } else {
                        Intent takePictureFromCameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // An older temp.jpg is deleted and an empty file is created, so each
                        // capture starts from a new file at the same path.
                        tempImageFile = new File(
                                Environment.getExternalStorageDirectory(), "temp.jpg");
                        if (tempImageFile.exists()) {
                            tempImageFile.delete();
                        }
                        try {
                            // If createNewFile fails, the error is only printed. The exists check
                            // below then skips starting the camera.
                            tempImageFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (tempImageFile != null) {
                            if (tempImageFile.exists()) {
                                // The authority is the package name plus ".provider" and must
                                // match the FileProvider declared for this app, or getUriForFile
                                // throws.
                                Uri temp = FileProvider.getUriForFile(
                                        getApplicationContext(),
                                        getApplicationContext().getPackageName()
                                                + ".provider", tempImageFile);
                                // Grants read and write on the uri to every app that can handle
                                // ACTION_IMAGE_CAPTURE, so whichever camera app the user picks can
                                // write the photo into it.
                                List<ResolveInfo> resInfoList = getPackageManager()
                                        .queryIntentActivities(
                                                takePictureFromCameraIntent,
                                                PackageManager.MATCH_DEFAULT_ONLY);
                                for (ResolveInfo resolveInfo : resInfoList) {
                                    String packageName = resolveInfo.activityInfo.packageName;
                                    grantUriPermission(packageName, temp,
                                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                // EXTRA_OUTPUT makes the camera write the full image into
                                // temp.jpg, which is why onActivityResult reads the file and not
                                // the result intent.
                                takePictureFromCameraIntent.putExtra(
                                        MediaStore.EXTRA_OUTPUT, temp);
                                takePictureFromCameraIntent
                                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                // Request code 9062 is matched in onActivityResult to start
                                // CropActivity with the captured file.
                                startActivityForResult(takePictureFromCameraIntent,
                                        9062);
                            }
                        }
                    }
                } else {
                    // Below API 23 permissions are granted at install time, so the same capture
                    // steps run without a runtime check.
                    Intent takePictureFromCameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    tempImageFile = new File(
                            Environment.getExternalStorageDirectory(), "temp.jpg");
                    if (tempImageFile.exists()) {
                        tempImageFile.delete();
                    }
                    try {
                        tempImageFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (tempImageFile != null) {
                        if (tempImageFile.exists()) {
                            Uri temp = FileProvider.getUriForFile(
                                    getApplicationContext(),
                                    getApplicationContext().getPackageName()
                                            + ".provider", tempImageFile);
                            List<ResolveInfo> resInfoList = getPackageManager()
                                    .queryIntentActivities(
                                            takePictureFromCameraIntent,
                                            PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, temp,
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            takePictureFromCameraIntent.putExtra(
                                    MediaStore.EXTRA_OUTPUT, temp);
                            takePictureFromCameraIntent
                                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(takePictureFromCameraIntent, 9062);
                        }
                    }
                }
            }
        });

        // on click of gallery button

        galleryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery path requires the same three permissions as the camera path,
                // including camera, before the picker opens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = 0;
                    int permissionCheck2 = 0;
                    int permissionCheck3 = 0;
                    permissionCheck = checkSelfPermission(Manifest.permission.CAMERA);
                    permissionCheck2 = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    permissionCheck3 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if ((permissionCheck != PackageManager.PERMISSION_GRANTED
                            || permissionCheck2 != PackageManager.PERMISSION_GRANTED
                            || permissionCheck3 != PackageManager.PERMISSION_GRANTED)) {

                        showPermissionDialog();
                    } else {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_PICK);
                        startActivityForResult(Intent.createChooser(intent,
                                getString(R.string.select_picture)), 9072);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(
                            Intent.createChooser(intent,
                                    getString(R.string.select_picture)),
                            9072);
                }
            }
        });

        // on click of privacy policy

        TextView privacyText = findViewById(R.id.txt_privacy);
        // Tapping the privacy text opens the policy page with ACTION_VIEW in whatever app handles
        // web links.
        privacyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri
                        .parse("https://privacypolicy.example"));
                startActivity(browserIntent);
            }
        });

        // Creates the "cropped" folder at the root of external storage if it is missing. mkdir
        // creates only this one level and its return value is not checked.
        String storagePath = Environment.getExternalStorageDirectory().toString();

        File croppedDir = new File(storagePath + "/" + "cropped");

        if (!croppedDir.exists()) {
            croppedDir.mkdir();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Only request code 100, sent by showPermissionDialog, is handled here.
        if (requestCode == 100) {
            // grantResults[0] is the camera permission because it was requested first. Both
            // branches then check all three permissions again instead of reading the rest of the
            // array.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                int permissionCheck = 0;
                int permissionCheck2 = 0;
                int permissionCheck3 = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionCheck = this.checkSelfPermission(Manifest.permission.CAMERA);
                    permissionCheck2 = this
                            .checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    permissionCheck3 = this
                            .checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED
                            || permissionCheck2 != PackageManager.PERMISSION_GRANTED
                            || permissionCheck3 != PackageManager.PERMISSION_GRANTED) {
                        // If any permission is still missing, the dialog comes back with the
                        // settings button. For example, camera granted but write storage denied
                        // leaves grantResults[0] granted, the check finds write missing, and the
                        // dialog reappears.
                        showSettingsButton = true;
                        showPermissionDialog();
                    }
                }
            } else {
                int permissionCheck = 0;
                int permissionCheck2 = 0;
                int permissionCheck3 = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionCheck = this.checkSelfPermission(Manifest.permission.CAMERA);
                    permissionCheck2 = this
                            .checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    permissionCheck3 = this
                            .checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED
                            || permissionCheck2 != PackageManager.PERMISSION_GRANTED
                            || permissionCheck3 != PackageManager.PERMISSION_GRANTED) {
                        // Same check when the first permission was denied. The dialog keeps coming
                        // back until all three are granted.
                        showSettingsButton = true;
                        showPermissionDialog();
                    }
                }
            }
        }
    }
}
