package com.github.mikephil.charting.data;

/**
 * Small working replacement of MPAndroidChart 2.x's Entry, for running the app under
 * Robolectric: a value at an x index (the index of its x label).
 */
public class Entry {

    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
