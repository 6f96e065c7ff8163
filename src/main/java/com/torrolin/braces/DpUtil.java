package com.torrolin.braces;

import android.content.Context;

public class DpUtil {

    // dp to whole pixels at the screen's density
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
