/*
 * Robolectric tests that drive the sticker editor into the mesh adjustment screen and check what
 * the editor holds when that screen closes. Each test builds an editor with one selected sticker
 * through editorWithSticker, presses edit through adjust, and gets the screen that click opened.
 * Gestures are sent as MotionEvents through Flow.touch. The drawing view's private state is read
 * by field name with Flow.field: strokes, strokeIndex, strokeWidths, handlesHidden and
 * eraseStroke. Renaming any of these fields breaks the tests. Results are read from the static
 * GlitterTattoo.collageView lists and the sharedBitmap width, so those statics must point at the
 * current editor.
 */
package com.torrolin.braces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LipAdjustmentTest {

    // The editor with sticker a1 at the centre of the picture, selected.
    private static GlitterTattoo editorWithSticker() throws Exception {
        GlitterTattoo editor = Flow.editor(300, 300);
        Flow.addSticker(editor, 0);
        return editor;
    }

    /**
     * Presses edit and returns the activity that click started. The sticker must already be
     * selected, as editorWithSticker leaves it, for the edit screen to have a sticker to work on.
     */
    private static LipAdjustmaentActivity adjust(GlitterTattoo editor) {
        editor.findViewById(R.id.btn_edit).performClick();
        return Flow.next(editor, LipAdjustmaentActivity.class);
    }

    @Test
    public void editOpensTheMeshOnTheTurnedStickerAndDonePutsItBack() throws Exception {
        GlitterTattoo editor = editorWithSticker();
        CollageViewMaker collage = GlitterTattoo.collageView;
        // The sticker's centre, in collage coordinates, is the reference point for every gesture
        // and check in this test.
        float x = collage.images.get(0).getCenterX(), y = collage.images.get(0).getCenterY();
        // turn the 120x40 sticker a quarter turn
        Flow.touch(collage, MotionEvent.ACTION_DOWN, x - 20, y);
        // The second finger lands 20 px right of centre, so the two fingers span a horizontal 40
        // px line through the centre.
        Flow.touch(collage, Flow.pointer(MotionEvent.ACTION_POINTER_DOWN, 1), x - 20, y, x + 20, y);
        // Both fingers move to a vertical line of the same length through the same centre. The
        // line between them turns 90 degrees, so the sticker rotates a quarter turn without
        // scaling or moving.
        Flow.touch(collage, MotionEvent.ACTION_MOVE, x, y - 20, x, y + 20);

        LipAdjustmaentActivity screen = adjust(editor);
        // The screen gets the sticker's index as a string extra, "0" for the only sticker.
        assertEquals("0", screen.getIntent().getStringExtra("position"));
        View root = screen.findViewById(R.id.allrel);
        // The mesh root pivots on the sticker centre, so its scale grows around that point and the
        // sticker stays where it was.
        assertEquals(x, root.getPivotX(), 1);
        assertEquals(y, root.getPivotY(), 1);
        // 320 px picture / 120 px sticker = zoom 2, shown at 2 / 1.5
        assertEquals(2 / 1.5f, root.getScaleX(), 0.01f);

        screen.findViewById(R.id.done).performClick();
        assertTrue(screen.isFinishing());
        CollageViewMaker.CollageImage placed = collage.images.get(0);
        // the crop around the mesh is the turned sticker's box, put back upright at its centre
        assertEquals(40, collage.bitmap.get(0).getWidth(), 1);
        assertEquals(120, collage.bitmap.get(0).getHeight(), 1);
        assertEquals(x, placed.getCenterX(), 1);
        assertEquals(y, placed.getCenterY(), 1);
        assertEquals(0f, placed.getRotation(), 0f);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btn_edit).getVisibility());
    }

    @Test
    public void theCropAroundTheMeshStaysInsideThePicture() throws Exception {
        GlitterTattoo editor = editorWithSticker();
        CollageViewMaker collage = GlitterTattoo.collageView;
        float x = collage.images.get(0).getCenterX(), y = collage.images.get(0).getCenterY();
        // push the sticker past the right edge: its frame ends 50 px outside
        int width = GlitterTattoo.sharedBitmap.getWidth();
        // The 120 px wide sticker's right edge sits at centre + 60. Moving the centre by dx =
        // width + 50 - 60 - x puts that edge at width + 50, so 50 px of the frame lies outside the
        // picture.
        float dx = width + 50 - 60 - x;
        Flow.touch(collage, MotionEvent.ACTION_DOWN, x, y);
        Flow.touch(collage, MotionEvent.ACTION_MOVE, x + dx, y);
        Flow.touch(collage, MotionEvent.ACTION_UP, x + dx, y);

        adjust(editor).findViewById(R.id.done).performClick();
        // Clipping to the picture keeps 120 - 50 = 70 px across and the full 40 px height. The
        // kept part's centre is half of 70, that is 35 px, left of the right edge, at width - 35.
        assertEquals(70, collage.bitmap.get(0).getWidth(), 1);
        assertEquals(40, collage.bitmap.get(0).getHeight(), 1);
        assertEquals(width - 35, collage.images.get(0).getCenterX(), 1);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void undoAndRedoWalkTheEraseStrokes() throws Exception {
        LipAdjustmaentActivity screen = adjust(editorWithSticker());
        // Switches to erase mode so touches on the drawing view become strokes.
        screen.findViewById(R.id.btn_errase).performClick();
        // The drawing view is taken as the first child of the rel container.
        View draw = ((ViewGroup) screen.findViewById(R.id.rel)).getChildAt(0);
        // Three strokes, each a down, move and up on its own row 10 px apart, leave strokeIndex at
        // 2, the index of the last stroke.
        for (int i = 0; i < 3; i++) {
            Flow.touch(draw, MotionEvent.ACTION_DOWN, 100, 50 + 10 * i);
            Flow.touch(draw, MotionEvent.ACTION_MOVE, 150, 50 + 10 * i);
            Flow.touch(draw, MotionEvent.ACTION_UP, 160, 50 + 10 * i);
        }
        List<?> strokes = (List<?>) Flow.field(draw, "strokes");
        assertEquals(3, strokes.size());
        assertEquals(2, Flow.field(draw, "strokeIndex"));

        // Two undos move strokeIndex from 2 to 0 without removing strokes from the list. One redo
        // then steps it back to 1.
        screen.findViewById(R.id.undo).performClick();
        screen.findViewById(R.id.undo).performClick();
        assertEquals(0, Flow.field(draw, "strokeIndex"));
        screen.findViewById(R.id.redo).performClick();
        assertEquals(1, Flow.field(draw, "strokeIndex"));
        // a new stroke drops what could still be redone
        Flow.touch(draw, MotionEvent.ACTION_DOWN, 100, 120);
        Flow.touch(draw, MotionEvent.ACTION_UP, 120, 120);
        assertEquals(3, strokes.size());
        assertEquals(2, Flow.field(draw, "strokeIndex"));
        screen.findViewById(R.id.redo).performClick();
        assertEquals(2, Flow.field(draw, "strokeIndex"));
        // undo all the way stops at none
        for (int i = 0; i < 5; i++) {
            screen.findViewById(R.id.undo).performClick();
        }
        assertEquals(-1, Flow.field(draw, "strokeIndex"));
        // Each kept stroke still has width 6 after the undo, redo and replacement steps.
        assertEquals(List.of(6, 6, 6), (List<Integer>) Flow.field(draw, "strokeWidths"));
    }

    @Test
    public void eraseZoomCompareAndInstructionsSwitchTheControls() throws Exception {
        LipAdjustmaentActivity screen = adjust(editorWithSticker());
        View draw = ((ViewGroup) screen.findViewById(R.id.rel)).getChildAt(0);
        Button erase = screen.findViewById(R.id.btn_errase);
        TextView mode = screen.findViewById(R.id.adtext);
        // Erase mode shows the eraser bar, relabels the button to offer adjust, and sets the mode
        // label to erase.
        erase.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.clear_rel).getVisibility());
        assertEquals(screen.getString(R.string.adjust), erase.getText().toString());
        assertEquals(screen.getString(R.string.erase), mode.getText().toString());

        // holding compare hides the eraser bar, letting go brings it back
        View compare = screen.findViewById(R.id.compare);
        Flow.touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.clear_rel).getVisibility());
        Flow.touch(compare, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.clear_rel).getVisibility());

        // Zoom mode hides compare and erase and labels the mode zoom. The false return of
        // Flow.touch shows the drawing view does not take a touch in this mode.
        screen.findViewById(R.id.btn_zoom).performClick();
        assertEquals(View.GONE, compare.getVisibility());
        assertEquals(View.GONE, erase.getVisibility());
        assertEquals(screen.getString(R.string.zoom), mode.getText().toString());
        assertFalse(Flow.touch(draw, MotionEvent.ACTION_DOWN, 100, 50));
        // Pressing zoom again returns to erase mode, the mode that was active before zoom.
        screen.findViewById(R.id.btn_zoom).performClick();
        assertEquals(screen.getString(R.string.erase), mode.getText().toString());
        assertEquals(View.VISIBLE, erase.getVisibility());

        // A second erase press switches back to adjust mode and hides the eraser bar.
        erase.performClick();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.clear_rel).getVisibility());
        assertEquals(screen.getString(R.string.adjust), mode.getText().toString());
        // back in adjust mode, letting go of compare brings the handles back, not the eraser
        Flow.touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
        Flow.touch(compare, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.clear_rel).getVisibility());
        // Releasing compare in adjust mode leaves both handlesHidden and eraseStroke false on the
        // drawing view.
        assertEquals(false, Flow.field(draw, "handlesHidden"));
        assertEquals(false, Flow.field(draw, "eraseStroke"));

        // The instructions dialog runs the animation in rslimage and closes when ok is pressed.
        screen.findViewById(R.id.ins).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((AnimationDrawable) ((ImageView) dialog.findViewById(R.id.rslimage)).getDrawable()).isRunning());
        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isShowing());
    }
}
