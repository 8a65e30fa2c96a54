/*
 * Draws the chart from setData on each onDraw: every entry of every data set becomes a bar in the
 * slot of its x index, its height scaled so the largest value reaches the top of the area left
 * below room for value text, then values, x labels and the description are drawn. animateY raises
 * mPhaseY from 0 to 1, redrawing at each step.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Small working replacement of MPAndroidChart 2.x's BarChart, for running the app under
 * Robolectric: draws its data's bars, one slot per x label, scaled to the largest value, with the
 * values above the bars, the x labels and the description. getData() gives a test the bars.
 */
public class BarChart extends ViewGroup {

    /** Share of a slot left empty beside its bar. */
    private static final float BAR_SPACE = 0.15f;

    private final XAxis mXAxis = new XAxis();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private BarData mData;
    private String mDescription = "Description";
    private float mPhaseY = 1f;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTextPaint.setColor(Color.BLACK);
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    /** An empty description draws none. */
    public void setDescription(String description) {
        mDescription = description;
        invalidate();
    }

    /** Lets the bars grow from zero to their height over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this stub draws nothing, where the library's chart draws its no-data text.
        if (mData == null) {
            return;
        }
        float textSize = 10 * mDensity;
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        boolean labelsAtTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float labelSpace = textSize * 1.5f;
        RectF content = mViewPortHandler.getContentRect();
        content.set(0, labelsAtTop ? labelSpace : 0, getWidth(), getHeight() - (labelsAtTop ? 0 : labelSpace));

        List<String> xVals = mData.getXVals();
        float slot = content.width() / Math.max(xVals.size(), 1);
        float max = 0;
        for (BarDataSet set : mData.getDataSets()) {
            for (BarEntry entry : set.getYVals()) {
                max = Math.max(max, entry.getVal());
            }
        }
        // room above the highest bar for its value
        float barArea = content.height() - textSize * 1.5f;

        for (int i = 0; i < mData.getDataSets().size(); i++) {
            BarDataSet set = mData.getDataSets().get(i);
            mBarPaint.setColor(set.getColor());
            for (BarEntry entry : set.getYVals()) {
                float left = content.left + entry.getXIndex() * slot + slot * BAR_SPACE / 2;
                float height = max > 0 ? entry.getVal() / max * barArea * mPhaseY : 0;
                float top = content.bottom - height;
                canvas.drawRect(left, top, left + slot * (1 - BAR_SPACE), content.bottom, mBarPaint);
                if (set.isDrawValuesEnabled()) {
                    String text = set.getValueFormatter() != null
                            ? set.getValueFormatter().getFormattedValue(entry.getVal(), entry, i, mViewPortHandler)
                            : String.valueOf(entry.getVal());
                    mTextPaint.setTextSize(set.getValueTextSize() * mDensity);
                    canvas.drawText(text, left + slot * (1 - BAR_SPACE) / 2, top - 4 * mDensity, mTextPaint);
                    mTextPaint.setTextSize(textSize);
                }
            }
        }

        float labelY = labelsAtTop ? textSize : getHeight() - textSize * 0.25f;
        for (int i = 0; i < xVals.size(); i++) {
            canvas.drawText(xVals.get(i), content.left + i * slot + slot / 2, labelY, mTextPaint);
        }
        if (mDescription != null && mDescription.length() > 0) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - 4 * mDensity, content.bottom - 4 * mDensity, mTextPaint);
        }
    }
}
