// Replacement for the crop view library, written for this project.
// Shows a bitmap fitted to the view with a crop rectangle that can be moved and resized by touch.
package com.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    private Bitmap bitmap;
    // crop rectangle, in bitmap pixels
    private final RectF crop = new RectF();
    // rectangle and touch point when the current drag started, in bitmap pixels
    private final RectF startCrop = new RectF();
    private float startX, startY;
    // what the current drag does
    private boolean moving, dragLeft, dragTop, dragRight, dragBottom;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF dst = new RectF();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(2));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            // start with a centred inset of 10% on each side
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            crop.set(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f);
        } else {
            crop.setEmpty();
        }
        invalidate();
    }

    // The chosen region of the bitmap, in bitmap pixels; null without a bitmap.
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        int x = clamp(Math.round(crop.left), 0, bw - 1);
        int y = clamp(Math.round(crop.top), 0, bh - 1);
        int w = clamp(Math.round(crop.right) - x, 1, bw - x);
        int h = clamp(Math.round(crop.bottom) - y, 1, bh - y);
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    // Bitmap-to-view scale that fits the whole bitmap in the view; 0 before layout.
    private float scale() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return 0;
        }
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    private float offsetX(float scale) {
        return (getWidth() - bitmap.getWidth() * scale) / 2f;
    }

    private float offsetY(float scale) {
        return (getHeight() - bitmap.getHeight() * scale) / 2f;
    }

    // Smallest side of the rectangle, in bitmap pixels (never above the starting rectangle).
    private float minSize() {
        return Math.min(dp(32), Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float s = scale();
        if (s == 0) {
            return;
        }
        float ox = offsetX(s), oy = offsetY(s);
        dst.set(ox, oy, ox + bitmap.getWidth() * s, oy + bitmap.getHeight() * s);
        canvas.drawBitmap(bitmap, null, dst, bitmapPaint);

        float l = ox + crop.left * s, t = oy + crop.top * s;
        float r = ox + crop.right * s, b = oy + crop.bottom * s;
        // darken the picture outside the rectangle
        canvas.drawRect(dst.left, dst.top, dst.right, t, shadePaint);
        canvas.drawRect(dst.left, b, dst.right, dst.bottom, shadePaint);
        canvas.drawRect(dst.left, t, l, b, shadePaint);
        canvas.drawRect(r, t, dst.right, b, shadePaint);
        canvas.drawRect(l, t, r, b, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float s = scale();
        if (s == 0) {
            return false;
        }
        // touch point in bitmap pixels
        float x = (event.getX() - offsetX(s)) / s;
        float y = (event.getY() - offsetY(s)) / s;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return startDrag(x, y, dp(24) / s);
            case MotionEvent.ACTION_MOVE:
                if (!moving && !dragLeft && !dragTop && !dragRight && !dragBottom) {
                    return false;
                }
                drag(x - startX, y - startY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moving = dragLeft = dragTop = dragRight = dragBottom = false;
                return true;
        }
        return true;
    }

    // Picks what a drag starting at (x, y) changes; touch is the grab distance in bitmap pixels.
    private boolean startDrag(float x, float y, float touch) {
        boolean nearX = x > crop.left - touch && x < crop.right + touch;
        boolean nearY = y > crop.top - touch && y < crop.bottom + touch;
        dragLeft = nearY && Math.abs(x - crop.left) < touch;
        dragRight = nearY && !dragLeft && Math.abs(x - crop.right) < touch;
        dragTop = nearX && Math.abs(y - crop.top) < touch;
        dragBottom = nearX && !dragTop && Math.abs(y - crop.bottom) < touch;
        moving = !dragLeft && !dragRight && !dragTop && !dragBottom && crop.contains(x, y);
        if (!moving && !dragLeft && !dragRight && !dragTop && !dragBottom) {
            return false;
        }
        startCrop.set(crop);
        startX = x;
        startY = y;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    // Applies a finger offset (bitmap pixels) from the drag start, keeping the rectangle valid.
    private void drag(float dx, float dy) {
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        if (moving) {
            float w = startCrop.width(), h = startCrop.height();
            float l = clamp(startCrop.left + dx, 0, bw - w);
            float t = clamp(startCrop.top + dy, 0, bh - h);
            crop.set(l, t, l + w, t + h);
            return;
        }
        float min = minSize();
        if (dragLeft) {
            crop.left = clamp(startCrop.left + dx, 0, crop.right - min);
        }
        if (dragRight) {
            crop.right = clamp(startCrop.right + dx, crop.left + min, bw);
        }
        if (dragTop) {
            crop.top = clamp(startCrop.top + dy, 0, crop.bottom - min);
        }
        if (dragBottom) {
            crop.bottom = clamp(startCrop.bottom + dy, crop.top + min, bh);
        }
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
