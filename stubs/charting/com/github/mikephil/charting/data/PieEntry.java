// Stand-in for the PieEntry class of the MPAndroidChart chart library (v3.0.0-beta1 API), which no
// registry here serves: one slice's value and label.
package com.github.mikephil.charting.data;

public class PieEntry {
    private float mValue;
    private String mLabel;

    public PieEntry(float value, String label) {
        mValue = value;
        mLabel = label;
    }

    public float getValue() {
        return mValue;
    }

    public String getLabel() {
        return mLabel;
    }
}
