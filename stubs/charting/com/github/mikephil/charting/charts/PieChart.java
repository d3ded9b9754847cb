// Stand-in for the PieChart view of the MPAndroidChart chart library (v3.0.0-beta1 API), which no
// registry here serves. It draws one slice per entry in proportion to its value, in the data set's
// colours, the values as formatted (with outside-slice lines), the hole, a legend with each
// entry's colour and label on the right and the description at the bottom; nothing without data.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;
import java.util.Locale;

public class PieChart extends View {
    private PieData mData;
    private Legend mLegend = new Legend();
    private String mDescription;
    private boolean mUsePercentValues;
    private boolean mDrawEntryLabels = true;
    private float[] mExtraOffsets = new float[4];
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mTransparentCircleRadius = 55f;
    private float mHoleRadius = 50f;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    /** Share of the full turn the slices fill, below 1 while animateY runs. */
    private float mPhase = 1f;

    private float mTouchStartAngle;
    private float mTouchStartRotation;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    public PieData getData() {
        return mData;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /** Values are shown as percent of the total. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    /** Entry labels drawn on the chart, above the values. */
    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    /** In dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets = new float[] { left, top, right, bottom };
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    /** In percent of the radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    /** In percent of the radius. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    /** The stand-in draws no centre text. */
    public void setDrawCenterText(boolean enabled) {
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    /** Whether a finger can turn the pie. */
    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /** Lets the slices grow round to their full sweep over durationMillis. */
    public void animateY(int durationMillis, final Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(t -> Easing.ease(easing, t));
        animator.addUpdateListener(animation -> {
            mPhase = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mRotationEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchStartAngle = angle;
            mTouchStartRotation = mRotationAngle;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mRotationAngle = mTouchStartRotation + angle - mTouchStartAngle;
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSet() == null || mData.getDataSet().getEntries().isEmpty()) {
            return;
        }
        PieDataSet set = mData.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = 0;
        for (PieEntry entry : entries) {
            total += entry.getValue();
        }
        if (total <= 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + mExtraOffsets[0] * density;
        float top = getPaddingTop() + mExtraOffsets[1] * density;
        float right = getWidth() - getPaddingRight() - mExtraOffsets[2] * density;
        float bottom = getHeight() - getPaddingBottom() - mExtraOffsets[3] * density;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(12 * density);
        if (mDescription != null && mDescription.length() > 0) {
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, right, bottom - mPaint.descent(), mPaint);
            bottom -= mPaint.getFontSpacing();
        }
        if (mLegend.isEnabled()) {
            right -= drawLegend(canvas, set, right, (top + bottom) / 2, density);
        }

        // Texts: the value, with the entry label above it when labels are drawn.
        String[] values = new String[entries.size()];
        float textWidth = 0;
        mPaint.setTextSize(mData.getValueTextSize() * density);
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float value = mUsePercentValues ? entry.getValue() / total * 100f : entry.getValue();
            values[i] = mData.getValueFormatter() != null ? mData.getValueFormatter().getFormattedValue(value)
                    : String.format(Locale.US, "%.1f", value);
            textWidth = Math.max(textWidth, mPaint.measureText(values[i]));
            if (mDrawEntryLabels && entry.getLabel() != null) {
                textWidth = Math.max(textWidth, mPaint.measureText(entry.getLabel()));
            }
        }
        float lineHeight = mPaint.getFontSpacing();
        float textHeight = mDrawEntryLabels ? 2 * lineHeight : lineHeight;

        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        float halfWidth = (right - left) / 2;
        float halfHeight = (bottom - top) / 2;
        boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float radius = outside
                ? Math.min((halfWidth - textWidth) / (1 + set.getValueLinePart1Length() + set.getValueLinePart2Length()),
                        (halfHeight - textHeight) / (1 + set.getValueLinePart1Length()))
                : Math.min(halfWidth, halfHeight);
        if (radius <= 0) {
            return;
        }
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float gap = entries.size() > 1 ? (float) Math.toDegrees(set.getSliceSpace() * density / radius) : 0;
        float angle = mRotationAngle;
        float[] middles = new float[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getValue() / total * 360f * mPhase;
            middles[i] = angle + sweep / 2;
            if (sweep > gap) {
                mPaint.setColor(set.getColor(i));
                canvas.drawArc(mRect, angle + gap / 2, sweep - gap, true, mPaint);
            }
            angle += sweep;
        }

        if (mDrawHole) {
            mPaint.setColor(mTransparentCircleColor);
            mPaint.setAlpha(mTransparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * mTransparentCircleRadius / 100f, mPaint);
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, radius * mHoleRadius / 100f, mPaint);
        }

        mPaint.setColor(mData.getValueTextColor());
        mPaint.setStrokeWidth(density);
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getValue() <= 0) {
                continue;
            }
            double rad = Math.toRadians(middles[i]);
            float dx = (float) Math.cos(rad);
            float dy = (float) Math.sin(rad);
            float x;
            float y;
            if (outside) {
                float startRadius = radius * set.getValueLinePart1OffsetPercentage() / 100f;
                float bendRadius = radius * (1 + set.getValueLinePart1Length());
                float bendX = cx + dx * bendRadius;
                float bendY = cy + dy * bendRadius;
                x = bendX + Math.signum(dx == 0 ? 1 : dx) * radius * set.getValueLinePart2Length();
                y = bendY;
                canvas.drawLine(cx + dx * startRadius, cy + dy * startRadius, bendX, bendY, mPaint);
                canvas.drawLine(bendX, bendY, x, y, mPaint);
                mPaint.setTextAlign(dx >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            } else {
                float textRadius = mDrawHole ? radius * (1 + mHoleRadius / 100f) / 2 : radius * 0.6f;
                x = cx + dx * textRadius;
                y = cy + dy * textRadius;
                mPaint.setTextAlign(Paint.Align.CENTER);
            }
            float baseline = y - (mPaint.ascent() + mPaint.descent()) / 2;
            if (mDrawEntryLabels && entries.get(i).getLabel() != null) {
                canvas.drawText(entries.get(i).getLabel(), x, baseline - lineHeight / 2, mPaint);
                baseline += lineHeight / 2;
            }
            canvas.drawText(values[i], x, baseline, mPaint);
        }
    }

