// Stand-in for the in-house ads library's MoreAppAd view: this project's replacement,
// shows its header and no apps.
package com.inhouse.adslibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MoreAppAd extends LinearLayout {

    // The header of the view created last; callers style it right after inflation.
    public static TextView headerText;

    public MoreAppAd(Context context) {
        this(context, null);
    }

    public MoreAppAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerText = new TextView(context);
        headerText.setText("More apps");
        addView(headerText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // No apps are listed.
    public void loadApps(String packageName, String devName) {
    }

    public void loadDeveloperApps(String devName) {
    }

    public static void settextcolor(int color) {
        if (headerText != null) {
            headerText.setTextColor(color);
        }
    }

    public static void setItemTypeface(Typeface typeface, int style) {
        if (headerText != null) {
            headerText.setTypeface(typeface, style);
        }
    }
}
