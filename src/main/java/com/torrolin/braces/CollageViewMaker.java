/*
 * Hosts a stack of bitmap stickers on a transparent view that the user can drag, scale and rotate
 * with multitouch, and recolor or fade through bound controls. Touches go from onTouchEvent to a
 * MultiTouchController. The controller calls back getDraggableObjectAtPoint to hit-test and
 * select, getPositionAndScale to read the current transform, and setPositionAndScale to apply a
 * new one. onDraw then paints the images in list order, followed by the touch guides. The images
 * and bitmap lists are kept parallel by index, and selectedIndex points into both or is -1.
 */
package com.torrolin.braces;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.util.ArrayList;

import org.metalev.multitouch.controller.MultiTouchController;

public class CollageViewMaker extends View implements MultiTouchController.MultiTouchObjectCanvas<CollageViewMaker.CollageImage>
{
    Context context;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    private Animation zoomin,zoomout;
    RelativeLayout hintLayout;
    LinearLayout bottomLayout;
    Button clearButton,editButton;
    SeekBar hueSeekBar,opacitySeekBar;
    ImageView hintSprite;
    RelativeLayout optionsLayout;
    /**
     * Index of the selected image in both images and bitmap, or -1 when none. The setSelected
     * methods catch the exception images.get throws for -1, so with no selection they do nothing.
     */
    int selectedIndex=-1;
    /**
     * Drawn from first to last, so later entries appear on top; hit-testing walks the list in
     * reverse to match that order.
     */
    public ArrayList<CollageImage> images = new ArrayList<CollageImage>();
    /**
     * Source bitmaps kept at the same indices as images; each add, remove and reorder in this
     * class changes both lists together.
     */
    public ArrayList<Bitmap> bitmap= new ArrayList<Bitmap>();
    private MultiTouchController<CollageImage> transformer = new MultiTouchController<CollageImage>(this);
    private MultiTouchController.PointInfo pointerInfo = new MultiTouchController.PointInfo();
    private boolean showGuides = true;
    // bit 1: rotation allowed, bit 2: separate x/y scaling
    private int touchMode = 1;

    private Paint paint = new Paint();

    public CollageViewMaker(Context context) {
        this(context, null);
    }

    public CollageViewMaker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageViewMaker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        zoomout= AnimationUtils.loadAnimation(context,R.anim.scale_zoom_out);
        zoomin= AnimationUtils.loadAnimation(context,R.anim.scale_zoom_in);
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(5.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        setBackgroundColor(Color.TRANSPARENT);
        this.context=context;
        // Both handles point at the same private preferences file; the editor writes the one-time
        // hint flag that onTouchEvent reads back through prefs.
        prefsEditor=context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit();
        prefs=context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
    }

