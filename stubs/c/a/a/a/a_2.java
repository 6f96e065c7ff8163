// Replacement for the multitouch controller library (its obfuscated names kept), written for this project.
// One finger drags the grabbed object; two fingers move, scale and rotate it.
package c.a.a.a;

import android.view.MotionEvent;

public class a_2<T> {

    // The view that owns the objects.
    public interface a_3<T> {
        // object under the touch, or null
        T a(b_2 point);

        // fill pos with the object's current position and scale
        void a(T obj, c_2 pos);

        // apply a new position and scale; false if refused
        boolean a(T obj, c_2 pos, b_2 point);

        // the object now selected, null on release
        void a(T obj, b_2 point);
    }

    // The touch points of one event.
    public static class b_2 {
        static final int MAX = 10;
        int count;
        float[] xs = new float[MAX];
        float[] ys = new float[MAX];
        float[] pressures = new float[MAX];
        boolean down;

        public b_2() {
        }

        // copies other into this
        public void a(b_2 other) {
            count = other.count;
            down = other.down;
            System.arraycopy(other.xs, 0, xs, 0, MAX);
            System.arraycopy(other.ys, 0, ys, 0, MAX);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX);
        }

        // number of points
        public int g() {
            return count;
        }

        // x of the first point
        public float i() {
            return xs[0];
        }

        // y of the first point
        public float k() {
            return ys[0];
        }

        public float[] j() {
            return xs;
        }

        public float[] l() {
            return ys;
        }

        public float[] h() {
            return pressures;
        }

        // whether a finger is down
        public boolean m() {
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
    public static class c_2 {
        float xOff, yOff, scale = 1f, scaleX = 1f, scaleY = 1f, angle;
        boolean updateScale, updateScaleXY, updateAngle;

        public c_2() {
        }

        public void a(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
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
        public float a() {
            return angle;
        }

        public float b() {
            return scale;
        }

        public float c() {
            return scaleX;
        }

        public float d() {
            return scaleY;
        }

        // centre x
        public float e() {
            return xOff;
        }

        // centre y
        public float f() {
            return yOff;
        }
    }

    // finger distances below this (px) are not used for scale or angle
    private static final float MIN_DIST = 10f;

    private final a_3<T> canvas;
    private final b_2 point = new b_2();
    private T obj;
    // object position and finger layout when the gesture was last anchored
    private final c_2 start = new c_2();
    private int anchorCount;
    private float midX, midY, dist, spanX, spanY, angle;

    public a_2(a_3<T> canvas) {
        this.canvas = canvas;
    }

    // Feed every touch event here; true while an object is being handled.
    public boolean a(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                point.set(event, -1, true);
                obj = canvas.a(point);
                if (obj == null) {
                    return false;
                }
                canvas.a(obj, point);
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
                canvas.a(null, point);
                return handled;
        }
        return obj != null;
    }

    // Remembers the object's position and the current fingers as the start of a movement.
    private void anchor() {
        canvas.a(obj, start);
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
        c_2 pos = new c_2();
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
        pos.a(start.xOff + midX() - midX, start.yOff + midY() - midY,
                start.updateScale, scale, start.updateScaleXY, scaleX, scaleY,
                start.updateAngle, rot);
        // a refused move leaves the anchor as it was
        canvas.a(obj, pos, point);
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