    /**
     * Draws one line per entry, its colour's form then its label, stacked and centred on centerY
     * at the right edge; returns the width taken.
     */
    private float drawLegend(Canvas canvas, PieDataSet set, float right, float centerY, float density) {
        List<PieEntry> entries = set.getEntries();
        float formSize = mLegend.getFormSize() * density;
        float formToText = mLegend.getFormToTextSpace() * density;
        mPaint.setTextSize(12 * density);
        mPaint.setTextAlign(Paint.Align.LEFT);
        float textWidth = 0;
        for (PieEntry entry : entries) {
            textWidth = Math.max(textWidth, mPaint.measureText(entry.getLabel() == null ? "" : entry.getLabel()));
        }
        float lineHeight = Math.max(mPaint.getFontSpacing(), formSize) * 1.2f;
        float x = right - textWidth - formToText - formSize;
        float y = centerY - lineHeight * entries.size() / 2 + lineHeight / 2;
        for (int i = 0; i < entries.size(); i++) {
            mPaint.setColor(set.getColor(i));
            if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + formSize / 2, y, formSize / 2, mPaint);
            } else {
                canvas.drawRect(x, y - formSize / 2, x + formSize, y + formSize / 2, mPaint);
            }
            mPaint.setColor(Color.DKGRAY);
            String label = entries.get(i).getLabel() == null ? "" : entries.get(i).getLabel();
            canvas.drawText(label, x + formSize + formToText, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
            y += lineHeight;
        }
        return textWidth + formToText + formSize + mLegend.getXEntrySpace() * density;
    }
}
