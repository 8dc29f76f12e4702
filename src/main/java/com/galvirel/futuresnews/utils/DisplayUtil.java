package com.galvirel.futuresnews.utils;

import android.content.Context;
import android.graphics.Color;

/**
 * Unit conversions for layout sizes, and colour parsing for the chart data.
 */
public class DisplayUtil {

    /**
     * dip to pixels, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * sp to pixels, rounded to the nearest pixel.
     */
    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Parses a chart colour attribute such as "#FF6600". A graph without a colour attribute
     * gives "", which is drawn black like the chart axes.
     */
    public static int stringToColor(String colorString) {
        if (colorString.length() == 0) {
            return Color.BLACK;
        }
        return Color.parseColor(colorString);
    }
}
