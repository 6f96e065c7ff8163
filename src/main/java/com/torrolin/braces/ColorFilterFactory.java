package com.torrolin.braces;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds the filter for the colour bar, whose progress is a hue in degrees.
 */
public class ColorFilterFactory {

    /**
     * Recolours to the given hue: each pixel keeps its alpha and becomes that hue, at full
     * strength from mid grey up and darker below it.
     */
    public static ColorFilter create(int hue) {
        int color = Color.HSVToColor(new float[]{hue % 360, 1f, 1f});
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrix tint = new ColorMatrix();
        tint.setScale(2f * Color.red(color) / 255f, 2f * Color.green(color) / 255f,
                2f * Color.blue(color) / 255f, 1f);
        matrix.postConcat(tint);
        return new ColorMatrixColorFilter(matrix);
    }
}
