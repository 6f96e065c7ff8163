// Replacement for the text module's text sticker view, written for this project.
// Draws one TextInfo in its rotated box; the box is dragged by touch and edited on double tap.
package com.msl.textmodule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class StickerTextView extends View {

    // What this view tells its screen.
    public interface StickerTextListener {
        void onTouchDown(View v);

        void onTouchUp(View v);

        void hideEditControls();

        void onEditText();
    }

    static final String HINT = "Double tap to edit";

    private TextInfo info = new TextInfo();
    private StickerTextListener listener;
    private boolean border;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // font and fitted text layout, rebuilt when their inputs change
    private String typefaceName;
    private Typeface typeface = Typeface.DEFAULT;
    private StaticLayout layout;
    private String layoutText;
    private Typeface layoutTypeface;
    private int layoutWidth, layoutHeight;

    // touch state
    private boolean dragging;
    private float lastX, lastY, downX, downY;
    private long lastDownTime = -1;

    public StickerTextView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setShadowLayer(2, 0, 0, Color.BLACK);
    }

    public void setTextInfo(TextInfo info) {
        this.info = info != null ? info : new TextInfo();
        invalidate();
    }

    // the current values, including where the text was dragged to
    public TextInfo getTextInfo() {
        return info;
    }

    public void setStickerTextListener(StickerTextListener listener) {
        this.listener = listener;
    }

    public void setBorderVisibility(boolean visible) {
        border = visible;
        invalidate();
    }

    public boolean getBorderVisibility() {
        return border;
    }

    public void setTextColor(int color) {
        info.setTextColor(color);
        invalidate();
    }

    // alpha 0-255
    public void setTextOpacity(int alpha) {
        info.setTextAlpha(Math.max(0, Math.min(255, alpha)));
        invalidate();
    }

    // Removes this text from its layer.
    public void deleteText() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.hideEditControls();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = info.getWidth(), h = info.getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        canvas.save();
        canvas.translate(info.getPosX(), info.getPosY());
        canvas.rotate(info.getRotation(), w / 2f, h / 2f);

        if (info.getBgColor() != 0 && info.getBgAlpha() != 0) {
            bgPaint.setColor(info.getBgColor());
            bgPaint.setAlpha(info.getBgAlpha());
            canvas.drawRect(0, 0, w, h, bgPaint);
        }

        String text = info.getText();
        boolean hint = text == null || text.isEmpty();
        StaticLayout l = fitLayout(hint ? HINT : text, w, h);
        // the hint is drawn faded
        int alpha = hint ? info.getTextAlpha() / 2 : info.getTextAlpha();
        textPaint.setColor(info.getTextColor());
        textPaint.setAlpha(alpha);
        if (info.getShadowProg() > 0) {
            int sc = info.getShadowColor();
            int sa = Color.alpha(sc) * alpha / 255;
            textPaint.setShadowLayer(info.getShadowProg(), 0, 0, (sc & 0x00ffffff) | (sa << 24));
        } else {
            textPaint.clearShadowLayer();
        }
        canvas.save();
        canvas.translate((w - l.getWidth()) / 2f, (h - l.getHeight()) / 2f);
        l.draw(canvas);
        canvas.restore();

        if (border) {
            canvas.drawRect(0, 0, w, h, borderPaint);
        }
        canvas.restore();
    }

    // The text wrapped to the box at the largest size that fits it.
    private StaticLayout fitLayout(String text, int w, int h) {
        Typeface tf = typeface();
        if (layout != null && text.equals(layoutText) && tf == layoutTypeface
                && w == layoutWidth && h == layoutHeight) {
            return layout;
        }
        textPaint.setTypeface(tf);
        float pad = Math.min(w, h) * 0.05f;
        int availW = Math.max(1, (int) (w - 2 * pad));
        float availH = h - 2 * pad;
        // binary search on the text size
        float lo = 1, hi = Math.max(1, h);
        StaticLayout best = null;
        for (int n = 0; n < 14; n++) {
            float size = (lo + hi) / 2;
            StaticLayout l = build(text, size, availW);
            if (l.getHeight() <= availH) {
                best = l;
                lo = size;
            } else {
                hi = size;
            }
        }
        if (best == null) {
            best = build(text, lo, availW);
        }
        layout = best;
        layoutText = text;
        layoutTypeface = tf;
        layoutWidth = w;
        layoutHeight = h;
        return layout;
    }

    private StaticLayout build(String text, float size, int width) {
        textPaint.setTextSize(size);
        return StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setIncludePad(false)
                .build();
    }

    // The font named in the TextInfo, from the app's assets; the default font if missing.
    private Typeface typeface() {
        String name = info.getFontName();
        if (name == null ? typefaceName == null : name.equals(typefaceName)) {
            return typeface;
        }
        typefaceName = name;
        typeface = Typeface.DEFAULT;
        if (name != null && !name.isEmpty()) {
            try {
                typeface = Typeface.createFromAsset(getContext().getAssets(), name);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
        }
        return typeface;
    }

    // Whether (x, y) in this view lies inside the turned box.
    private boolean hit(float x, float y) {
        int w = info.getWidth(), h = info.getHeight();
        float cx = info.getPosX() + w / 2f, cy = info.getPosY() + h / 2f;
        // turn the point back by the box's rotation
        double r = Math.toRadians(-info.getRotation());
        float dx = x - cx, dy = y - cy;
        float rx = (float) (dx * Math.cos(r) - dy * Math.sin(r));
        float ry = (float) (dx * Math.sin(r) + dy * Math.cos(r));
        return Math.abs(rx) <= w / 2f && Math.abs(ry) <= h / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!hit(x, y)) {
                    // let the views below have it
                    return false;
                }
                bringToFront();
                if (listener != null) {
                    listener.onTouchDown(this);
                }
                // after the listener, which clears every border
                setBorderVisibility(true);
                dragging = true;
                lastX = downX = x;
                lastY = downY = y;
                long now = event.getEventTime();
                if (lastDownTime >= 0 && now - lastDownTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    lastDownTime = -1;
                    if (listener != null) {
                        listener.onEditText();
                    }
                } else {
                    lastDownTime = now;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                info.setPosX(info.getPosX() + x - lastX);
                info.setPosY(info.getPosY() + y - lastY);
                lastX = x;
                lastY = y;
                // a drag is not the first tap of a double tap
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop) {
                    lastDownTime = -1;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (listener != null) {
                    listener.onTouchUp(this);
                }
                return true;
        }
        return dragging;
    }
}
