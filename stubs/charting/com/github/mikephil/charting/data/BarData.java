package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

/**
 * Small working replacement of MPAndroidChart 2.x's BarData, for running the app under
 * Robolectric: the x labels and the data set drawn against them (entries name their label by x
 * index).
 */
public class BarData {

    private final List<String> mXVals;
    private final List<BarDataSet> mDataSets;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        mXVals = xVals;
        mDataSets = Collections.singletonList(dataSet);
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<BarDataSet> getDataSets() {
        return mDataSets;
    }
}
