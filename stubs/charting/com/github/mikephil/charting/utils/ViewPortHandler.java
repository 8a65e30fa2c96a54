package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Small working replacement of MPAndroidChart 2.x's ViewPortHandler, for running the app under
 * Robolectric: the area of the chart the bars are drawn in.
 */
public class ViewPortHandler {

    private final RectF mContentRect = new RectF();

    public RectF getContentRect() {
        return mContentRect;
    }
}
