package com.github.mikephil.charting.components;

/**
 * Small working replacement of MPAndroidChart 2.x's XAxis, for running the app under
 * Robolectric: where the x labels are drawn (at the top unless set otherwise).
 */
public class XAxis {

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public enum XAxisPosition {
        TOP, BOTTOM
    }
}
