/*
 * Lets the user place tattoo stickers and text boxes over a photo, tint and fade them with two
 * seek bars, and save the composed picture with a logo to the gallery. The base photo comes from
 * CropActivity.resultBitmap and is scaled to fit the screen. Stickers go into the shared
 * CollageViewMaker, and text goes into textLayer as StickerTextView children. Selection has two
 * forms: collageView.selectedIndex marks a sticker (-1 for none), and a visible border marks a
 * text box; most toolbar handlers clear both before opening their panel. The text editor, camera
 * and gallery answer through onActivityResult, keyed by request code, while adjusted and cropped
 * bitmaps arrive through the onTattooAdjusted and onImageCropped callbacks.
 */
package com.torrolin.braces;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.adapter.ImagePagerAdapter;
import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.inhouse.adslibrary.AdsHelper;
import com.msl.textmodule.StickerTextView;
import com.msl.textmodule.TextActivity;
import com.msl.textmodule.TextInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Acts as the listener for both seek bars and as the target of four other callback interfaces,
 * whose methods appear further down, so one activity gathers every event that changes the
 * composition.
 */
public class GlitterTattoo extends Activity
        implements OnSeekBarChangeListener, ImageSelectionListener, StickerTextView.StickerTextListener, BitmapCallbackListener, TextEditListener {

    /**
     * Holds the placed stickers and the selection index. It is public and static so it can be
     * reached without a reference to the activity, and onCreate reassigns it from the layout each
     * time.
     */
    public static CollageViewMaker collageView;
    /**
     * The base photo after scaling to the screen bounds; its width and height also become the size
     * of adjustLayout, which is the area that gets saved.
     */
    public static Bitmap sharedBitmap;
    /**
     * Drawable resource name of the last picked sticker, built from the pager position plus one
     * behind the letter a, so position 4 gives a5. It stays empty until the first pick.
     */
    static String currentStickerName = "";
    /**
     * Set back to 1 before the crop screen opens and before leaving; no line in this class reads
     * it.
     */
    static float pendingScale = 1f;
    /**
     * Points at the running activity once onCreate has run.
     */
    public static GlitterTattoo instance;
    // Pager + Tabs
    PagerSlidingTabStrip tabStrip;
    /**
     * Shows the sticker pages from ImagePagerAdapter, with tabStrip as its tab row.
     */
    private ViewPager imagePager;
    // Zoom animations
    private Animation zoomOutAnim;
    /**
     * zoomInAnim plays as buttons are hidden and zoomOutAnim as they are shown, so a button
     * shrinks away or grows in.
     */
    private Animation zoomInAnim;
    // AdMob interstitial
    InterstitialAd interstitialAd;
    // Root layouts
    RelativeLayout rootLayout;
    /**
     * Sized to the base bitmap; its drawing cache is the picture that gets saved, and while zoom
     * is on it receives a ZoomTouchListener.
     */
    RelativeLayout adjustLayout;
    RelativeLayout buttonLayout;
    /**
     * Options row that shows with a picked or adjusted sticker and hides when a text box is
     * touched.
     */
    RelativeLayout optionsLayout;
    // Toolbar buttons
    Button photoButton;
    Button stickerButton;
    Button textButton;
    Button clearButton;
    Button editButton;
    Button zoomButton;
    Button saveButton;
    // Image views
    ImageView imageView;
    ImageView hintImage;
    // Tutorial and text overlay layers
    RelativeLayout tutorialLayout;
    /**
     * Parent of the StickerTextView boxes; the last child is the one onEditText edits and the 908
     * result updates.
     */
    RelativeLayout textLayer;
    // Panels
    RelativeLayout stickerLayout;

    LinearLayout bottomLayout;
    /**
     * Kept GONE except for the brief moment it is captured as the watermark during a save.
     */
    LinearLayout logoLayout;

    // Seek bars
    SeekBar hueSeekBar;
    /**
     * Tagged opacity in onCreate, while hueSeekBar is tagged colorfilter; onProgressChanged tells
     * the two apart by that tag.
     */
    SeekBar opacitySeekBar;

    // File paths / results
    String savedPath;
    /**
     * Points at temp.jpg in the external storage root: it is created empty before the camera
     * starts and looked up again on the 9062 result.
     */
    File cameraFile;

    // Screen info
    float screenWidth;
    /**
     * Full screen height minus 120 dp, the tallest the base photo may be scaled to.
     */
    float maxHeight;

    // State and flags
    boolean zoomEnabled = false;

    /**
     * True from onEditText until the text editor returns, so that the result updates the last text
     * box instead of adding a new one. Both an OK and a cancelled 908 result clear it.
     */
    private boolean editingExisting = false;

    // Saved state
    int savedHue = 0;
    /**
     * savedOpacity and savedHue hold the last values the seek bars set on a selected sticker.
     * onTattooAdjusted reapplies them when nonzero and then resets them to 0, so 0 also means
     * there is nothing to reapply.
     */
    int savedOpacity = 0;


    // ----------------------------
    // Lifecycle Methods
    // ----------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is applied before setContentView, so the layout is inflated into the
        // fullscreen window.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_glittertattoo);

        // The interstitial starts loading at once so it has a chance to be ready when a save
        // finishes; loadInterstitialAd is called only here.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        loadInterstitialAd();

        // Bind views
        rootLayout = findViewById(R.id.rel);
        adjustLayout = findViewById(R.id.rel_adject);
        buttonLayout = findViewById(R.id.bttrel);

        // instance is set before any listener below can fire.
        instance = this;
        imageView = findViewById(R.id.image);

        clearButton = findViewById(R.id.clear);
        editButton = findViewById(R.id.btn_edit);
        photoButton = findViewById(R.id.normal_tattoo);
        stickerButton = findViewById(R.id.glitter_tattoo);
        textButton = findViewById(R.id.mmetalic_tattoo);

        bottomLayout = findViewById(R.id.bottom);
        hueSeekBar = findViewById(R.id.seekHue);
        logoLayout = findViewById(R.id.logo_ll);
        opacitySeekBar = findViewById(R.id.seekBar2);
        stickerLayout = findViewById(R.id.lay_sticker);
        saveButton = findViewById(R.id.save);

        // Decorative title text
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "decorative.ttf");
        TextView gText = findViewById(R.id.txt);
        gText.setTypeface(custom_font);
        TextView appTitle = findViewById(R.id.txtheader1);
        appTitle.setTypeface(custom_font);
        // Text overlay
        textLayer = findViewById(R.id.txt_text_rel);

        tutorialLayout = findViewById(R.id.lay_tuttorial);
        optionsLayout = findViewById(R.id.l2);

        hintImage = findViewById(R.id.rslimage);
        RelativeLayout norLayout = findViewById(R.id.rel_nor);
        norLayout.setBackgroundColor(Color.TRANSPARENT);

        // Get usable screen size
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // screenWidth and maxHeight must be set before showPreviewBitmap runs below, because it
        // scales the base photo into these bounds.
        screenWidth = metrics.widthPixels;
        maxHeight = metrics.heightPixels - DpUtil.dpToPx(this, 120);

        collageView = this.findViewById(R.id.multiimage);
        // Load zoom animations
        zoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.scale_zoom_out);
        zoomInAnim = AnimationUtils.loadAnimation(this, R.anim.scale_zoom_in);
        // Show base bitmap
        showPreviewBitmap(CropActivity.resultBitmap);
        // imageview ontouch
        imageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the photo deselects every text box. Returning false leaves the touch
                // unconsumed, so the view still gets its normal touch handling.
                clearTextBorders();
                return false;
            }
        });
        // Button listeners
        photoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toolbar handler calls setScale(true) first; onTattooAdjusted is the only
                // place that passes false.
                collageView.setScale(true);
                norLayout.setBackgroundColor(Color.TRANSPARENT);
                // Clear and edit are hidden with the shrink animation only when they are showing,
                // so the animation does not replay on buttons that are already gone.
                if (clearButton.getVisibility() == View.VISIBLE) {
                    clearButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                    clearButton.startAnimation(zoomInAnim);
                    editButton.startAnimation(zoomInAnim);
                }
                clearTextBorders();
                bottomLayout.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.GONE);
                stickerLayout.setVisibility(View.GONE);
                // The photo button opens the camera or gallery chooser for a new base picture.
                showImageSourceDialog(norLayout);
            }
        });
        ImageButton backfrombtn = findViewById(R.id.btn_back);
        backfrombtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        stickerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sticker panel and hides zoomButton, which comes back once a sticker is
                // chosen in showSelectedTattoo.
                collageView.setScale(true);
                if (clearButton.getVisibility() == View.VISIBLE) {
                    clearButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                    clearButton.startAnimation(zoomInAnim);
                    editButton.startAnimation(zoomInAnim);
                }
                clearTextBorders();
                norLayout.setBackgroundColor(Color.TRANSPARENT);
                bottomLayout.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.GONE);
                zoomButton.setVisibility(View.GONE);
                stickerLayout.setVisibility(View.VISIBLE);
            }
        });
        textButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Closes the other panels and opens TextActivity; the new box is only created when
                // the result comes back in onActivityResult.
                collageView.setScale(true);
                if (clearButton.getVisibility() == View.VISIBLE) {
                    clearButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                    clearButton.startAnimation(zoomInAnim);
                    editButton.startAnimation(zoomInAnim);
                }
                clearTextBorders();
                norLayout.setBackgroundColor(Color.TRANSPARENT);
                bottomLayout.setVisibility(View.GONE);
                stickerLayout.setVisibility(View.GONE);
                openTextEditor();
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Deletes every text box whose border is visible, then removes the selected
                // sticker if there is one, after hiding the controls that acted on them.
                collageView.setScale(true);
                clearButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                clearButton.startAnimation(zoomInAnim);
                editButton.startAnimation(zoomInAnim);
                bottomLayout.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.GONE);
                int textLayerCount = textLayer.getChildCount();
                for (int i = 0; i < textLayerCount; i++) {
                    View view = textLayer.getChildAt(i);
                    if (view instanceof StickerTextView) {
                        StickerTextView stickerTextView = (StickerTextView) view;
                        if (stickerTextView.getBorderVisibility()) {
                            stickerTextView.deleteText();
                        }
                    }
                }
                // selectedIndex -1 means no sticker is selected, so removeSelected is called only
                // with a real selection.
                if (collageView.selectedIndex != -1) {
                    collageView.removeSelected();
                    collageView.postInvalidate();
                }
            }
        });

        // Swallow clicks on the tutorial overlay
        tutorialLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Passes the selected sticker index to LipAdjustmaentActivity as a string extra
                // named position. With no selection it only shows a toast, and the adjusted bitmap
                // returns through onTattooAdjusted.
                tutorialLayout.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                clearButton.startAnimation(zoomInAnim);
                editButton.startAnimation(zoomInAnim);
                bottomLayout.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.GONE);
                if (collageView.selectedIndex != -1) {
                    Intent adj = new Intent(GlitterTattoo.this, LipAdjustmaentActivity.class);
                    adj.putExtra("position", "" + collageView.getSelectedIndex());
                    startActivity(adj);
                } else {
                    Toast.makeText(GlitterTattoo.this, "plz select tattoo", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A tap on the empty background deselects all text boxes.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearTextBorders();
            }
        });
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Borders and buttons are hidden first, so the capture below shows only the photo,
                // stickers and text.
                clearTextBorders();
                clearButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                clearButton.startAnimation(zoomInAnim);
                editButton.startAnimation(zoomInAnim);
                bottomLayout.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.GONE);

                // Capture layouts as bitmaps
                adjustLayout.setDrawingCacheEnabled(true);
                // The capture is taken before caching is switched off on the next line, because
                // turning it off drops the view's cache.
                Bitmap adjustBmp = Bitmap.createBitmap(adjustLayout.getDrawingCache());
                adjustLayout.setDrawingCacheEnabled(false);
                // The logo row is shown only while it is captured and is hidden again straight
                // after, so it appears in the saved file but not on screen.
                logoLayout.setVisibility(View.VISIBLE);
                logoLayout.setDrawingCacheEnabled(true);
                Bitmap logoBmp = Bitmap.createBitmap(logoLayout.getDrawingCache());
                logoLayout.setDrawingCacheEnabled(false);
                logoLayout.setVisibility(View.GONE);

                // Create result bitmap
                Bitmap resultPicture = overlayLogo(adjustBmp, logoBmp);
                // The dialog cannot be cancelled; the worker thread dismisses it, and the dismiss
                // listener below then reports the outcome.
                final ProgressDialog pd = ProgressDialog.show(GlitterTattoo.this, "", getString(R.string.saving_image), true);
                pd.setCancelable(false);
                // Writing the file runs on a worker thread, so PNG encoding does not hold up the
                // UI.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Save to DCIM/Braces
                            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                            File dir = new File(root, "/Braces");
                            // If the folder is missing and cannot be made, the exception goes to
                            // the outer catch with savedPath null, and the dismiss listener shows
                            // the error toast.
                            if (!dir.exists() && !dir.mkdirs()) {
                                savedPath = null;
                                throw new IOException("Can't create directory to save image.");
                            }
                            // Create filename
                            String timeStamp = "Photo_" + System.currentTimeMillis();
                            // The millisecond clock makes each name differ, giving a name of the
                            // form Photo_ followed by the millis and .png.
                            String imageName = timeStamp + ".png";
                            // savedPath is written on the worker thread and read in the dismiss
                            // listener, which runs only after the worker calls dismiss. It is null
                            // when the picture could not be written.
                            savedPath = dir.getPath() + File.separator + imageName;
                            File file = new File(savedPath);
                            try {
                                if (!file.exists()) {
                                    file.createNewFile();
                                }
                                OutputStream out = new FileOutputStream(file);
                                try {
                                    // compress reports failure by returning false instead of
                                    // throwing, so that case is turned into an exception, which
                                    // sends it to the catch that nulls savedPath.
                                    if (!resultPicture.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                                        throw new IOException("Can't write " + file);
                                    }
                                    out.flush();
                                } finally {
                                    // Closing sits in finally, so the stream is released even when
                                    // compression fails.
                                    out.close();
                                }
                                // Tell the media scanner about the new file so that it is immediately available
                                // to the user.
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                            } catch (Exception e) {
                                e.printStackTrace();
                                savedPath = null;
                            }
                            // The one-second pause keeps the progress dialog up at least that
                            // long, even for a fast write.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Both catch blocks fall through to this call, so the dialog is also
                        // dismissed after a failed write.
                        pd.dismiss();
                    }
                }).start();
                // On success it shows the saved path, opens ShareImageActivity with that path as
                // the uri extra, and then shows an ad.
                pd.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface di) {
                        if (savedPath == null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.save_error), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.saved) + " " + savedPath, Toast.LENGTH_SHORT).show();
                        Intent share = new Intent(GlitterTattoo.this, ShareImageActivity.class);
                        share.putExtra("uri", savedPath);
                        startActivity(share);
                        // Show the interstitial, else fall back to the in-house ad
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            // The in-house helper shows a cached ad when one exists; otherwise a
                            // new AdsHelper is built and shown.
                            if (AdsHelper.hasCached()) {
                                AdsHelper.showCached(getApplicationContext(), getPackageName(), getResources().getString(R.string.dev_name));
                            } else {
                                AdsHelper adsHelper = new AdsHelper(getApplicationContext(), getPackageName(), getResources().getString(R.string.dev_name));
                                adsHelper.show();
                            }

                        }
                    }
                });
            }
        });
        ImageButton cancel = findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Resets bordered text boxes to white and clears the selected sticker's tint and
                // color; nothing is deleted or moved.
                int textLayerCount = textLayer.getChildCount();
                for (int i = 0; i < textLayerCount; i++) {
                    View view = textLayer.getChildAt(i);
                    if (view instanceof StickerTextView) {
                        StickerTextView stickerTextView = (StickerTextView) view;
                        if (stickerTextView.getBorderVisibility()) {
                            stickerTextView.setTextColor(Color.WHITE);
                        }
                    }
                }
                if (collageView.selectedIndex != -1) {
                    collageView.setSelectedTint(0);
                    collageView.clearSelectedColor();
                    collageView.postInvalidate();
                }
            }
        });
        // Zoom group toggle
        zoomButton = findViewById(R.id.btn_zoom);
        zoomButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles zoom. Turning it on swaps the button to the on drawable, hides clear and
                // edit, and sends touches on adjustLayout to a ZoomTouchListener. Turning it off
                // restores the off drawable and removes that listener.
                collageView.setScale(true);
                bottomLayout.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.GONE);
                if (!zoomEnabled) {
                    zoomEnabled = true;
                    zoomButton.setBackgroundResource(R.drawable.on);
                    clearButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                    clearButton.startAnimation(zoomInAnim);
                    editButton.startAnimation(zoomInAnim);
                    collageView.setZoom(zoomEnabled);
                    adjustLayout.setOnTouchListener(new ZoomTouchListener());
                } else {
                    zoomEnabled = false;
                    zoomButton.setBackgroundResource(R.drawable.off);
                    collageView.setZoom(zoomEnabled);
                    adjustLayout.setOnTouchListener(null);
                }
            }
        });
        // One listener serves both bars; the tags set below must match the strings checked in
        // onProgressChanged, where any tag other than opacity is handled as hue.
        hueSeekBar.setOnSeekBarChangeListener(this);
        opacitySeekBar.setOnSeekBarChangeListener(this);

        hueSeekBar.setTag("colorfilter");
        opacitySeekBar.setTag("opacity");

        // The pager is set up once the views above are bound. After that, collageView receives
        // references to the panels, buttons, seek bars and hint image it works with.
        setupImagePager();
        // Bind controls to the active image
        collageView.bindControls(tutorialLayout, bottomLayout, clearButton, editButton, hueSeekBar, opacitySeekBar, hintImage, optionsLayout);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the sticker panel when it is open, and asks whether to leave only when
        // it is not.
        if (stickerLayout.getVisibility() == View.VISIBLE) {
            stickerLayout.setVisibility(View.GONE);

        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled here; a cancelled text edit just clears
        // editingExisting in the last branch.
        if (resultCode == RESULT_OK) {
            // 908 is the request code used by both openTextEditor and onEditText.
            if (requestCode == 908) {
                // Text result
                Bundle extras = data.getExtras();
                // Each field falls back to a default when its key is missing: position to 0,0,
                // width and height to 200 dp, opacities to 255 and rotation to 0.
                TextInfo textInfo = new TextInfo();
                textInfo.setPosX(extras.getInt("X", 0));
                textInfo.setPosY(extras.getInt("Y", 0));
                textInfo.setWidth(extras.getInt("wi", DpUtil.dpToPx(GlitterTattoo.this, 200)));
                textInfo.setHeight(extras.getInt("he", DpUtil.dpToPx(GlitterTattoo.this, 200)));
                textInfo.setText(extras.getString("text", ""));
                textInfo.setFontName(extras.getString("fontName", ""));
                textInfo.setTextColor(extras.getInt("tColor", Color.parseColor("#4149b6")));

                int alpha = extras.getInt("tAlpha is", 255);
                Log.e("text alpha", "" + alpha);

                textInfo.setTextAlpha(extras.getInt("tAlpha", 255));


                textInfo.setShadowColor(extras.getInt("shadowColor", Color.parseColor("#7641b6")));
                textInfo.setShadowProg(extras.getInt("shadowProg", 5));

                textInfo.setBgColor(extras.getInt("bgColor", 0));
                textInfo.setBgDrawable(extras.getString("bgDrawable", "0"));
                textInfo.setBgAlpha(extras.getInt("bgAlpha", 255));

                textInfo.setRotation(extras.getFloat("rotation", 0.0f));
                // An edit updates the last child of textLayer, the same box onEditText read its
                // settings from.
                if (editingExisting) {
                    ((StickerTextView) textLayer.getChildAt(textLayer.getChildCount() - 1)).setTextInfo(textInfo);
                    editingExisting = false;
                } else {
                    // A new box is added, given the returned settings, wired to this activity's
                    // callbacks and shown selected. The sticker selection is set to -1 so the seek
                    // bars act on the text alone.
                    StickerTextView stickerTextView = new StickerTextView(GlitterTattoo.this);
                    textLayer.addView(stickerTextView);
                    stickerTextView.setTextInfo(textInfo);
                    stickerTextView.setStickerTextListener(this);
                    stickerTextView.setBorderVisibility(true);
                    bottomLayout.setVisibility(View.VISIBLE);
                    optionsLayout.setVisibility(View.GONE);
                    collageView.selectedIndex = -1;
                    editButton.setVisibility(View.GONE);
                    editButton.startAnimation(zoomInAnim);
                    if (clearButton.getVisibility() == View.GONE) {
                        clearButton.setVisibility(View.VISIBLE);
                        clearButton.startAnimation(zoomOutAnim);
                    }
                    editButton.setVisibility(View.GONE);
                    editButton.startAnimation(zoomInAnim);
                    // Moves the opacity bar to the new box's alpha, so the bar starts from the
                    // box's current value.
                    syncOpacityToSelection();
                }
            } else if (requestCode == 9072) {
                // Gallery result: the picked URI goes to CropActivity with the key extra set to
                // the string 2.
                Uri imageUri = data.getData();
                if (imageUri != null) {
                    try {
                        pendingScale = 1;
                        Intent intf = new Intent(GlitterTattoo.this, CropActivity.class);
                        intf.setData(imageUri);
                        intf.putExtra("key", "2");
                        startActivity(intf);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (requestCode == 9062) {
                // Camera result: the path is rebuilt from the same location that
                // showImageSourceDialog passed as EXTRA_OUTPUT, so it does not rely on the field
                // that was set before the camera opened.
                cameraFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                if (cameraFile != null && cameraFile.exists()) {
                    Uri tempUri = Uri.fromFile(cameraFile);
                    try {
                        pendingScale = 1;
                        Intent intf = new Intent(GlitterTattoo.this, CropActivity.class);
                        intf.setData(tempUri);
                        intf.putExtra("key", "2");

                        startActivity(intf);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 908) {
            editingExisting = false;
        }
    }


    // For Text
    private void openTextEditor() {
        // Seeds TextActivity with an empty black 200 dp box whose corner sits 120 dp left of and
        // above the root layout's center. The editor's answer comes back under code 908.
        Intent intent_text = new Intent(this, TextActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("X", rootLayout.getWidth() / 2 - DpUtil.dpToPx(this, 120));
        mBundle.putInt("Y", rootLayout.getHeight() / 2 - DpUtil.dpToPx(this, 120));
        mBundle.putInt("wi", DpUtil.dpToPx(this, 200));
        mBundle.putInt("he", DpUtil.dpToPx(this, 200));
        mBundle.putString("text", "");
        mBundle.putString("fontName", "font37.ttf");
        mBundle.putInt("tColor", Color.BLACK);
        mBundle.putInt("tAlpha", 255);
        mBundle.putInt("shadowColor", Color.BLACK);
        mBundle.putInt("shadowProg", 5);
        mBundle.putInt("bgDrawable", 0);
        mBundle.putInt("bgColor", (Color.TRANSPARENT));
        mBundle.putInt("bgAlpha", 255);
        mBundle.putFloat("rotation", 0);
        intent_text.putExtras(mBundle);
        startActivityForResult(intent_text, 908);
    }

    // Show the bottom panel and hide the options row
    private void showBottomPanel() {
        // Both branches hide the options row; only the bottom panel's visibility depends on its
        // current state.
        if (bottomLayout.getVisibility() != View.VISIBLE) {
            bottomLayout.setVisibility(View.VISIBLE);
            optionsLayout.setVisibility(View.GONE);
        } else {
            optionsLayout.setVisibility(View.GONE);
        }
    }

    private void setupImagePager() {
        tabStrip = findViewById(R.id.tabs);
        imagePager = findViewById(R.id.imageviewPager);
        // The adapter is given this activity, which implements ImageSelectionListener. The
        // page-change and tab-reselect listeners below are empty.
        ImagePagerAdapter imageAdapter = new ImagePagerAdapter(this, getFragmentManager());
        imagePager.setAdapter(imageAdapter);
        tabStrip.setViewPager(imagePager);
        imagePager.setCurrentItem(0);
        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        tabStrip.setOnTabReselectedListener(new PagerSlidingTabStrip.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int i) {

            }
        });
    }

    private void loadInterstitialAd() {
        // Builds a default request with no extra targeting.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The opacity bar sets text opacity and sticker alpha, and the other bar sets text color
        // and sticker color from the same progress value. Only bordered text boxes and the sticker
        // at selectedIndex change, and only the sticker's value is stored for onTattooAdjusted.
        // fromUser is ignored, so calls to setProgress made by code also land here.
        if (seekBar.getTag().equals("opacity")) {
            int textLayerCount = textLayer.getChildCount();
            for (int i = 0; i < textLayerCount; i++) {
                View view = textLayer.getChildAt(i);
                if (view instanceof StickerTextView) {
                    StickerTextView stickerTextView = (StickerTextView) view;
                    if (stickerTextView.getBorderVisibility()) {
                        stickerTextView.setTextOpacity(progress);
                    }
                }
            }
            if (collageView.selectedIndex != -1) {
                savedOpacity = progress;
                collageView.setSelectedAlpha(progress);
                collageView.postInvalidate();
            }
        } else {
            int textLayerCount = textLayer.getChildCount();
            for (int i = 0; i < textLayerCount; i++) {
                View view = textLayer.getChildAt(i);
                if (view instanceof StickerTextView) {
                    StickerTextView stickerTextView = (StickerTextView) view;
                    if (stickerTextView.getBorderVisibility()) {
                        // The hue progress value is passed straight through as the argument to
                        // setTextColor.
                        stickerTextView.setTextColor(progress);
                    }
                }
            }
            if (collageView.selectedIndex != -1) {
                savedHue = progress;
                collageView.setSelectedColor(progress);
                collageView.postInvalidate();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onTouchDown(View view) {
        // Touching a text box clears the sticker selection and every border, shows clear, hides
        // edit and opens the bottom panel without the options row.
        collageView.selectedIndex = -1;
        clearTextBorders();
        if (clearButton.getVisibility() == View.GONE) {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.startAnimation(zoomOutAnim);
        }
        editButton.setVisibility(View.GONE);
        editButton.startAnimation(zoomInAnim);
        showBottomPanel();
        if (view instanceof StickerTextView) {
            StickerTextView tv = (StickerTextView) view;
            TextInfo ti = tv.getTextInfo();
            // Moving the bar here also triggers onProgressChanged, which applies that same alpha
            // to any bordered box.
            opacitySeekBar.setProgress(ti.getTextAlpha());
        }
    }

    @Override
    public void onTouchUp(View view) {
        // No-op
    }

    @Override
    public void hideEditControls() {
        // Hides both panels and both buttons in one call, using the same shrink animation as the
        // toolbar handlers.
        bottomLayout.setVisibility(View.GONE);
        optionsLayout.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        clearButton.startAnimation(zoomInAnim);
        editButton.startAnimation(zoomInAnim);
    }

    // ----------------------------
    // Sticker Selection & Editing
    // ----------------------------

    @Override
    public void onImageSelected(int position, int type) {
        // Every pick closes the sticker panel; only type 0 goes on to add a sticker.
        stickerLayout.setVisibility(View.GONE);
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.GONE);
            optionsLayout.setVisibility(View.GONE);
        }
        if (type == 0) {
            // For example, the first item (position 0) gives a1.
            currentStickerName = "a" + String.valueOf(position + 1);
            showSelectedTattoo();
        }
    }

    private void showSelectedTattoo() {
        // Adds the picked sticker at the center of the collage and selects it, showing both panels
        // and the zoom button.
        collageView.setScale(true);
        bottomLayout.setVisibility(View.VISIBLE);
        optionsLayout.setVisibility(View.VISIBLE);
        zoomButton.setVisibility(View.VISIBLE);
        // With zoom on, clear and edit stay hidden so they do not cover the zoomed view.
        if (zoomEnabled) {
            clearButton.startAnimation(zoomInAnim);
            editButton.startAnimation(zoomInAnim);
            clearButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            clearButton.startAnimation(zoomOutAnim);
            editButton.startAnimation(zoomOutAnim);
        }
        // The drawable is looked up by name at run time; getIdentifier returns 0 when no resource
        // has that name.
        int draw = getResources().getIdentifier(currentStickerName, "drawable", getPackageName());
        Bitmap sticker = BitmapFactory.decodeResource(getResources(), draw);
        collageView.addImage(getApplicationContext(), collageView.getWidth() / 2, collageView.getHeight() / 2, sticker);
        // New images are appended, so the last index is the one just added; for example, a third
        // sticker gets index 2.
        collageView.selectedIndex = collageView.images.size() - 1;
        Log.e("mImages.size()", "" + collageView.images.size());
    }

    private void showPreviewBitmap(Bitmap bitmap) {
        // Scales to fit within screenWidth by maxHeight and sizes adjustLayout to exactly the
        // result, so the saved capture matches the photo's bounds.
        sharedBitmap = BitmapUtils.scaleBitmap(bitmap, (int) screenWidth, (int) maxHeight);
        int bw = sharedBitmap.getWidth();
        int bh = sharedBitmap.getHeight();
        adjustLayout.getLayoutParams().height = bh;
        adjustLayout.getLayoutParams().width = bw;
        imageView.setImageBitmap(sharedBitmap);
    }

    private Bitmap overlayLogo(Bitmap adjustGallery, Bitmap adjustLogo) {
        // The result takes the capture's size and bitmap config, and the capture is drawn first so
        // the logo lies on top.
        Bitmap resultPicture = Bitmap.createBitmap(adjustGallery.getWidth(), adjustGallery.getHeight(), adjustGallery.getConfig());
        final float cacheWidth = adjustGallery.getWidth();
        final float cacheHeight = adjustGallery.getHeight();
        final float logoWidth = adjustLogo.getWidth();
        final float logoHeight = adjustLogo.getHeight();
        // scale is width over height and inverseScale is height over width; they keep the logo's
        // aspect ratio when it is shrunk.
        float scale = logoWidth / logoHeight;
        float inverseScale = logoHeight / logoWidth;
        // The width case is checked first. For example, a 400x100 logo on a 300x500 capture
        // becomes 300x75 and is drawn at x -10, y 415, that is 10 px in from the bottom edge.
        if (logoWidth > cacheWidth) {
            adjustLogo = Bitmap.createScaledBitmap(adjustLogo, (int) cacheWidth, (int) (inverseScale * cacheWidth), false);
        } else if (logoHeight > cacheHeight) {
            adjustLogo = Bitmap.createScaledBitmap(adjustLogo, (int) (scale * cacheHeight), (int) cacheHeight, false);
        }
        Canvas canvas = new Canvas(resultPicture);
        canvas.drawBitmap(adjustGallery, 0, 0, null);
        canvas.drawBitmap(adjustLogo, adjustGallery.getWidth() - adjustLogo.getWidth() - 10, adjustGallery.getHeight() - adjustLogo.getHeight() - 10, null);
        return resultPicture;
    }

    @Override
    public void onEditText() {
        // Reopens TextActivity with the settings of the last text box, and editingExisting makes
        // the 908 result update that box instead of adding one.
        editingExisting = true;
        StickerTextView tv = (StickerTextView) textLayer.getChildAt(textLayer.getChildCount() - 1);
        TextInfo ti = tv.getTextInfo();
        Intent intent_text = new Intent(this, TextActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("X", (int) ti.getPosX());
        mBundle.putInt("Y", (int) ti.getPosY());
        mBundle.putInt("wi", ti.getWidth());
        mBundle.putInt("he", ti.getHeight());
        // Placeholder texts are sent as empty, so the editor opens blank instead of with the hint.
        if (ti.getText().equals(getResources().getString(R.string.hint_text)))
            mBundle.putString("text", "");
        else if (ti.getText().equals("YOUR TEXT HERE")) {
            mBundle.putString("text", "");
        } else {
            mBundle.putString("text", ti.getText());
        }
        mBundle.putString("fontName", ti.getFontName());
        mBundle.putInt("tColor", ti.getTextColor());
        mBundle.putInt("tAlpha", ti.getTextAlpha());
        mBundle.putInt("shadowColor", ti.getShadowColor());
        mBundle.putInt("shadowProg", ti.getShadowProg());
        mBundle.putString("bgDrawable", ti.getBgDrawable());
        mBundle.putInt("bgColor", ti.getBgColor());
        mBundle.putInt("bgAlpha", ti.getBgAlpha());
        mBundle.putFloat("rotation", ti.getRotation());
        intent_text.putExtras(mBundle);
        startActivityForResult(intent_text, 908);
    }

    public void clearTextBorders() {
        // Hiding every border deselects all text. Every child of textLayer is expected to be a
        // StickerTextView, because each one is cast without a check.
        int textLayerCount = textLayer.getChildCount();
        for (int i = 0; i < textLayerCount; i++) {
            ((StickerTextView) textLayer.getChildAt(i)).setBorderVisibility(false);
        }
    }

    public void syncOpacityToSelection() {
        // Moves the opacity bar to the alpha of the bordered box. When several have borders, the
        // last one wins; when none does, the bar is left unchanged.
        int textLayerCount = textLayer.getChildCount();
        for (int i = 0; i < textLayerCount; i++) {
            View view = textLayer.getChildAt(i);
            if (view instanceof StickerTextView) {
                StickerTextView stickerTextView = (StickerTextView) view;
                if (stickerTextView.getBorderVisibility())
                    opacitySeekBar.setProgress(stickerTextView.getTextInfo().getTextAlpha());
            }
        }
    }

    // Replace the selected tattoo and reapply the saved opacity/hue
    @Override
    public void onTattooAdjusted(Bitmap croppedBitmap, int centerX, int centerY) {
        // Unlike the toolbar handlers, this passes false to setScale, and it shows both panels and
        // both buttons even when no sticker is selected.
        collageView.setScale(false);
        bottomLayout.setVisibility(View.VISIBLE);
        optionsLayout.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        if (collageView.selectedIndex != -1) {
            collageView.replaceSelectedImage(this, croppedBitmap, centerX, centerY);
            collageView.reapplySelectedColor();
            // A saved value of 0 is skipped, so a bar moved to exactly 0 is not reapplied. For
            // example, savedOpacity 120 becomes the new alpha, and both values are then zeroed so
            // a later adjustment does not reuse them.
            if (savedOpacity != 0)
                collageView.setSelectedAlpha(savedOpacity);
            if (savedHue != 0)
                collageView.setSelectedColor(savedHue);
            collageView.invalidate();
            savedOpacity = 0;
            savedHue = 0;
        }
    }

    private void showExitDialog() {
        // Leave resets pendingScale and finishes the activity. No only closes the dialog, and
        // because the dialog is cancelable, back closes it as well.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        // The no-title feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.exitalert_dialog);
        TextView yes = dialog.findViewById(R.id.yes);
        TextView no = dialog.findViewById(R.id.no);
        TextView header = dialog.findViewById(R.id.header_text);
        header.setText(getResources().getString(R.string.alert));
        TextView msg = dialog.findViewById(R.id.msg);
        msg.setText(getResources().getString(R.string.exitAddquotePage));
        yes.setText(getResources().getString(R.string.leave));
        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingScale = 1;
                finish();
            }
        });
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The animation style is set on the window attributes before show, so it applies to this
        // showing.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    private void showImageSourceDialog(final RelativeLayout norLayout) {
        // Offers camera or gallery; each choice starts an activity for result and then closes the
        // dialog.
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.camgal_dialog);
        Button cam = dialog.findViewById(R.id.cam);
        cam.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                norLayout.setBackgroundColor(Color.TRANSPARENT);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Any old temp.jpg is deleted and an empty one created, so the camera writes to a
                // fresh file. If creation fails, the exists check below skips the camera and only
                // the dialog closes.
                cameraFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                if (cameraFile.exists())
                    cameraFile.delete();
                try {
                    cameraFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (cameraFile != null && cameraFile.exists()) {
                    // The file is shared as a FileProvider content URI under the package name plus
                    // .provider. Read and write access is granted to every app that can handle the
                    // capture intent, so the camera app can write to EXTRA_OUTPUT.
                    Uri cameraUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", cameraFile);
                    List<ResolveInfo> resInfoList = getPackageManager()
                            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, cameraUri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, 9062);

                }

                dialog.dismiss();
            }
        });
        Button gal = dialog.findViewById(R.id.gal);
        gal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                norLayout.setBackgroundColor(Color.TRANSPARENT);
                Intent intent = new Intent();
                // Picks any image type through a system chooser; the answer comes back under code
                // 9072.
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 9072);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onImageCropped(Bitmap bitmap) {
        // The incoming bitmap is scaled to the screen bounds here, and showPreviewBitmap scales it
        // again to the same bounds before showing it.
        showPreviewBitmap(BitmapUtils.scaleBitmap(bitmap, (int) screenWidth, (int) maxHeight));
    }
}