    /**
     * Removes the selected image and its bitmap at the same index, clears the selection and
     * returns how many images remain; with nothing selected it only redraws. An exception from the
     * removal is reported with a toast instead of propagating.
     */
    public int removeSelected()
    {
        try {
            if (selectedIndex != -1) {
                images.remove(selectedIndex);
                bitmap.remove(selectedIndex);
                selectedIndex = -1;
            }
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Nothing to Delete", Toast.LENGTH_SHORT).show();
        }
        return images.size();
    }
    /**
     * Returns selectedIndex, or -1 when nothing is selected, and requests a redraw either way.
     */
    public int getSelectedIndex()
    {
        int value=-1;
        try
        {
            if (selectedIndex != -1)
            {
                value = selectedIndex;
                CollageImage img=images.get(selectedIndex);
            }
            invalidate();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Sets the stored color again so that its filter replaces a tint from setSelectedTint or a
     * filter removed by clearSelectedColor. A stored color of 0 is treated as none and left alone,
     * and with no selection the lookup throws and the call does nothing.
     */
    public void reapplySelectedColor() {
        try {
            CollageImage img = images.get(selectedIndex);
            if (img.getColor() != 0) {
                img.setColor(img.getColor());
            }
        } catch (Exception e) {
        }
    }

    public int getSize()
    {
        return images.size();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Images are drawn in list order, so the last one ends up on top; guides and overlay are
        // drawn above all of them.
        for (int i = 0, n = images.size(); i < n; i++) {
            CollageImage image = images.get(i);
            image.draw(canvas);
        }
        if (showGuides)
            drawGuides(canvas);

        drawOverlay(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch resets scaleMode, so guides and images set afterwards use
        // GlitterTattoo.pendingScale until setScale(false) is called again.
        scaleMode=true;
        // Returning false leaves the event unconsumed, so while zoom is on, the view neither moves
        // images nor shows the hint.
        if (zoomEnabled) {
            return false;
        }

        if (event.getAction()==MotionEvent.ACTION_UP)
        {
            if(selectedIndex!=-1)
            {
                // An empty "app" preference means the hint has not been shown yet. It is then
                // shown once and the flag is committed, so each later release with a selection
                // hides it instead. The hint image's drawable must be an AnimationDrawable, or the
                // cast throws.
                if (prefs.getString("app","").equals("")) {
                    ((AnimationDrawable) hintSprite.getDrawable()).start();
                    hintLayout.setVisibility(View.VISIBLE);
                    prefsEditor.putString("app","installed");
                    prefsEditor.commit();

                }
                else {
                    ((AnimationDrawable) hintSprite.getDrawable()).stop();
                    hintLayout.setVisibility(View.GONE);
                }
            }
        }
        invalidate();
        // The controller turns the event into callbacks on this view (hit-test, transform,
        // select), and its return value tells the framework whether the touch was consumed.
        return transformer.onTouchEvent(event);
    }

    private void drawGuides(Canvas canvas) {
        // pointerInfo is a copy taken in setPositionAndScale or selectObject, so the guides show
        // the last touch state the controller reported.
        if (pointerInfo.isDown()) {
            float[] x = pointerInfo.getXs();
            float[] y = pointerInfo.getYs();
            float[] s = pointerInfo.getPressures();
            // Only the first two touch points get circles, plus a connecting line when there are
            // exactly two.
            int count = Math.min(pointerInfo.getNumTouchPoints(), 2);

            Log.e("scale is2", "" + GlitterTattoo.pendingScale);
            // Radius is pressure * 80 + 50 dp, truncated to int. A pressure of 0.5 gives 90 dp, or
            // 45 dp in scale mode with pendingScale 2, and the stroke width is divided by
            // pendingScale the same way.
            if (scaleMode) {
                paint.setStrokeWidth(5f / GlitterTattoo.pendingScale);
                for (int i = 0; i < count; i++) {
                    canvas.drawCircle(x[i], y[i], DpUtil.dpToPx(getContext(), (int) ((s[i] * 80 + 50) / GlitterTattoo.pendingScale)), paint);
                }
            } else {
                paint.setStrokeWidth(5f);

                for (int i = 0; i < count; i++) {
                    canvas.drawCircle(x[i], y[i], DpUtil.dpToPx(getContext(), (int) (s[i] * 80 + 50)), paint);
                }
            }

            if (count == 2)
                canvas.drawLine(x[0], y[0], x[1], y[1], paint);
        }
    }

    /**
     * Wraps the bitmap, appends it to both lists and centers it at (x, y) with scale 1 and no
     * rotation. Returns the new count, which is the 1-based position of the added image. If
     * placeImage rejects the point, the frame stays at zero.
     */
    public int addImage(Context c,int x, int y,Bitmap d) {
        CollageImage img=new CollageImage(d);
        images.add(img);
        bitmap.add(d);
        int position = images.size();
        images.get(position-1).setImage(d,x,y);
        images.get(position-1).fresh=true;
        invalidate();
        return position;
    }

    /**
     * Swaps the bitmap of the selected image and re-centers it at (x1, y1) with scale 1 and no
     * rotation, keeping its list position. There is no catch here, so selectedIndex must be a
     * valid index when this is called.
     */
    public int replaceSelectedImage(Context c,Bitmap image,int x1,int y1) {
        images.set(selectedIndex,images.get(selectedIndex));
        bitmap.set(selectedIndex,image);
        images.get(selectedIndex).setImage(image,x1,y1);
        images.get(selectedIndex).fresh=false;
        invalidate();
        return selectedIndex;
    }
    /**
     * Applies a filter built from color to the selected image and remembers the value, which later
     * feeds the hue seek bar when the image is hit again.
     */
    public void setSelectedColor(int color)
    {
        try
        {
            CollageImage img=images.get(selectedIndex);
            img.setColor(color);
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Removes the selected image's filter but keeps its stored color, so reapplySelectedColor can
     * bring that filter back.
     */
    public void clearSelectedColor()
    {
        try
        {
            CollageImage img=images.get(selectedIndex);
            img.clearTint();
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Alpha is applied to the drawable and also stored, so that selecting the image later puts the
     * opacity seek bar back at this value.
     */
    public void setSelectedAlpha(int alpha)
    {
        Log.e("process", ""+alpha);
        try
        {
            CollageImage img=images.get(selectedIndex);
            img.setAlpha(alpha);
        }
        catch (Exception ex)
        {

        }
    }
    /**
     * A SRC_IN filter paints every opaque pixel of the selected image in tint; the stored color is
     * left unchanged.
     */
    public void setSelectedTint(int tint)
    {
        try
        {
            CollageImage img=images.get(selectedIndex);
            img.setTint(tint);
        }
        catch (Exception ex)
        {

        }
    }

    boolean zoomEnabled=false;

    /**
     * While true, this view ignores touch events.
     *
     * @param zoomEnabled
     */
    public void setZoom(boolean zoomEnabled)
    {
        this.zoomEnabled = zoomEnabled;
    }

    boolean scaleMode=true;
    /**
     * While true, image sizes and guides are divided by GlitterTattoo.pendingScale.
     *
     * @param mode
     */
    public  void setScale(boolean mode)
    {
        scaleMode=mode;
    }




    /**
     * Called by the controller on touch down, testing images from the top of the stack down. A hit
     * selects that index, shows the edit controls and loads the image's color and alpha into the
     * seek bars. The image is then returned for dragging unless it is pinned, in which case the
     * loop goes on. Each miss hides the controls and sets selectedIndex to -1, so the selection
     * left afterwards depends on every image tested. The host context must be a GlitterTattoo for
     * the casts, and bindControls must have run first.
     */
    @Override
    public CollageImage getDraggableObjectAtPoint(MultiTouchController.PointInfo pointerInfo) {

        float x = pointerInfo.getX();
        float y = pointerInfo.getY();
        int n = images.size();

        if (n != 0)
        {
            ((GlitterTattoo) context).clearTextBorders();
            // topmost image first
            for (int i = n - 1; i >= 0; i--) {
                CollageImage sprite = images.get(i);

                if (sprite.containsPoint(x, y))
                {
                    selectedIndex=i;
                    Log.e("mImages.size()",""+selectedIndex);
                    scaleMode=true;
                    bottomLayout.setVisibility(View.VISIBLE);
                    optionsLayout.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.VISIBLE);
                    clearButton.startAnimation(zoomout);
                    editButton.startAnimation(zoomout);
                    hueSeekBar.setProgress(sprite.getColor());
                    opacitySeekBar.setProgress(sprite.getAlpha());
                    if (!sprite.pinned)
                        return sprite;

                } else {
                    scaleMode=true;
                    bottomLayout.setVisibility(View.GONE);
                    optionsLayout.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                    clearButton.startAnimation(zoomin);
                    editButton.startAnimation(zoomin);

                    Log.i("point","x="+x+" y="+y);
                    selectedIndex=-1;

                }
            }
        }
        else
        {
            scaleMode=true;
            ((GlitterTattoo) context).clearTextBorders();
            bottomLayout.setVisibility(View.GONE);
            optionsLayout.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            clearButton.startAnimation(zoomin);
            editButton.startAnimation(zoomin);
        }

        return null;
    }

    /**
     * Stores the host's views that hit-testing and touch release show, hide and update; they are
     * used later without null checks.
     */
    public void bindControls(RelativeLayout hint, LinearLayout bottom, Button clear, Button edit, SeekBar hue, SeekBar opacity, ImageView hintImage, RelativeLayout options)
    {
        hintLayout=hint;
        bottomLayout=bottom;
        clearButton=clear;
        editButton=edit;
        hueSeekBar=hue;
        opacitySeekBar=opacity;
        hintSprite=hintImage;
        optionsLayout=options;
    }
    /**
     * Feeds the controller the current transform. With touchMode 1 (bit 2 clear), it reports one
     * uniform scale, the mean of scaleX and scaleY, so 1.2 and 0.8 give 1.0. Bit 1 being set
     * enables rotation.
     */
    @Override
    public void getPositionAndScale(CollageImage img, MultiTouchController.PositionAndScale info) {
        info.set(img.getCenterX(), img.getCenterY(), (touchMode & 2) == 0, (img.getScaleX() + img.getScaleY())/2,
                (touchMode & 2) != 0, img.getScaleX(), img.getScaleY(),
                (touchMode & 1) != 0, img.getRotation());
    }
    /**
     * Pinned images never move. Otherwise the touch state is copied for the guides and the new
     * transform is applied. False means placeImage rejected the transform against its limits, so
     * the controller learns that nothing changed.
     */
    @Override
    public boolean setPositionAndScale(CollageImage img, MultiTouchController.PositionAndScale pos, MultiTouchController.PointInfo pointerInfo) {
        if (!img.pinned) {
            this.pointerInfo.set(pointerInfo);
            boolean v = img.moveImage(pos);
            if (v)
                invalidate();
            return v;
        }
        return false;
    }
    /**
     * A locked image is moved to the end of both lists together with its bitmap, so it is drawn on
     * top and hit-tested first on the next touch; unlocked images keep their place.
     */
    @Override
    public void selectObject(CollageImage img, MultiTouchController.PointInfo pointerInfo) {
        this.pointerInfo.set(pointerInfo);
        if(img!=null) {
            if (img.locked) {
                int index = images.indexOf(img);
                Bitmap ob = bitmap.get(index);
                images.remove(img);
                bitmap.remove(index);

                images.add(img);
                bitmap.add(ob);
            }
        }
        invalidate();
    }

    private void drawOverlay(Canvas canvas) {
    }

    class CollageImage {

        public boolean locked = false, pinned = false;//locked used for z-ordering only pinned prevents any modification

        private float frameLeft, frameRight, frameTop, frameBottom;
        private float centerX, centerY, scaleX, scaleY, rotation;
        private Drawable drawable;
        private int width, height;
        /**
         * Placement limits checked by placeImage, in the same pixel units as the frame and
         * computed per image from the outer view's context.
         */
        private int maxWidth = 1440, maxHeight = (1280-DpUtil.dpToPx(context,120))*2;
        private int color;
        private int alpha=255;
        /**
         * True for images added through addImage, false after replaceSelectedImage.
         */
        public boolean fresh;

        /**
         * The bitmap argument is not used here; setImage must run before draw, which needs
         * drawable.
         */
        public CollageImage(Bitmap image) {

        }

        /**
         * In scale mode the intrinsic size is divided by GlitterTattoo.pendingScale, so a
         * 600-pixel-wide bitmap with pendingScale 2 gets width 300. The transform is then reset to
         * scale 1 and no rotation, centered at (x, y).
         */
        public void setImage(Bitmap image,float x,float y) {

            drawable = new BitmapDrawable(getResources(), image);
            if(scaleMode) {
                width = (int) (drawable.getIntrinsicWidth()/GlitterTattoo.pendingScale);
                height = (int) (drawable.getIntrinsicHeight()/GlitterTattoo.pendingScale);
            }
            else
            {
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
            }
            placeImage(x, y, 1f, 1f, 0f);

            Log.i("image", "hello");
        }

        public void setTint(int tint)
        {
            try
            {
                drawable.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
            }
            catch (Exception ex){}
        }

        public void setAlpha(int alpha)
        {
            try
            {
                drawable.setAlpha(alpha);
                this.alpha=alpha;
            }
            catch (Exception ex){}
        }

        public float getCenterY() {
            return centerY;
        }

        public float getFrameRight() {
            return frameRight;
        }

        public float getBottom() {
            return frameBottom;
        }

        public float getFrameLeft() {
            return frameLeft;
        }

        public float getFrameTop() {
            return frameTop;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public int getColor() {
            return color;
        }

        public int getAlpha() {
            return alpha;
        }

        public float getRotation() {
            return rotation;
        }

        public float getCenterX() {
            return centerX;
        }

        /**
         * Takes separate x and y scales only when bit 2 of touchMode is set; otherwise both axes
         * get the controller's uniform scale.
         */
        public boolean moveImage(MultiTouchController.PositionAndScale pos) {
            return placeImage(pos.getXOff(), pos.getYOff(), (touchMode & 2) != 0 ? pos.getScaleX() : pos.getScale(), (touchMode & 2) != 0 ? pos.getScaleY() : pos.getScale(), pos.getAngle());
        }

        /**
         * Computes the frame around the center and returns false, keeping the old state, when
         * fewer than 100 pixels of the frame would stay inside 0..maxWidth or 0..maxHeight.
         * width/2 is integer division, so a 301-pixel width at scale 2 gives a half-width of 300.
         * With maxWidth 1440, a center x of 1400 and a half-width of 50 give frameLeft 1350 >
         * 1340, which is rejected.
         */
        private boolean placeImage(float centerX, float centerY, float scaleX, float scaleY, float rotation) {
            float halfWidth = width/2 * scaleX, halfHeight = height/2 * scaleY;
            float frameLeft = centerX - halfWidth,
                    frameTop = centerY - halfHeight,
                    frameRight = centerX + halfWidth,
                    frameBottom = centerY + halfHeight;

            boolean offscreen = frameLeft > maxWidth - 100 ||
                    frameRight < 100 ||
                    frameTop > maxHeight - 100 ||
                    frameBottom < 100;

            if (offscreen)
                return false;

            this.centerX = centerX;
            this.centerY = centerY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.rotation = rotation;
            this.frameLeft = frameLeft;
            this.frameTop = frameTop;
            this.frameRight = frameRight;
            this.frameBottom = frameBottom;

            return true;
        }


        /**
         * Tests the unrotated frame, so rotation does not change the area that picks the image.
         */
        public boolean containsPoint(float x, float y) {
            return x >= frameLeft && x <= frameRight && y >= frameTop && y <= frameBottom;
        }

        /**
         * rotation is in radians and is converted to degrees. Turning about the frame midpoint,
         * which equals the center, spins the image in place. save and restore keep the rotation
         * from affecting the next image drawn.
         */
        public void draw(Canvas canvas) {
            canvas.save();

            float midX = (frameRight + frameLeft)/2f, midY = (frameBottom + frameTop)/2f;
            drawable.setBounds((int) frameLeft, (int) frameTop, (int) frameRight, (int) frameBottom);
            canvas.translate(midX, midY);
            canvas.rotate(180*rotation/(float) Math.PI);
            canvas.translate(-midX, -midY);

            drawable.draw(canvas);

            canvas.restore();
        }
        /**
         * Replaces any filter with the one ColorFilterFactory builds for color; the stored color
         * changes only if that call succeeds.
         */
        public void setColor(int color) {
            try
            {
                drawable.setColorFilter(ColorFilterFactory.create(color));
                this.color=color;
            }
            catch (Exception ex){}
        }
        public void clearTint()
        {
            try {
                drawable.clearColorFilter();
            } catch (Exception ex) {

            }
        }
    }
}
