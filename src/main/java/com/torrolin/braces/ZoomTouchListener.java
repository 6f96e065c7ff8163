package com.torrolin.braces;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pinch-zooms the view it is set on about the fingers, and pans it with one finger.
 */
public class ZoomTouchListener implements View.OnTouchListener {
    private float lastX, lastY;
    private float startDistance, startScale;
    private boolean pinching = false;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // The pivot moves to the fingers' midpoint; the translation makes up for the
                    // move so the view does not jump.
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    float scale = view.getScaleX();
                    view.setTranslationX(view.getTranslationX() + (view.getPivotX() - midX) * (1 - scale));
                    view.setTranslationY(view.getTranslationY() + (view.getPivotY() - midY) * (1 - scale));
                    view.setPivotX(midX);
                    view.setPivotY(midY);
                    startDistance = distance(event);
                    startScale = scale;
                    pinching = startDistance > 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    float scale = startScale * distance(event) / startDistance;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                } else if (!pinching) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Panning goes on from the finger that stays down.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getRawX(stay);
                lastY = event.getRawY(stay);
                pinching = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pinching = false;
                break;
        }
        return true;
    }

    // Measured on the screen, since the view's own coordinates shrink as it grows.
    private static float distance(MotionEvent event) {
        float dx = event.getRawX(0) - event.getRawX(1);
        float dy = event.getRawY(0) - event.getRawY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
