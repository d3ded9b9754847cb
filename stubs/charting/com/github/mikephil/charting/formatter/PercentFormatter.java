// Stand-in for the PercentFormatter class of the MPAndroidChart chart library (v3.0.0-beta1 API),
// which no registry here serves: writes a value with one decimal and a percent sign.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class PercentFormatter {

    public String getFormattedValue(float value) {
        return String.format(Locale.US, "%.1f %%", value);
    }
}
