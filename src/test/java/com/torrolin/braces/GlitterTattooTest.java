/*
 * Exercises the GlitterTattoo editor end to end under Robolectric. Each test builds a fresh editor
 * through Flow.editor, which crops a generated 300x300 picture and opens the screen that
 * CropActivity starts. Stickers are added through the picker and inspected on the static
 * GlitterTattoo.collageView, whose images and bitmap lists and selectedIndex the tests read and
 * sometimes set directly. Text goes through a real TextActivity, built from the editor's own
 * request and fed back with receiveResult. Touches are made by Flow.touch, private state is
 * reached by reflection, and the save tests poll the main looper until the progress dialog closes.
 */
package com.torrolin.braces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.msl.textmodule.StickerTextView;
import com.msl.textmodule.TextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.lang.reflect.Method;

/**
 * Robolectric supplies the framework, so activities, dialogs, toasts, broadcasts and shared
 * preferences are real objects whose effects are checked through their shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class GlitterTattooTest {

    @Test
    public void editorShowsTheCropScaledToTheScreenLess120dp() throws Exception {
        // The crop is square, so fitting it into the screen width and into the screen height less
        // 120 dp gives equal sides, both the smaller limit. Example: a 320x470 px screen at
        // density 1 gives min(320, 470 - 120) = 320.
        GlitterTattoo editor = Flow.editor(300, 300);
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image)).getDrawable()).getBitmap();
        int side = Math.min(editor.getResources().getDisplayMetrics().widthPixels,
                editor.getResources().getDisplayMetrics().heightPixels - DpUtil.dpToPx(editor, 120));
        assertEquals(side, shown.getWidth());
        assertEquals(side, shown.getHeight());
        // The picture area rel_adject is laid out to the same height as the picture shown in it.
        assertEquals(side, editor.findViewById(R.id.rel_adject).getHeight());
    }

    @Test
    public void pickerAddsTheTappedStickerSelectedAtTheCentre() throws Exception {
        GlitterTattoo editor = Flow.editor(300, 300);
        // The glitter_tattoo button opens the sticker panel lay_sticker.
        editor.findViewById(R.id.glitter_tattoo).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.lay_sticker).getVisibility());
        // The tabs view keeps its tab views inside one child; the first tab shows the only title
        // that ImagePagerAdapter gives.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Braces", ((TextView) tabs.getChildAt(0)).getText().toString());
        // The pager's first child is the GridView that ImagePagerAdapter builds for its page. At
        // least two stickers must exist, because other tests add positions 0 and 1.
        GridView grid = (GridView) ((ViewGroup) editor.findViewById(R.id.imageviewPager)).getChildAt(0);
        assertTrue(grid.getAdapter().getCount() >= 2);

        // Tapping grid position 1 reaches onImageSelected(1, 0), which adds drawable a2, since the
        // adapter maps position p to a(p + 1).
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        CollageViewMaker collage = GlitterTattoo.collageView;
        assertEquals(1, collage.images.size());
        assertEquals(0, collage.selectedIndex);
        Bitmap a2 = BitmapFactory.decodeResource(editor.getResources(), R.drawable.a2);
        // sameAs compares size and pixels, so the sticker's bitmap is a2 exactly as decoded from
        // resources, not rescaled.
        assertTrue(a2.sameAs(collage.bitmap.get(0)));
        // A new sticker is centred in the collage view. The half-pixel tolerance allows for an odd
        // width or height.
        assertEquals(collage.getWidth() / 2, collage.images.get(0).getCenterX(), 0.5f);
        assertEquals(collage.getHeight() / 2, collage.images.get(0).getCenterY(), 0.5f);
        // After the choice the panel hides, and the edit, clear and bottom bars appear for the
        // newly selected sticker.
        assertEquals(View.GONE, editor.findViewById(R.id.lay_sticker).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btn_edit).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.clear).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bottom).getVisibility());
    }

    @Test
    public void oneFingerDragsAndTwoFingersScaleAndRotate() throws Exception {
        GlitterTattoo editor = Flow.editor(300, 300);
        // Flow.addSticker presses the picker button and then calls onImageSelected, as a tap on
        // the grid would.
        Flow.addSticker(editor, 0);
        CollageViewMaker collage = GlitterTattoo.collageView;
        CollageViewMaker.CollageImage sticker = collage.images.get(0);
        float x = sticker.getCenterX(), y = sticker.getCenterY();

        // A one-finger drag that starts on the sticker's centre moves it by the finger's offset,
        // here (+20, +10).
        Flow.touch(collage, MotionEvent.ACTION_DOWN, x, y);
        Flow.touch(collage, MotionEvent.ACTION_MOVE, x + 20, y + 10);
        Flow.touch(collage, MotionEvent.ACTION_UP, x + 20, y + 10);
        assertEquals(x + 20, sticker.getCenterX(), 0.01f);
        assertEquals(y + 10, sticker.getCenterY(), 0.01f);

        x += 20;
        y += 10;
        // fingers 40 px apart on a line, then 80 px apart across it
        Flow.touch(collage, MotionEvent.ACTION_DOWN, x - 20, y);
        Flow.touch(collage, Flow.pointer(MotionEvent.ACTION_POINTER_DOWN, 1), x - 20, y, x + 20, y);
        // The fingers move to a vertical pair 80 px apart. The distance ratio 80 / 40 gives scale
        // 2, and the line between them turns from 0 to 90 degrees, PI / 2 radians. Their midpoint
        // keeps the same x, so the centre stays put.
        Flow.touch(collage, MotionEvent.ACTION_MOVE, x, y - 40, x, y + 40);
        assertEquals(2f, sticker.getScaleX(), 0.01f);
        assertEquals(Math.PI / 2, sticker.getRotation(), 0.01f);
        assertEquals(x, sticker.getCenterX(), 0.01f);
        // Scaling and rotating keep the same sticker selected.
        assertEquals(0, collage.selectedIndex);
    }

    @Test
    public void colourAndOpacityBarsActOnTheStickerAndCancelResets() throws Exception {
        GlitterTattoo editor = Flow.editor(300, 300);
        Flow.addSticker(editor, 0);
        CollageViewMaker.CollageImage sticker = GlitterTattoo.collageView.images.get(0);
        ((SeekBar) editor.findViewById(R.id.seekHue)).setProgress(120);
        ((SeekBar) editor.findViewById(R.id.seekBar2)).setProgress(100);
        // The bars store their raw progress values on the sticker as its colour (120) and alpha
        // (100). The alpha is also set on its drawable, together with a colour filter.
        assertEquals(120, sticker.getColor());
        assertEquals(100, sticker.getAlpha());
        // The drawable is read by reflection through the drawable() helper.
        assertNotNull(drawable(sticker).getColorFilter());
        assertEquals(100, drawable(sticker).getAlpha());

        // Cancel removes the filter, so the sticker shows its own colours again.
        editor.findViewById(R.id.btn_cancel).performClick();
        assertNull(drawable(sticker).getColorFilter());
    }

    @Test
    public void barsActOnTheBorderedTextAndCancelTurnsItWhite() throws Exception {
        GlitterTattoo editor = Flow.editor(300, 300);
        // A text that has just been added shows its border, and the bars act on that bordered text
        // rather than on a sticker.
        StickerTextView text = addText(editor, "Hello");
        ((SeekBar) editor.findViewById(R.id.seekBar2)).setProgress(90);
        ((SeekBar) editor.findViewById(R.id.seekHue)).setProgress(200);
        // As with stickers, the text keeps the bars' raw progress values as its alpha and its
        // colour.
        assertEquals(90, text.getTextInfo().getTextAlpha());
        assertEquals(200, text.getTextInfo().getTextColor());
        editor.findViewById(R.id.btn_cancel).performClick();
        // Cancel sets the colour to Color.WHITE, not back to an earlier value.
        assertEquals(Color.WHITE, text.getTextInfo().getTextColor());
    }

    @Test
    public void clearRemovesTheSelectedStickerAndTheBorderedText() throws Exception {
        GlitterTattoo editor = Flow.editor(300, 300);
        Flow.addSticker(editor, 0);
        Flow.addSticker(editor, 1);
        // The second sticker added is the selected one, so clear removes it. That leaves one image
        // and one bitmap, the two lists kept in step, and no selection (-1).
        editor.findViewById(R.id.clear).performClick();
        CollageViewMaker collage = GlitterTattoo.collageView;
        assertEquals(1, collage.images.size());
        assertEquals(1, collage.bitmap.size());
        assertEquals(-1, collage.selectedIndex);

        addText(editor, "Hello");
        ViewGroup layer = editor.findViewById(R.id.txt_text_rel);
        // With the new text bordered, clear removes that text from the text layer, and the
        // remaining sticker is untouched.
        editor.findViewById(R.id.clear).performClick();
        assertEquals(0, layer.getChildCount());
        assertEquals(1, collage.images.size());
    }

    @Test
    public void zoomPinchesThePictureAreaWhileStickersIgnoreTouches() throws Exception {
        GlitterTattoo editor = Flow.editor(300, 300);
        Flow.addSticker(editor, 0);
        CollageViewMaker collage = GlitterTattoo.collageView;
        float x = collage.images.get(0).getCenterX(), y = collage.images.get(0).getCenterY();
        View area = editor.findViewById(R.id.rel_adject);
        // btn_zoom turns zoom mode on, so a pinch on rel_adject scales the whole picture area
        // instead of the sticker under the fingers.
        editor.findViewById(R.id.btn_zoom).performClick();

        Flow.touch(area, MotionEvent.ACTION_DOWN, x - 20, y);
        // The fingers start 40 px apart around the sticker's centre and spread to 80 px, which
        // doubles the area's scale.
        Flow.touch(area, Flow.pointer(MotionEvent.ACTION_POINTER_DOWN, 1), x - 20, y, x + 20, y);
        Flow.touch(area, MotionEvent.ACTION_MOVE, x - 40, y, x + 40, y);
        // The finger at index 1 lifts first; ACTION_UP then ends the gesture with the first
        // finger.
        Flow.touch(area, Flow.pointer(MotionEvent.ACTION_POINTER_UP, 1), x - 40, y, x + 40, y);
        Flow.touch(area, MotionEvent.ACTION_UP, x - 40, y);
        assertEquals(2f, area.getScaleX(), 0.01f);
        // the sticker stayed as it was
        assertEquals(x, collage.images.get(0).getCenterX(), 0.01f);
        assertEquals(1f, collage.images.get(0).getScaleX(), 0.01f);

        // A second press turns zoom off, and the collage consumes touches again.
        editor.findViewById(R.id.btn_zoom).performClick();
        assertFalse(collage.zoomEnabled);
        assertTrue(Flow.touch(collage, MotionEvent.ACTION_DOWN, x, y));
    }

    @Test
    public void textIsAddedDraggedAndEditedByDoubleTap() throws Exception {
        GlitterTattoo editor = Flow.editor(300, 300);
        // mmetalic_tattoo starts TextActivity for a result with request code 908, passing
        // font37.ttf as fontName.
        editor.findViewById(R.id.mmetalic_tattoo).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(908, request.requestCode);
        assertEquals("font37.ttf", request.intent.getStringExtra("fontName"));
        // reply fills in the real TextActivity and hands its result back. The text appears in
        // txt_text_rel with its border shown, and the bottom bar becomes visible.
        reply(editor, request, "Hello");
        ViewGroup layer = editor.findViewById(R.id.txt_text_rel);
        StickerTextView text = (StickerTextView) layer.getChildAt(0);
        assertEquals("Hello", text.getTextInfo().getText());
        assertTrue(text.getBorderVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bottom).getVisibility());

        // The touch lands 10 px inside the text's top-left position.
        float x = text.getTextInfo().getPosX() + 10, y = text.getTextInfo().getPosY() + 10;
        Flow.touch(layer, MotionEvent.ACTION_DOWN, x, y);
        Flow.touch(layer, MotionEvent.ACTION_MOVE, x + 30, y);
        Flow.touch(layer, MotionEvent.ACTION_UP, x + 30, y);
        // Since x was posX + 10, expecting x + 20 means the text moved the full 30 px the finger
        // moved.
        assertEquals(x + 20, text.getTextInfo().getPosX(), 0.01f);

        // double tap: the editor reopens on that text and its result replaces it
        Flow.touch(layer, MotionEvent.ACTION_DOWN, x + 30, y);
        Flow.touch(layer, MotionEvent.ACTION_UP, x + 30, y);
        Flow.touch(layer, MotionEvent.ACTION_DOWN, x + 30, y);
        Flow.touch(layer, MotionEvent.ACTION_UP, x + 30, y);
        // The double tap starts TextActivity again with the current text in the text extra. Its
        // result then replaces that text, so the layer still holds one child.
        request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("Hello", request.intent.getStringExtra("text"));
        reply(editor, request, "Bye");
        assertEquals(1, layer.getChildCount());
        assertEquals("Bye", ((StickerTextView) layer.getChildAt(0)).getTextInfo().getText());
    }

    @Test
    public void newBasePhotoFromTheGalleryReplacesThePicture() throws Exception {
        GlitterTattoo editor = Flow.editor(300, 300);
        // normal_tattoo opens a dialog with a gallery choice (gal) and a camera choice (cam).
        editor.findViewById(R.id.normal_tattoo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.gal).performClick();
        // Choosing the gallery dismisses the dialog and starts a chooser with request code 9072.
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(9072, chooser.requestCode);

        // The returned 100x200 picture is taller than wide. The editor sends it to CropActivity
        // with key "2", where Flow uses "1" for the start screen.
        Uri picked = Flow.picture("new.png", 100, 200);
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        CropActivity crop = Flow.next(editor, CropActivity.class);
        assertEquals("2", crop.getIntent().getStringExtra("key"));
        // Done with key "2" finishes the crop screen, and the change shows up in this same
        // editor's picture.
        crop.findViewById(R.id.done).performClick();
        assertTrue(crop.isFinishing());
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image)).getDrawable()).getBitmap();
        // the new crop is upright and fills the picture area's height
        assertEquals((int) editor.maxHeight, shown.getHeight());
        assertTrue(shown.getWidth() < shown.getHeight());
        assertEquals(shown.getWidth(), editor.findViewById(R.id.rel_adject).getLayoutParams().width);
    }

    @Test
    public void newBasePhotoFromTheCameraGoesThroughTheProvider() throws Exception {
        GlitterTattoo editor = Flow.editor(300, 300);
        editor.findViewById(R.id.normal_tattoo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cam).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
        // The camera is started with request code 9062 and an output Uri under the app's provider
        // authority.
        assertEquals(9062, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.torrolin.braces.provider", output.getAuthority());
        // The camera result carries no data. The editor then starts cropping temp.jpg from
        // external storage as a file Uri, again with key "2".
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")), crop.getData());
        assertEquals("2", crop.getStringExtra("key"));
    }

    @Test
    public void saveWritesThePngThenOpensTheShareScreen() throws Exception {
        GlitterTattoo editor = Flow.editor(300, 300);
        Flow.addSticker(editor, 0);
        // saveAndWait presses save and waits until the progress dialog closes.
        saveAndWait(editor);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        // The share screen gets the saved file's path as a plain string in the uri extra.
        File saved = new File(share.getStringExtra("uri"));
        // Pictures go into DCIM/Braces, and each is named Photo_ followed by digits and .png.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Braces"),
                saved.getParentFile());
        assertTrue(saved.getName().matches("Photo_\\d+\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        View area = editor.findViewById(R.id.rel_adject);
        // The PNG has the picture area's size.
        assertEquals(area.getWidth(), png.getWidth());
        assertEquals(area.getHeight(), png.getHeight());
        // A toast gives the full path, and a media-scanner broadcast names the same file.
        assertEquals(editor.getString(R.string.saved) + " " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        Intent scan = shadowOf(editor.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
        // The logo strip logo_ll is hidden once the save has finished.
        assertEquals(View.GONE, editor.findViewById(R.id.logo_ll).getVisibility());
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndOpensNoShareScreen() throws Exception {
        GlitterTattoo editor = Flow.editor(300, 300);
        // Flow.dcim places DCIM under the test's external storage, so the link is made exactly
        // where the editor saves.
        File braces = new File(Flow.dcim(), "Braces");
        // the Braces folder cannot be made: a link to itself stands in its place
        Files.createSymbolicLink(braces.toPath(), Paths.get("Braces"));
        saveAndWait(editor);
        // A failed save starts no share screen and toasts save_error.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(editor.getString(R.string.save_error), ShadowToast.getTextOfLatestToast());

        // Braces is a file, so the picture cannot be written into it
        assertTrue(braces.delete());
        assertTrue(braces.createNewFile());
        // The first failure's toast is cleared so that the next assertion sees the second
        // failure's own message.
        ShadowToast.reset();
        saveAndWait(editor);
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(editor.getString(R.string.save_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The test thread sleeps while the save runs, and each idle lets work posted back to the main
     * thread close the dialog.
     */
    private static void saveAndWait(GlitterTattoo editor) throws Exception {
        editor.findViewById(R.id.save).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls at most 50 times 100 ms, that is 5 s.
        for (int i = 0; i < 50 && progress.isShowing(); i++) {
            Thread.sleep(100);
            Flow.idle();
        }
        // Fails the test if the save did not finish within that time.
        assertFalse(progress.isShowing());
    }

    @Test
    public void backClosesThePickerThenAsksToLeave() throws Exception {
        GlitterTattoo editor = Flow.editor(300, 300);
        editor.findViewById(R.id.glitter_tattoo).performClick();
        // With the sticker panel open, back only closes the panel and shows no dialog.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.lay_sticker).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        editor.onBackPressed();
        // The second back asks whether to leave. "no" keeps the editor open; "yes", pressed after
        // a third back, finishes it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView leave = dialog.findViewById(R.id.yes);
        assertEquals(editor.getString(R.string.leave), leave.getText().toString());
        dialog.findViewById(R.id.no).performClick();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void editWithNothingSelectedAsksForATattoo() throws Exception {
        GlitterTattoo editor = Flow.editor(300, 300);
        // With no sticker selected, edit only toasts this exact text and starts no screen.
        editor.findViewById(R.id.btn_edit).performClick();
        assertEquals("plz select tattoo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void touchPicksTheTopmostStickerAndEmptySpaceDeselects() throws Exception {
        GlitterTattoo editor = Flow.editor(300, 300);
        Flow.addSticker(editor, 0);
        Flow.addSticker(editor, 1);
        CollageViewMaker collage = GlitterTattoo.collageView;
        float x = collage.images.get(0).getCenterX(), y = collage.images.get(0).getCenterY();
        // The selection is cleared by hand so that the touch must choose. Both stickers share the
        // centre, so the later one, index 1, which is on top, wins.
        collage.selectedIndex = -1;
        Flow.touch(collage, MotionEvent.ACTION_DOWN, x, y);
        Flow.touch(collage, MotionEvent.ACTION_UP, x, y);
        assertEquals(1, collage.selectedIndex);

        // A touch at (2, 2), away from both stickers, deselects on ACTION_DOWN alone and hides the
        // bottom and edit bars.
        Flow.touch(collage, MotionEvent.ACTION_DOWN, 2, 2);
        assertEquals(-1, collage.selectedIndex);
        assertEquals(View.GONE, editor.findViewById(R.id.bottom).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.btn_edit).getVisibility());
    }

    @Test
    public void aMoveThatLeavesTooLittleOnScreenIsRefused() throws Exception {
        GlitterTattoo editor = Flow.editor(300, 300);
        Flow.addSticker(editor, 0);
        CollageViewMaker collage = GlitterTattoo.collageView;
        CollageViewMaker.CollageImage sticker = collage.images.get(0);
        float x = sticker.getCenterX(), y = sticker.getCenterY();
        Flow.touch(collage, MotionEvent.ACTION_DOWN, x, y);
        // the frame's bottom would end above y = 100
        Flow.touch(collage, MotionEvent.ACTION_MOVE, x, -500);
        // The move is refused outright rather than clamped, so the centre stays exactly where it
        // was.
        assertEquals(x, sticker.getCenterX(), 0.01f);
        assertEquals(y, sticker.getCenterY(), 0.01f);
        // a later allowed move still goes from where the finger started
        Flow.touch(collage, MotionEvent.ACTION_MOVE, x + 5, y + 5);
        // The offset is measured from the ACTION_DOWN point, so the sticker ends 5 px from its
        // start and not from any refused position.
        assertEquals(x + 5, sticker.getCenterX(), 0.01f);
    }

    @Test
    public void theHintShowsOnlyOnTheFirstReleaseEver() throws Exception {
        GlitterTattoo editor = Flow.editor(300, 300);
        Flow.addSticker(editor, 0);
        CollageViewMaker collage = GlitterTattoo.collageView;
        float x = collage.images.get(0).getCenterX(), y = collage.images.get(0).getCenterY();
        View hint = editor.findViewById(R.id.lay_tuttorial);
        Flow.touch(collage, MotionEvent.ACTION_DOWN, x, y);
        Flow.touch(collage, MotionEvent.ACTION_UP, x, y);
        // The first release shows lay_tuttorial and stores "installed" under key "app" in
        // MY_PREFS_NAME. Once that value is stored, later releases leave the hint hidden.
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("installed", editor.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE)
                .getString("app", ""));
        Flow.touch(collage, MotionEvent.ACTION_DOWN, x, y);
        Flow.touch(collage, MotionEvent.ACTION_UP, x, y);
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void aCancelledTextEditLeavesTheTextAndTheNextResultAddsANewOne() throws Exception {
        GlitterTattoo editor = Flow.editor(300, 300);
        addText(editor, "Hello");
        // onEditText is called directly, as the text's edit action would call it.
        editor.onEditText();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // After a cancelled edit, the next text result adds a new text instead of replacing the
        // one last edited, so "Hello" stays first.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        addText(editor, "Second");
        ViewGroup layer = editor.findViewById(R.id.txt_text_rel);
        assertEquals(2, layer.getChildCount());
        assertEquals("Hello", ((StickerTextView) layer.getChildAt(0)).getTextInfo().getText());
    }

    @Test
    public void theLogoGoesBottomRightAndIsScaledToFit() throws Exception {
        GlitterTattoo editor = Flow.editor(300, 300);
        // overlayLogo is private, so it is called by reflection with the picture first and the
        // logo second.
        Method overlay = GlitterTattoo.class.getDeclaredMethod("overlayLogo", Bitmap.class, Bitmap.class);
        overlay.setAccessible(true);
        // fits: drawn as it is, 10 px from the bottom-right corner
        Bitmap result = (Bitmap) overlay.invoke(editor, solid(1080, 1350, Color.RED), solid(400, 120, Color.BLUE));
        assertEquals(Color.BLUE, result.getPixel(670, 1220));
        assertEquals(Color.RED, result.getPixel(669, 1219));
        assertEquals(Color.BLUE, result.getPixel(1069, 1339));
        assertEquals(Color.RED, result.getPixel(1070, 1340));
        // wider than the picture: scaled to its width, 1200x300 -> 1000x250
        result = (Bitmap) overlay.invoke(editor, solid(1000, 500, Color.RED), solid(1200, 300, Color.BLUE));
        assertEquals(Color.BLUE, result.getPixel(0, 240));
        assertEquals(Color.RED, result.getPixel(0, 239));
        assertEquals(Color.RED, result.getPixel(995, 495));
        // taller than the picture: scaled to its height, 100x400 -> 50x200
        result = (Bitmap) overlay.invoke(editor, solid(500, 200, Color.RED), solid(100, 400, Color.BLUE));
        assertEquals(Color.BLUE, result.getPixel(440, 0));
        assertEquals(Color.RED, result.getPixel(439, 0));
        assertEquals(Color.RED, result.getPixel(491, 0));
    }

    // --- helpers ---

    private static Bitmap solid(int w, int h, int color) {
        // ARGB_8888 filled with one colour, so getPixel returns exactly that colour value wherever
        // nothing was drawn over it.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static Drawable drawable(CollageViewMaker.CollageImage sticker) throws Exception {
        // Reads the sticker's field named drawable through Flow.field and casts it.
        return (Drawable) Flow.field(sticker, "drawable");
    }

    // Types the text in the TextActivity the editor asked for and returns its result.
    static void reply(GlitterTattoo editor, ShadowActivity.IntentForResult request, String text) {
        // The real TextActivity is built from the editor's request intent, so it sees the same
        // extras, such as fontName or text.
        TextActivity screen = Robolectric.buildActivity(TextActivity.class, request.intent).setup().get();
        // Takes the first EditText and the first Button in depth-first order as the input and the
        // button that finishes the screen.
        EditText field = find(screen.getWindow().getDecorView(), EditText.class);
        field.setText(text);
        find(screen.getWindow().getDecorView(), Button.class).performClick();
        assertTrue(screen.isFinishing());
        // The screen's own result code and intent are delivered to the editor, so a confirm or a
        // cancel reaches onActivityResult as it would on a device.
        shadowOf(editor).receiveResult(request.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        // Runs whatever the editor posts to the main thread while handling the result, before the
        // caller inspects the layer.
        Flow.idle();
    }

    static StickerTextView addText(GlitterTattoo editor, String text) {
        // Starts from the text button each time, so the request taken next is the one this click
        // made.
        editor.findViewById(R.id.mmetalic_tattoo).performClick();
        reply(editor, shadowOf(editor).getNextStartedActivityForResult(), text);
        ViewGroup layer = editor.findViewById(R.id.txt_text_rel);
        // The newest text is taken as the last child of the text layer.
        return (StickerTextView) layer.getChildAt(layer.getChildCount() - 1);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search: the view itself first, then each child in order. Returns null when
        // no view of the type exists.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
