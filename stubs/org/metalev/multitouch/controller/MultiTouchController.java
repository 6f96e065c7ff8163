// Stand-in for the MultiTouchController library, which no registry here serves: this project's replacement.
// One finger drags the grabbed object; two fingers move, scale and rotate it.
package org.metalev.multitouch.controller;

import android.view.MotionEvent;

public class MultiTouchController<T> {

    // The view that owns the objects.
    public interface MultiTouchObjectCanvas<T> {
        // object under the touch, or null
        T getDraggableObjectAtPoint(PointInfo point);

        // fill pos with the object's current position and scale
        void getPositionAndScale(T obj, PositionAndScale pos);

        // apply a new position and scale; false if refused
        boolean setPositionAndScale(T obj, PositionAndScale pos, PointInfo point);

        // the object now selected, null on release
        void selectObject(T obj, PointInfo point);
    }

    // The touch points of one event.
    public static class PointInfo {
        static final int MAX = 10;
        int count;
        float[] xs = new float[MAX];
        float[] ys = new float[MAX];
        float[] pressures = new float[MAX];
        boolean down;

        public PointInfo() {
        }

        public void set(PointInfo other) {
            count = other.count;
            down = other.down;
            System.arraycopy(other.xs, 0, xs, 0, MAX);
            System.arraycopy(other.ys, 0, ys, 0, MAX);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX);
        }

        public int getNumTouchPoints() {
            return count;
        }

        public float getX() {
            return xs[0];
        }

        public float getY() {
            return ys[0];
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public boolean isDown() {
            return down;
        }

        // Reads the event's points, leaving out the pointer at index skip (-1 keeps all).
        void set(MotionEvent event, int skip, boolean down) {
            count = 0;
            for (int p = 0; p < event.getPointerCount() && count < MAX; p++) {
                if (p == skip) {
                    continue;
                }
                xs[count] = event.getX(p);
                ys[count] = event.getY(p);
                pressures[count] = event.getPressure(p);
                count++;
            }
            this.down = down;
        }
    }

    // Position (centre), scale and angle of an object.
    public static class PositionAndScale {
        float xOff, yOff, scale = 1f, scaleX = 1f, scaleY = 1f, angle;
        boolean updateScale, updateScaleXY, updateAngle;

        public PositionAndScale() {
        }

        public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
                      float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            // a zero scale could never grow again
            this.scale = scale == 0 ? 1f : scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX == 0 ? 1f : scaleX;
            this.scaleY = scaleY == 0 ? 1f : scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        // angle in radians
        public float getAngle() {
            return angle;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        // centre x
        public float getXOff() {
            return xOff;
        }

        // centre y
        public float getYOff() {
            return yOff;
        }
    }

    // finger distances below this (px) are not used for scale or angle
    private static final float MIN_DIST = 10f;

    private final MultiTouchObjectCanvas<T> canvas;
    private final PointInfo point = new PointInfo();
    private T obj;
    // object position and finger layout when the gesture was last anchored
    private final PositionAndScale start = new PositionAndScale();
    private int anchorCount;
    private float midX, midY, dist, spanX, spanY, angle;

    public MultiTouchController(MultiTouchObjectCanvas<T> canvas) {
        this.canvas = canvas;
    }

    // Feed every touch event here; true while an object is being handled.
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                point.set(event, -1, true);
                obj = canvas.getDraggableObjectAtPoint(point);
                if (obj == null) {
                    return false;
                }
                canvas.selectObject(obj, point);
                anchor();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                point.set(event, -1, true);
                if (obj != null) {
                    anchor();
                }
                return obj != null;
            case MotionEvent.ACTION_POINTER_UP:
                // re-anchor to the fingers that stay
                point.set(event, event.getActionIndex(), true);
                if (obj != null) {
                    anchor();
                }
                return obj != null;
            case MotionEvent.ACTION_MOVE:
                point.set(event, -1, true);
                if (obj == null) {
                    return false;
                }
                if (Math.min(point.count, 2) != anchorCount) {
                    anchor();
                }
                move();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                point.set(event, -1, false);
                boolean handled = obj != null;
                obj = null;
                canvas.selectObject(null, point);
                return handled;
        }
        return obj != null;
    }

    // Remembers the object's position and the current fingers as the start of a movement.
    private void anchor() {
        canvas.getPositionAndScale(obj, start);
        anchorCount = Math.min(point.count, 2);
        midX = midX();
        midY = midY();
        dist = dist();
        spanX = spanX();
        spanY = spanY();
        angle = angle();
    }

    // Builds the new position from the fingers and offers it to the canvas.
    private void move() {
        PositionAndScale pos = new PositionAndScale();
        float scale = start.scale, scaleX = start.scaleX, scaleY = start.scaleY, rot = start.angle;
        if (anchorCount == 2) {
            float d = dist();
            if (start.updateScale) {
                scale = start.scale * Math.max(d, MIN_DIST) / Math.max(dist, MIN_DIST);
            }
            if (start.updateScaleXY) {
                scaleX = start.scaleX * Math.max(spanX(), MIN_DIST) / Math.max(spanX, MIN_DIST);
                scaleY = start.scaleY * Math.max(spanY(), MIN_DIST) / Math.max(spanY, MIN_DIST);
            }
            if (start.updateAngle && d >= MIN_DIST && dist >= MIN_DIST) {
                rot = start.angle + (angle() - angle);
            }
        }
        pos.set(start.xOff + midX() - midX, start.yOff + midY() - midY,
                start.updateScale, scale, start.updateScaleXY, scaleX, scaleY,
                start.updateAngle, rot);
        // a refused move leaves the anchor as it was
        canvas.setPositionAndScale(obj, pos, point);
    }

    private float midX() {
        return anchorCount == 2 ? (point.xs[0] + point.xs[1]) / 2f : point.xs[0];
    }

    private float midY() {
        return anchorCount == 2 ? (point.ys[0] + point.ys[1]) / 2f : point.ys[0];
    }

    private float spanX() {
        return anchorCount == 2 ? Math.abs(point.xs[1] - point.xs[0]) : 0;
    }

    private float spanY() {
        return anchorCount == 2 ? Math.abs(point.ys[1] - point.ys[0]) : 0;
    }

    private float dist() {
        return anchorCount == 2 ? (float) Math.hypot(point.xs[1] - point.xs[0], point.ys[1] - point.ys[0]) : 0;
    }

    private float angle() {
        return anchorCount == 2 ? (float) Math.atan2(point.ys[1] - point.ys[0], point.xs[1] - point.xs[0]) : 0;
    }
}
