package com.github.mikephil.charting.data;

/**
 * Small working replacement of MPAndroidChart 2.x's BarEntry, for running the app under
 * Robolectric: one bar.
 */
public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
